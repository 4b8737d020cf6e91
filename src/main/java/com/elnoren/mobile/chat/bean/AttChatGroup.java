/*
 * Describes a chat group by id, name, invite code and member pictures, and is Parcelable so it can
 * pass in Intents. The Parcel constructor must read the four values in the same order
 * writeToParcel writes them, so a new field has to be added to both at the same position.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A chat group as an attachment or a receiver.
 */
public class AttChatGroup implements Parcelable {

    private String groupId;
    private String groupName;
    private String inviteCode;
    private java.util.ArrayList<String> listPic;

    /**
     * The no-argument constructor leaves every field null, and callers fill it through the
     * setters.
     */
    public AttChatGroup() {
    }

    protected AttChatGroup(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        inviteCode = in.readString();
        // createStringArrayList pairs with writeStringList, so a null listPic is restored as null,
        // not as an empty list.
        listPic = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(inviteCode);
        dest.writeStringList(listPic);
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public java.util.ArrayList<String> getListPic() {
        return listPic;
    }

    public void setListPic(java.util.ArrayList<String> listPic) {
        this.listPic = listPic;
    }
}
