/*
 * Records one forward target for a user, with its pin mark (topSign), update time and hidden flag,
 * and keeps the target itself as a JSON string whose shape depends on targetType. Typed getters
 * decode that string on demand: 1 or 5 as a Group, 2 as a NoteBook, 4 as a folder Resource, and 3
 * as a ConversationInfo built from the id and name plus the JSON's type and pic. Each decode
 * parses the string again, so changes made to a returned object do not reach json. The whole
 * object crosses parcels as Gson JSON.
 */
package com.elnoren.mobile.group;

/**
 * A place content was forwarded to (targetType 1 a group, 2 a notebook, 3 a school department
 * group), per user, newest first in the history.
 */
public class ForwardHistory implements android.os.Parcelable {

    private String id;
    private String name;
    private int targetType;
    private String userId;
    private long time;
    /** The target as JSON: a group (1, 5), a notebook (2), a conversation's type and picture (3), a folder (4). */
    private String json;
    private int topSign;
    private long updateTime;
    private boolean hidden;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * setFolder fills this. When it is non-null, getFolder returns it instead of parsing json.
     */
    private transient com.elnoren.mobile.resource.Resource folder;

    public Group getGroup() {
        // Returns null when targetType is anything other than 1 or 5, or when json is null.
        // Otherwise each call returns a new Group parsed from json.
        return (targetType == 1 || targetType == 5) && json != null ? com.fanzhou.common.JsonHelper.getGson().fromJson(json, Group.class) : null;
    }

    public com.elnoren.mobile.note.NoteBook getNoteBook() {
        return targetType == 2 && json != null ? com.fanzhou.common.JsonHelper.getGson().fromJson(json, com.elnoren.mobile.note.NoteBook.class) : null;
    }

    /** A folder entry's folder as last read; null clears it, so it is read from the JSON again. */
    public void setFolder(com.elnoren.mobile.resource.Resource folder) {
        this.folder = folder;
    }

    public com.elnoren.mobile.resource.Resource getFolder() {
        if (folder != null) {
            return folder;
        }
        // With no folder set, a type 4 entry yields a newly parsed Resource on each call. That
        // Resource is not stored back into folder.
        return targetType == 4 && json != null ? com.fanzhou.common.JsonHelper.getGson().fromJson(json, com.elnoren.mobile.resource.Resource.class) : null;
    }

    public com.elnoren.mobile.chat.ConversationInfo getConversationInfo() {
        if (targetType != 3 || id == null) {
            return null;
        }
        com.elnoren.mobile.chat.ConversationInfo info = new com.elnoren.mobile.chat.ConversationInfo();
        info.setId(id);
        info.setTitle(name);
        // A null name becomes an empty SpannableString, so the content is never null.
        info.setContent(new android.text.SpannableString(name == null ? "" : name));
        if (json != null) {
            com.google.gson.JsonObject object = com.fanzhou.common.JsonHelper.getGson().fromJson(json, com.google.gson.JsonObject.class);
            // A missing "type" key gives 0, and a missing or JSON-null "pic" gives null. For
            // example, {"type":2} yields type 2 and no picture.
            info.setType(object.has("type") ? object.get("type").getAsInt() : 0);
            info.setPic(object.has("pic") && !object.get("pic").isJsonNull() ? object.get("pic").getAsString() : null);
        }
        return info;
    }

    /** Parcelled as its JSON. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // One string holds every field Gson writes, so CREATOR needs no field order. It must read
        // the string back with the same Gson.
        dest.writeString(com.fanzhou.common.JsonHelper.getGson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardHistory> CREATOR = new Creator<ForwardHistory>() {
        @Override
        public ForwardHistory createFromParcel(android.os.Parcel in) {
            return com.fanzhou.common.JsonHelper.getGson().fromJson(in.readString(), ForwardHistory.class);
        }

        @Override
        public ForwardHistory[] newArray(int size) {
            return new ForwardHistory[size];
        }
    };
}
