/*
 * Holds one member of a course team and carries it between Android components as a Parcelable.
 * writeToParcel writes the five fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher or assistant of a course's team (role 1 teacher, else assistant).
 */
public class CourseTeacher implements Parcelable {

    private String id;
    private String personId;
    private String userId;
    private String name;
    private int role;

    public CourseTeacher() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four strings, then the role
     * int. Adding a field to one side without the other shifts every later read.
     */
    protected CourseTeacher(Parcel in) {
        id = in.readString();
        personId = in.readString();
        userId = in.readString();
        name = in.readString();
        role = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(personId);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeInt(role);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel in) {
            return new CourseTeacher(in);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getPersonId() {
        return personId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Sets the same name field that getName returns; there is no separate person-name field.
     */
    public void setPersonName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }
}
