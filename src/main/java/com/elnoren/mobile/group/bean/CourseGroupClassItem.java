/*
 * Carries a single class id across Android parcels: writeToParcel writes the id as one string, and
 * CREATOR rebuilds the item through the protected Parcel constructor, which reads it back.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course class a group belongs to, when it is a class group.
 */
public class CourseGroupClassItem implements Parcelable {

    private String id;

    /**
     * Reads exactly the one string that writeToParcel writes, so any field added later must be
     * written and read in the same position.
     */
    protected CourseGroupClassItem(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel in) {
            return new CourseGroupClassItem(in);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };
}
