/*
 * A department record, its id and name, passed between Android components as a Parcelable.
 * Instances are made only from a Parcel: CREATOR calls the protected constructor, and
 * writeToParcel writes the same two strings back in the same order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of the organization's contacts.
 */
public class ContactsDepartmentInfo implements Parcelable {

    private String id;
    private String name;

    /**
     * Reads in the order writeToParcel writes, id then name; if either order changes alone, a
     * parceled department comes back with its fields swapped.
     */
    protected ContactsDepartmentInfo(Parcel in) {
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

    /**
     * Android rebuilds Parcelables through this public static CREATOR field, and uses newArray
     * when it needs a typed array of them.
     */
    public static final Creator<ContactsDepartmentInfo> CREATOR = new Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ContactsDepartmentInfo(in);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };
}
