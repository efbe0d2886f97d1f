/*
 * Parcelable pair of a display title and an int value. writeToParcel writes the title and then the
 * value, and the Parcel constructor reads them back in that same order. CREATOR relies on this
 * pairing to rebuild instances.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildAge implements Parcelable {
    private String title;
    private int value;

    public ChildAge(String t, int v){
        title = t;
        value = v;
    }

    protected ChildAge(Parcel in) {
        title = in.readString();
        value = in.readInt();
    }

    public static final Creator<ChildAge> CREATOR = new Creator<ChildAge>() {
        @Override
        public ChildAge createFromParcel(Parcel in) {
            return new ChildAge(in);
        }

        @Override
        public ChildAge[] newArray(int size) {
            return new ChildAge[size];
        }
    };

    public String getTitle(){
        return title;
    }

    public int getValue(){
        return value;
    }

    @Override
    public int describeContents() {
        // Zero means neither field is a file descriptor, so the parcel needs no special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeInt(value);
    }
}
