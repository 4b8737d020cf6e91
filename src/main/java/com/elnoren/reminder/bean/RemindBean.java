/*
 * Holds one reminder and carries it between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the five fields in the same order: id, creatTime, happenTime,
 * remindTime, remindContent. A new field must be added at the same position in both, or every
 * later field reads the wrong value. id and creatTime stay 0 until the code that stores the
 * reminder sets them.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reminder: when it happens, when to remind, its text; id and creation time once stored.
 */
public class RemindBean implements Parcelable {

    private long id;
    private long creatTime;
    /**
     * Public like remindContent and assigned directly by callers; like remindTime, it is a time in
     * milliseconds.
     */
    public long happenTime;
    private long remindTime;
    public String remindContent;

    public RemindBean() {
    }

    protected RemindBean(Parcel in) {
        id = in.readLong();
        creatTime = in.readLong();
        happenTime = in.readLong();
        remindTime = in.readLong();
        remindContent = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(creatTime);
        dest.writeLong(happenTime);
        dest.writeLong(remindTime);
        dest.writeString(remindContent);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    /**
     * Parcel and Intent extras use CREATOR to rebuild the bean on the receiving side.
     */
    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel in) {
            return new RemindBean(in);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };
}
