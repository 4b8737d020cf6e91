/*
 * A class of a course, carried between screens as a Parcelable. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and the nested course goes through its
 * own Parcelable form. copy builds a separate instance by writing this object into a parcel and
 * reading it back.
 */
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
    public int studentcount;
    public String courseid;
    public int isfiled;
    public int state;
    public boolean isstart;
    public long begindate;
    public int isthirdaq;

    public Clazz() {
    }

    /**
     * The read order must match writeToParcel field by field. Swapping two reads of the same type
     * would mix up their values. A type mismatch would shift every read after it.
     */
    protected Clazz(Parcel in) {
        id = in.readString();
        name = in.readString();
        course = in.readParcelable(Course.class.getClassLoader());
        chatid = in.readString();
        bbsid = in.readString();
        studentcount = in.readInt();
        courseid = in.readString();
        isfiled = in.readInt();
        state = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        isstart = in.readByte() != 0;
        begindate = in.readLong();
        isthirdaq = in.readInt();
    }

    /** A copy through a parcel; null when it can't be made. */
    public Clazz copy() {
        // copy writes into a fresh parcel and rewinds to position 0 so reading starts at the first
        // field, then builds a new Clazz from it. The finally block recycles the parcel whether or
        // not creation succeeded. A RuntimeException from either step gives null.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(course, flags);
        dest.writeString(chatid);
        dest.writeString(bbsid);
        dest.writeInt(studentcount);
        dest.writeString(courseid);
        dest.writeInt(isfiled);
        dest.writeInt(state);
        dest.writeByte((byte) (isstart ? 1 : 0));
        dest.writeLong(begindate);
        dest.writeInt(isthirdaq);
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
