/*
 * A person group with an int id and a name that can be built empty and filled by setters, or
 * rebuilt from a Parcel through CREATOR. The Parcel form is the int id followed by the name, and
 * both the constructor and writeToParcel keep that order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group the user sorts persons into.
 */
public class PersonGroup implements Parcelable {

    private int id;
    private String name;

    /**
     * Leaves id at 0 and name null until the setters are called.
     */
    public PersonGroup() {
    }

    protected PersonGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the bare name, so any text built from the group shows its name, or null when no name
     * was set.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<PersonGroup> CREATOR = new Creator<PersonGroup>() {
        @Override
        public PersonGroup createFromParcel(Parcel in) {
            return new PersonGroup(in);
        }

        @Override
        public PersonGroup[] newArray(int size) {
            return new PersonGroup[size];
        }
    };
}
