/*
 * A Parcelable record of a genre id, its display name and its thumbnail URL. CREATOR and the
 * Parcel constructor rebuild it by reading the three values in the order writeToParcel writes
 * them.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One genre: id, display name and thumbnail URL. Media lists of genres travel in parcels, and so
 * does the genre choice GenresActivity hands back.
 */
public class Genre implements Parcelable {

    private int id;
    private String genre;
    private String thumb;

    public Genre(int ID, String genre, String thumb){
        this.id = ID;
        this.genre = genre;
        this.thumb = thumb;
    }

    /**
     * Read order mirrors writeToParcel: id, genre, thumb.
     */
    protected Genre(Parcel in) {
        id = in.readInt();
        genre = in.readString();
        thumb = in.readString();
    }

    /**
     * Android looks this field up by its name when a Genre is read from a parcel.
     */
    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    public int getId(){ return id; }

    public String getGenre(){
        return genre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this order in step with the Parcel constructor; a change on one side only shifts
        // every later field.
        parcel.writeInt(id);
        parcel.writeString(genre);
        parcel.writeString(thumb);
    }
}
