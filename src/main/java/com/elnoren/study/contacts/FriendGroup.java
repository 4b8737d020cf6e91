/*
 * A friend group record, an id and a name, carried between Android components as a Parcelable. It
 * is built only from a Parcel through CREATOR, and writeToParcel writes the two strings in the
 * order the constructor reads them.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of the user's friends.
 */
public class FriendGroup implements Parcelable {

    private String id;
    private String name;

    /**
     * The read order must match writeToParcel, id then name, or the fields come back swapped.
     */
    protected FriendGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<FriendGroup> CREATOR = new Creator<FriendGroup>() {
        @Override
        public FriendGroup createFromParcel(Parcel in) {
            return new FriendGroup(in);
        }

        @Override
        public FriendGroup[] newArray(int size) {
            return new FriendGroup[size];
        }
    };
}
