/*
 * Lightweight Parcelable summary of a media item: its id, name, thumbnail URL, region code, and
 * two int markers read through getIsNew and getIsUpdated. Besides plain getters, it maps the
 * region code to an entry of Consts.FLAGS, with a bounds check. writeToParcel and the Parcel
 * constructor share one field order, which CREATOR relies on.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

import uz.ssd.onlinetvmobile.utils.Consts;

public class ShortMedia implements Parcelable {

    private int mediaID;
    private String mediaName;
    private String mediaThumbUrl;
    private int region;
    /**
     * Kept as ints rather than booleans, and passed through unchanged by the getters and by
     * parceling.
     */
    private int is_new, is_updated;

    public ShortMedia(int id, String n, String s, int r, int isNew, int isUpdated){
        mediaID = id;
        mediaName = n;
        mediaThumbUrl = s;
        region = r;
        is_new = isNew;
        is_updated = isUpdated;
    }

    /**
     * Indexes Consts.FLAGS only when region is between 2 and the array's last index. Region 0,
     * region 1, negatives and anything past the end all return 0 instead. With a five-element
     * FLAGS, region 3 returns FLAGS[3], while regions 1 and 5 both return 0.
     */
    public int getRegionFlag(){
        return region > 1 && region <= Consts.FLAGS.length - 1 ? Consts.FLAGS[region] : 0;
    }

    /**
     * Reads in the same order that writeToParcel writes: id, name, thumbnail, region, then the new
     * and updated markers.
     */
    protected ShortMedia(Parcel in) {
        mediaID = in.readInt();
        mediaName = in.readString();
        mediaThumbUrl = in.readString();
        region = in.readInt();
        is_new = in.readInt();
        is_updated = in.readInt();
    }

    public static final Creator<ShortMedia> CREATOR = new Creator<ShortMedia>() {
        @Override
        public ShortMedia createFromParcel(Parcel in) {
            return new ShortMedia(in);
        }

        @Override
        public ShortMedia[] newArray(int size) {
            return new ShortMedia[size];
        }
    };

    public int getMediaID(){
        return mediaID;
    }

    public String getMediaName(){
        return mediaName;
    }

    public String getMediaThumbUrl(){
        return mediaThumbUrl;
    }

    public int getRegion(){
        return region;
    }

    public int getIsNew(){ return is_new; }

    public int getIsUpdated(){ return is_updated; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mediaID);
        parcel.writeString(mediaName);
        parcel.writeString(mediaThumbUrl);
        parcel.writeInt(region);
        parcel.writeInt(is_new);
        parcel.writeInt(is_updated);
    }
}
