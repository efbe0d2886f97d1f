/*
 * Holds one episode's numbers, title, image, saved position and access flags, and moves them
 * between screens as a Parcelable. The public constructor fills the fields from its arguments.
 * writeToParcel and the Parcel constructor copy the same eight values in one fixed order, and
 * CREATOR is the entry point Android uses to rebuild the object.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a serial, passed to the episode screens and the player as a Parcelable.
 */
public class Episode implements Parcelable {

    private int id;
    private int season;
    private int episode_num;
    private String title;
    private String image_url;
    /**
     * The field is boxed, but both constructors assign it from a primitive double, so the unboxing
     * in writeToParcel always finds a value.
     */
    private Double seek;
    private int access;
    private int watched;

    /**
     * seek arrives as a primitive double, so getSeek never returns null.
     *
     * @param title  may be null for an untitled episode
     * @param seek   the saved play position in seconds, 0 when none
     * @param access 1 when the user may watch the episode
     * @param watched 1 when the user has watched it to the end
     */
    public Episode(int ID, int season, int episodeNum, String title, String imageUrl, double seek, int access, int watched){
        this.id = ID;
        this.season = season;
        this.episode_num = episodeNum;
        this.title = title;
        this.image_url = imageUrl;
        this.seek = seek;
        this.access = access;
        this.watched = watched;
    }

    /**
     * Read order mirrors writeToParcel: id, season, episode number, title, image URL, seek, access,
     * watched.
     */
    protected Episode(Parcel in) {
        id = in.readInt();
        season = in.readInt();
        episode_num = in.readInt();
        title = in.readString();
        image_url = in.readString();
        // readDouble gives a primitive, which is autoboxed into seek just as in the public
        // constructor.
        seek = in.readDouble();
        access = in.readInt();
        watched = in.readInt();
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    public int getId(){ return id; }

    /**
     * The season number the episode belongs to. Helper.prepareSeasons groups by it.
     */
    public int getSeason(){ return season; }

    public int getEpisode_num(){ return episode_num; }

    /**
     * May be null, or the text "null", for an untitled episode.
     */
    public String getTitle(){
        return title;
    }

    public String getImageUrl(){
        return image_url;
    }

    /**
     * The saved play position in seconds. Never null.
     */
    public Double getSeek(){
        return seek;
    }

    /**
     * 1 when the user may watch the episode.
     */
    public int getAccess(){
        return access;
    }

    /**
     * 1 when the user has watched the episode.
     */
    public int getWatched(){
        return watched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(season);
        parcel.writeInt(episode_num);
        // title and image_url may be null; writeString and readString carry a null through
        // unchanged.
        parcel.writeString(title);
        parcel.writeString(image_url);
        // The eight writes must keep the order in which the Parcel constructor reads them; moving
        // one shifts every value after it.
        parcel.writeDouble(seek);
        parcel.writeInt(access);
        parcel.writeInt(watched);
    }
}
