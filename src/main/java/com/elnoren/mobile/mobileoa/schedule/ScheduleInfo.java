/*
 * Carries one schedule between the local database, the screens and the sync code. ScheduleDbHelper
 * builds it from a cursor row and writes back every field but cid and doType. As a Parcelable it
 * can travel in Intents and Bundles, with the field order fixed jointly by writeToParcel and the
 * Parcel constructor. Each field has a plain getter and setter, and lableId is also public.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A schedule (to-do card) as kept in the local database and sent to the server as JSON. cid is
 * the local id, sid the server's; doType says what is still to sync (0 synced, 1 new, 2 changed,
 * 3 deleted).
 */
public class ScheduleInfo implements Parcelable {

    private int cid;
    private int sid;
    private String account;
    private String title;
    private String content;
    private long happentime;
    private long remindtime;
    private int remindState;
    private int donestate;
    private int readstate;
    private String lable;
    public int lableId;
    private int priority;
    private int prioritynew;
    private String priorityname;
    private long creattime;
    private String attContent;
    /**
     * Marked transient, so serializers that honour the keyword skip it, yet the parcel methods
     * still carry it; ScheduleDbHelper reads it from the dotype column but writes it only through
     * its own update calls.
     */
    private transient int doType;

    /**
     * Empty instance for ScheduleDbHelper to fill from a row; every field starts at 0 or null.
     */
    public ScheduleInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * without the other shifts every later value.
     */
    protected ScheduleInfo(Parcel in) {
        cid = in.readInt();
        sid = in.readInt();
        account = in.readString();
        title = in.readString();
        content = in.readString();
        happentime = in.readLong();
        remindtime = in.readLong();
        remindState = in.readInt();
        donestate = in.readInt();
        readstate = in.readInt();
        lable = in.readString();
        lableId = in.readInt();
        priority = in.readInt();
        prioritynew = in.readInt();
        priorityname = in.readString();
        creattime = in.readLong();
        attContent = in.readString();
        doType = in.readInt();
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getHappentime() {
        return happentime;
    }

    public void setHappentime(long happentime) {
        this.happentime = happentime;
    }

    public long getRemindtime() {
        return remindtime;
    }

    public void setRemindtime(long remindtime) {
        this.remindtime = remindtime;
    }

    /**
     * Stored in the remindstate column; ScheduleDbHelper.updateRemindState sets it on the object
     * and the row together.
     */
    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    /**
     * ScheduleAlarmReceivr treats 1 as done and posts no reminder for it.
     */
    public int getDonestate() {
        return donestate;
    }

    public void setDonestate(int donestate) {
        this.donestate = donestate;
    }

    public int getReadstate() {
        return readstate;
    }

    public void setReadstate(int readstate) {
        this.readstate = readstate;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPrioritynew() {
        return prioritynew;
    }

    public void setPrioritynew(int prioritynew) {
        this.prioritynew = prioritynew;
    }

    public String getPriorityname() {
        return priorityname;
    }

    public void setPriorityname(String priorityname) {
        this.priorityname = priorityname;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public String getAttContent() {
        return attContent;
    }

    public void setAttContent(String attContent) {
        this.attContent = attContent;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    /**
     * Lists most fields for logging but leaves out readstate, creattime and doType.
     */
    @Override
    public String toString() {
        return "ScheduleInfo{" + "cid=" + cid + ", " + "sid=" + sid + ", " + "account=" + account + ", " + "title=" + title + ", " + "content=" + content + ", " + "happentime=" + happentime + ", " + "remindtime=" + remindtime + ", " + "remindState=" + remindState + ", " + "donestate=" + donestate + ", " + "lable=" + lable + ", " + "lableId=" + lableId + ", " + "priority=" + priority + ", " + "prioritynew=" + prioritynew + ", " + "priorityname=" + priorityname + ", " + "attContent=" + attContent + "}";
    }

    /**
     * 0 because the parcel holds only numbers and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes doType too, so a parcelled copy keeps its sync flag; the order must stay in step with
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeInt(sid);
        dest.writeString(account);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(happentime);
        dest.writeLong(remindtime);
        dest.writeInt(remindState);
        dest.writeInt(donestate);
        dest.writeInt(readstate);
        dest.writeString(lable);
        dest.writeInt(lableId);
        dest.writeInt(priority);
        dest.writeInt(prioritynew);
        dest.writeString(priorityname);
        dest.writeLong(creattime);
        dest.writeString(attContent);
        dest.writeInt(doType);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances, and the Parcel
     * constructor does the reading.
     */
    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel in) {
            return new ScheduleInfo(in);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
