/*
 * Carries one row of a class's student list as a Parcelable: a row type, role, ids, name, avatar
 * url, integral and addScore. The Parcel constructor reads ints and strings in exactly the order
 * writeToParcel writes them. toString returns the name or an empty string, so a student can label
 * a row directly.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student row of a class: type 1 is the list's title row (the sort bar); role 3 is an
 * assistant.
 */
public class ClassManageStudent implements Parcelable {

    private int type;
    private int role;
    private String uid;
    private String personId;
    private String name;
    private String url;
    /**
     * Unlike the identity fields, integral and addScore have setters, so a row's scores can be
     * changed in place.
     */
    private int integral;
    private int addScore;

    public ClassManageStudent() {
    }

    protected ClassManageStudent(Parcel in) {
        // The order mirrors writeToParcel: two ints, four strings, two ints. Inserting a field on
        // one side only misreads every field after it.
        type = in.readInt();
        role = in.readInt();
        uid = in.readString();
        personId = in.readString();
        name = in.readString();
        url = in.readString();
        integral = in.readInt();
        addScore = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(role);
        dest.writeString(uid);
        dest.writeString(personId);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(integral);
        dest.writeInt(addScore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassManageStudent> CREATOR = new Creator<ClassManageStudent>() {
        @Override
        public ClassManageStudent createFromParcel(Parcel in) {
            return new ClassManageStudent(in);
        }

        @Override
        public ClassManageStudent[] newArray(int size) {
            return new ClassManageStudent[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUid() {
        return uid;
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getAddScore() {
        return addScore;
    }

    public void setAddScore(int addScore) {
        this.addScore = addScore;
    }

    @Override
    public String toString() {
        // Never null, so it can be used as a label without a check.
        return name == null ? "" : name;
    }
}
