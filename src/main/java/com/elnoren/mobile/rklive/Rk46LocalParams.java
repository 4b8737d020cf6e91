/*
 * Holds what is needed to replay a chapter stored on the device: its ids, the course name, the sub
 * room id and the folder path. It is filled through setters and passed between components as a
 * Parcelable. Its whole content is one JSON string, produced and parsed by JsonHelper.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.JsonHelper;

/**
 * A downloaded chapter to replay from its unzipped folder.
 */
public class Rk46LocalParams implements Parcelable {
    private String courseId;
    private String chapterId;
    private String filePath;
    private String courseName;
    private String subRoomId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    /** Travels as its JSON text. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must stay paired with CREATOR: one side writes a single string and the other reads
        // a single string. Adding a write on only one side would shift what the other side reads.
        dest.writeString(JsonHelper.getInstance().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a fresh object from the JSON, so changes made to the copy don't reach the sender's
     * object.
     */
    public static final Creator<Rk46LocalParams> CREATOR = new Creator<Rk46LocalParams>() {
        @Override
        public Rk46LocalParams createFromParcel(Parcel source) {
            return JsonHelper.getInstance().fromJson(source.readString(), Rk46LocalParams.class);
        }

        @Override
        public Rk46LocalParams[] newArray(int size) {
            return new Rk46LocalParams[size];
        }
    };
}
