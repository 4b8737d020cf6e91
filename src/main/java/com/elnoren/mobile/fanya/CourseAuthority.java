/*
 * Parcelable set of nine int permission flags for a course. The parcel constructor reads the nine
 * ints in the same order writeToParcel writes them. A parcel carries no field names, so if the two
 * lists fall out of step, values land in the wrong permission without any error. Getters and
 * setters expose the flags as raw ints, so callers compare against 1 themselves.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a teacher may do in a course: each flag 1 allows, 0 forbids.
 */
public class CourseAuthority implements Parcelable {

    /**
     * Every field starts at 0, so a new object forbids every action until its setters are called.
     */
    private int courseset;
    private int discuss;
    private int editChapter;
    private int examine;
    private int homework;
    private int information;
    private int knowledge;
    private int notice;
    private int statistics;

    public CourseAuthority() {
    }

    /**
     * Reads in this order: courseset, discuss, editChapter, examine, homework, information,
     * knowledge, notice, statistics. writeToParcel must write the same order.
     */
    protected CourseAuthority(Parcel in) {
        courseset = in.readInt();
        discuss = in.readInt();
        editChapter = in.readInt();
        examine = in.readInt();
        homework = in.readInt();
        information = in.readInt();
        knowledge = in.readInt();
        notice = in.readInt();
        statistics = in.readInt();
    }

    /**
     * Any change here needs the same change in the parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(courseset);
        dest.writeInt(discuss);
        dest.writeInt(editChapter);
        dest.writeInt(examine);
        dest.writeInt(homework);
        dest.writeInt(information);
        dest.writeInt(knowledge);
        dest.writeInt(notice);
        dest.writeInt(statistics);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild objects from a parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<CourseAuthority> CREATOR = new Creator<CourseAuthority>() {
        @Override
        public CourseAuthority createFromParcel(Parcel in) {
            return new CourseAuthority(in);
        }

        @Override
        public CourseAuthority[] newArray(int size) {
            return new CourseAuthority[size];
        }
    };

    /**
     * Each getter returns the stored int as is: 1 allows, 0 forbids, and any other value is passed
     * through unchecked.
     */
    public int getDiscuss() {
        return discuss;
    }

    public int getExamine() {
        return examine;
    }

    public int getHomework() {
        return homework;
    }

    public int getInformation() {
        return information;
    }

    public int getNotice() {
        return notice;
    }

    public int getStatistics() {
        return statistics;
    }

    public int getCourseset() {
        return courseset;
    }

    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public void setEditChapter(int editChapter) {
        this.editChapter = editChapter;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public void setInformation(int information) {
        this.information = information;
    }

    public void setKnowledge(int knowledge) {
        this.knowledge = knowledge;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }
}
