/*
 * Describes one check-in reminder: title and text, repeat setting, times, owner, an on/off flag
 * and type codes. It is Parcelable, so it can travel in Intents or Bundles. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. RemindRepository also stores it
 * as JSON.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签到提醒
 */
public class RemindInfo implements Parcelable {

    /**
     * looperType is an int, so any mapping between these constants and its values is done by
     * callers, not here.
     */
    public enum Looper {
        EVERY_DAY, EVERY_WORKING_DAY, WEEK_DAY
    }

    private long remindId;
    private String title;
    private String content;
    private String repeat;
    /**
     * Epoch milliseconds; AlarmScheduler uses only the hour and minute of this value, not its
     * date.
     */
    private long remindTime;
    private long happenTime;
    private String puid;
    /**
     * A reminder built with the no-argument constructor starts with this at 1; the Parcel
     * constructor overwrites it with the stored value.
     */
    private int open = 1;
    private int remindType;
    private int looperType;

    public RemindInfo() {
    }

    /**
     * Reads must match writeToParcel in order and type. A new field has to be added at the same
     * position in both methods, or every field after it is read out of line.
     */
    protected RemindInfo(Parcel in) {
        remindId = in.readLong();
        title = in.readString();
        content = in.readString();
        repeat = in.readString();
        remindTime = in.readLong();
        happenTime = in.readLong();
        puid = in.readString();
        open = in.readInt();
        remindType = in.readInt();
        looperType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(remindId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(repeat);
        dest.writeLong(remindTime);
        dest.writeLong(happenTime);
        dest.writeString(puid);
        dest.writeInt(open);
        dest.writeInt(remindType);
        dest.writeInt(looperType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field; the framework uses it to rebuild single
     * instances and arrays.
     */
    public static final Creator<RemindInfo> CREATOR = new Creator<RemindInfo>() {
        @Override
        public RemindInfo createFromParcel(Parcel in) {
            return new RemindInfo(in);
        }

        @Override
        public RemindInfo[] newArray(int size) {
            return new RemindInfo[size];
        }
    };

    public long getRemindId() { return remindId; }
    public void setRemindId(long remindId) { this.remindId = remindId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getRepeat() { return repeat; }
    public void setRepeat(String repeat) { this.repeat = repeat; }
    public long getRemindTime() { return remindTime; }
    public void setRemindTime(long remindTime) { this.remindTime = remindTime; }
    public long getHappenTime() { return happenTime; }
    public void setHappenTime(long happenTime) { this.happenTime = happenTime; }
    public String getPuid() { return puid; }
    public void setPuid(String puid) { this.puid = puid; }
    public int getOpen() { return open; }
    public void setOpen(int open) { this.open = open; }
    public int getRemindType() { return remindType; }
    public void setRemindType(int remindType) { this.remindType = remindType; }
    public int getLooperType() { return looperType; }
    public void setLooperType(int looperType) { this.looperType = looperType; }
}
