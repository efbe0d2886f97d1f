/*
 * Carries one content region between screens as a Parcelable. writeToParcel writes the id, name
 * and key, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A content region (the language of the media): id, display name and short key such as "ru".
 */
public class ContentRegion implements Parcelable {

    private int id;
    private String name;
    private String key;

    public ContentRegion(int ID, String name, String key){
        this.id = ID;
        this.name = name;
        this.key = key;
    }

    /**
     * Read order mirrors writeToParcel: id, name, key.
     */
    protected ContentRegion(Parcel in) {
        id = in.readInt();
        name = in.readString();
        key = in.readString();
    }

    /**
     * Android finds this field by its name when it unparcels; newArray only sizes an empty array
     * for typed array extras.
     */
    public static final Creator<ContentRegion> CREATOR = new Creator<ContentRegion>() {
        @Override
        public ContentRegion createFromParcel(Parcel in) {
            return new ContentRegion(in);
        }

        @Override
        public ContentRegion[] newArray(int size) {
            return new ContentRegion[size];
        }
    };

    public int getId(){ return id; }

    public String getName(){
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new field must be written here and read in the Parcel constructor at the same place,
        // or every later value is misread.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(key);
    }
}
