/*
 * Holds one notice folder's fields and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the eleven fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The getters and setters give plain access.
 * The no-argument constructor leaves every field at 0 or null. Lists of these are parsed from JSON
 * with Gson and read from FoldersDao by NoticeFolderBatchEditingFragment.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A notice folder of the account.
 */
public class Folders implements Parcelable {

    /**
     * id is what FolderListAdapter compares with its current folder id to decide which row is
     * greyed out and not clickable.
     */
    private int id;
    private int createrPuid;
    private int top;
    private String folderName;
    private int noticeCount;
    private int order;
    private int pid;
    private long insertTime;
    private long updateTime;
    private String uuid;
    private String xpath;

    public Folders() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (three ints, a String, three ints, two
     * longs, two Strings); adding or moving a field in one method but not the other shifts every
     * later value.
     */
    protected Folders(Parcel in) {
        id = in.readInt();
        createrPuid = in.readInt();
        top = in.readInt();
        folderName = in.readString();
        noticeCount = in.readInt();
        order = in.readInt();
        pid = in.readInt();
        insertTime = in.readLong();
        updateTime = in.readLong();
        uuid = in.readString();
        xpath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(createrPuid);
        dest.writeInt(top);
        dest.writeString(folderName);
        dest.writeInt(noticeCount);
        dest.writeInt(order);
        dest.writeInt(pid);
        dest.writeLong(insertTime);
        dest.writeLong(updateTime);
        dest.writeString(uuid);
        dest.writeString(xpath);
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled form holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild Folders from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<Folders> CREATOR = new Creator<Folders>() {
        @Override
        public Folders createFromParcel(Parcel in) {
            return new Folders(in);
        }

        @Override
        public Folders[] newArray(int size) {
            return new Folders[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

}
