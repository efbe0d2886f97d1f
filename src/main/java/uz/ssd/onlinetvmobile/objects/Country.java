/*
 * A Parcelable pair of a country id and a name. The Parcel constructor reads the id and then the
 * name, in the order writeToParcel writes them, and CREATOR rebuilds instances from a parcel.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One country: id and name. A Media holds countries with their ids only; the names are looked up
 * in CountryDB. Media's countries travel in its parcel.
 */
public class Country implements Parcelable {

    private int id;
    private String name;

    public Country(int ID, String name){
        this.id = ID;
        this.name = name;
    }

    /**
     * Read order mirrors writeToParcel: id, name.
     */
    protected Country(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public int getId(){ return id; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        // writeString accepts a null name, and the Parcel constructor reads it back as null.
        parcel.writeString(name);
    }
}
