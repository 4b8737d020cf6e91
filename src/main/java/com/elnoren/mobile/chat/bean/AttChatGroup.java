package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A chat group as an attachment or a receiver.
 */
public class AttChatGroup implements Parcelable {

    private String groupId;
    private String groupName;
    /** The members' pictures shown for the group (sent with it, not parcelled). */
    private java.util.ArrayList<String> listPic;

    public AttChatGroup() {
    }

    protected AttChatGroup(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttChatGroup> CREATOR = new Creator<AttChatGroup>() {
        @Override
        public AttChatGroup createFromParcel(Parcel in) {
            return new AttChatGroup(in);
        }

        @Override
        public AttChatGroup[] newArray(int size) {
            return new AttChatGroup[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setListPic(java.util.ArrayList<String> listPic) {
        this.listPic = listPic;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

}
