/*
 * Carries one topic folder (its id, folder_uuid, name and pid) between Android components as a
 * Parcelable. The Parcel constructor reads the four fields in the order writeToParcel writes them,
 * so the two must change together.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of group topics.
 */
public class TopicFolder implements Parcelable {

    private long id;
    private String folder_uuid;
    private String name;
    private long pid;

    public TopicFolder() {
    }

    /**
     * The order must match writeToParcel exactly: id, folder_uuid, name, pid.
     */
    protected TopicFolder(Parcel in) {
        id = in.readLong();
        folder_uuid = in.readString();
        name = in.readString();
        pid = in.readLong();
    }

    public long getId() {
        return id;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public String getName() {
        return name;
    }

    public long getPid() {
        return pid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(folder_uuid);
        dest.writeString(name);
        dest.writeLong(pid);
    }

    /**
     * Lets Android rebuild folders from a parcel.
     */
    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return new TopicFolder(in);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
