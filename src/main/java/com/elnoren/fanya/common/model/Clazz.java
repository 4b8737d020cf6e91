package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class of a course.
 */
public class Clazz implements Parcelable {

    public String id;
    public String name;
    public Course course;
    public String chatid;
    public String bbsid;
    public String courseid;
    public int isfiled;
    public int state;
    public boolean isstart;
    public long begindate;
    public int isthirdaq;

    public Clazz() {
    }

    protected Clazz(Parcel in) {
        id = in.readString();
        name = in.readString();
        course = in.readParcelable(Course.class.getClassLoader());
        chatid = in.readString();
        bbsid = in.readString();
        courseid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(course, flags);
        dest.writeString(chatid);
        dest.writeString(bbsid);
        dest.writeString(courseid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
