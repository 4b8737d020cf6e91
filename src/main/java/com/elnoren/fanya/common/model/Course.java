/*
 * A course with its classes, settings and chapter tree, passed between screens as a Parcelable.
 * Classes go through the parcel as typed Parcelables. Settings, the chapter list and the chapter
 * map go as Java-serialized values, so CourseSetting and Knowledge must stay Serializable. The
 * reading constructor mirrors writeToParcel's order exactly.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A course: its id, name, cover and teachers, its classes, settings and chapters.
 */
public class Course implements Parcelable {

    public String id;
    public String name;
    public String imageurl;
    public String teacherfactor;
    public String bbsid;
    public int role;
    public int isMirror;
    public String infocontent;
    public String mappingcourseid;
    public String description;
    public String bulletformat;
    public int unfinishedJobcount;
    public String objectid;
    public boolean canStudy;
    public int defaultShowCatalog;
    public ArrayList<Clazz> clazzList;
    public CourseSetting coursesetting;
    public ArrayList<Knowledge> chapterList;
    /**
     * A new course starts with an empty map. A course read from a parcel takes whatever map was
     * written in its place.
     */
    public HashMap<String, Knowledge> chapterMap = new HashMap<>();

    public Course() {
    }

    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
        bbsid = in.readString();
        role = in.readInt();
        isMirror = in.readInt();
        infocontent = in.readString();
        mappingcourseid = in.readString();
        description = in.readString();
        bulletformat = in.readString();
        // createTypedArrayList uses Clazz.CREATOR to match writeTypedList, and each Clazz in turn
        // reads its own nested course.
        clazzList = in.createTypedArrayList(Clazz.CREATOR);
        // readSerializable returns Object. These casts hold only because the same positions were
        // written from these exact types.
        coursesetting = (CourseSetting) in.readSerializable();
        chapterList = (ArrayList<Knowledge>) in.readSerializable();
        // unfinishedJobcount is read after the serialized values, not beside the other ints,
        // because writeToParcel writes it there. Keep both methods in step when adding a field.
        unfinishedJobcount = in.readInt();
        objectid = in.readString();
        canStudy = in.readByte() != 0;
        defaultShowCatalog = in.readInt();
        chapterMap = (HashMap<String, Knowledge>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
        dest.writeString(bbsid);
        dest.writeInt(role);
        dest.writeInt(isMirror);
        dest.writeString(infocontent);
        dest.writeString(mappingcourseid);
        dest.writeString(description);
        dest.writeString(bulletformat);
        dest.writeTypedList(clazzList);
        dest.writeSerializable(coursesetting);
        dest.writeSerializable(chapterList);
        dest.writeInt(unfinishedJobcount);
        dest.writeString(objectid);
        dest.writeByte((byte) (canStudy ? 1 : 0));
        dest.writeInt(defaultShowCatalog);
        dest.writeSerializable(chapterMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
