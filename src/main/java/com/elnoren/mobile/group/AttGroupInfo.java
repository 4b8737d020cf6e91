/*
 * Carries a shared group's id, forum id, name and share link between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must keep the same field order (groupId,
 * bbsId, name, shareUrl), because a Parcel is read back strictly in the order it was written.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group card shared in a chat or a topic.
 */
public class AttGroupInfo implements Parcelable {

    private String groupId;
    private String bbsId;
    private String name;

    public AttGroupInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * CREATOR calls this. A new field has to be added here and in writeToParcel at the same
     * position.
     */
    protected AttGroupInfo(Parcel in) {
        groupId = in.readString();
        bbsId = in.readString();
        name = in.readString();
        shareUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(bbsId);
        dest.writeString(name);
        dest.writeString(shareUrl);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttGroupInfo> CREATOR = new Creator<AttGroupInfo>() {
        @Override
        public AttGroupInfo createFromParcel(Parcel in) {
            return new AttGroupInfo(in);
        }

        @Override
        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
}
