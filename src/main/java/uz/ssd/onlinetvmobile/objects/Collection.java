/*
 * Holds one collection entry: an id, title, subtitle, image, position and an array of integer ids.
 * It is built either from a JSONArray of ids or from a Parcel. The JSON constructor copies that
 * array element by element into an int[]. writeToParcel and the Parcel constructor must keep the
 * same field order so CREATOR can rebuild an equal instance.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

public class Collection implements Parcelable {

    private int id;
    private String title;
    private String underTitle;
    private String image;
    private int position;
    private int[] collection;

    public Collection(int ID, String title, String underTitle, String image, int position, JSONArray collection){
        this.id = ID;
        this.title = title;
        this.underTitle = underTitle;
        this.image = image;
        this.position = position;
        // The array is sized from the JSON before filling; for [4, 9, 12] it gets length 3 and
        // ends up as {4, 9, 12}.
        int[] collections = new int[collection.length()];
        try {
            for (int i = 0; i < collection.length(); i++)
                collections[i] = collection.getInt(i);
            this.collection = collections;
        }catch (Exception e){
            e.printStackTrace();
            this.collection = null;
        }
    }

    protected Collection(Parcel in) {
        id = in.readInt();
        title = in.readString();
        underTitle = in.readString();
        image = in.readString();
        position = in.readInt();
        // createIntArray returns null when writeIntArray was given null, so a collection nulled by
        // a JSON failure stays null across parceling.
        collection = in.createIntArray();
    }

    public static final Creator<Collection> CREATOR = new Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel in) {
            return new Collection(in);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };

    public int getId(){ return id; }

    public String getTitle(){
        return title;
    }

    public String getUnderTitle(){
        return underTitle;
    }

    public String getImage(){
        return image;
    }

    public int getPosition() { return position; }

    /**
     * Returns the internal array itself, not a copy, so a caller writing into it changes this
     * object.
     */
    public int[] getCollection(){
        return collection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(underTitle);
        parcel.writeString(image);
        parcel.writeInt(position);
        parcel.writeIntArray(collection);
    }
}
