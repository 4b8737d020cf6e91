/*
 * Holds one recent notice receiver: its owner, its id, a target type and the receiver itself as
 * JSON text, plus times and type flags, and carries it between components as a Parcelable. A
 * receiver group, target type 6, keeps its members inside json. getListReceverGroup parses those
 * members on first use, and createReceverGroupId turns them into the group's id.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A recent receiver of a notice, kept per user in the notify history database.
 */
public class NotifyHistory implements Parcelable {

    private String userId;
    private String id;
    private int targetType;
    private String json;
    private long updateTime;
    private int useType;
    private int notifyType;
    /** The receivers of a receiver group (target type 6); kept in json, not in a column. */
    private transient java.util.List<NotifyHistory> listReceverGroup;

    public NotifyHistory() {
    }

    /**
     * Reads in the same order writeToParcel writes, so the two methods must change together.
     */
    protected NotifyHistory(Parcel in) {
        userId = in.readString();
        id = in.readString();
        targetType = in.readInt();
        json = in.readString();
        updateTime = in.readLong();
        useType = in.readInt();
        notifyType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(id);
        dest.writeInt(targetType);
        dest.writeString(json);
        // The member list is not written, so a copy rebuilt from a Parcel parses its members from
        // json again when they are first asked for.
        dest.writeLong(updateTime);
        dest.writeInt(useType);
        dest.writeInt(notifyType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifyHistory> CREATOR = new Creator<NotifyHistory>() {
        @Override
        public NotifyHistory createFromParcel(Parcel in) {
            return new NotifyHistory(in);
        }

        @Override
        public NotifyHistory[] newArray(int size) {
            return new NotifyHistory[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }


    /** The person of a person record (target type 3). */
    public com.elnoren.study.contacts.ContactPersonInfo getContactPersonInfo() {
        // Parses json afresh on every call, and the result only makes sense when json holds a
        // person.
        return com.fanzhou.common.JsonHelper.getInstance().fromJson(json, com.elnoren.study.contacts.ContactPersonInfo.class);
    }

    /** The receivers of a receiver group, read from its json when it was loaded. */
    public java.util.List<NotifyHistory> getListReceverGroup() {
        // The list is parsed once, and only for type 6 with json present; for any other type it
        // stays null unless it is set. Arrays.asList gives a fixed-size list, so members of a
        // parsed group can't be added or removed.
        if (listReceverGroup == null && targetType == 6 && json != null) {
            listReceverGroup = java.util.Arrays.asList(com.fanzhou.common.JsonHelper.getInstance().fromJson(json, NotifyHistory[].class));
        }
        return listReceverGroup;
    }

    public void setListReceverGroup(java.util.List<NotifyHistory> listReceverGroup) {
        this.listReceverGroup = listReceverGroup;
    }

    /** A receiver group's id: its members' types and ids, so the same group gets the same id. */
    public void createReceverGroupId() {
        StringBuilder sb = new StringBuilder();
        // This reads the field directly, so the members must already be set, or parsed through
        // getListReceverGroup, before this is called.
        for (NotifyHistory h : listReceverGroup) {
            // Order matters: members (3, a) then (1, g) give 3_a,1_g, with a trailing comma, and
            // the reverse order gives a different id.
            sb.append(h.getTargetType()).append('_').append(h.getId()).append(',');
        }
        id = sb.toString();
    }
}
