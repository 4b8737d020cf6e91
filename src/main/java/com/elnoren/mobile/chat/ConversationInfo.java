/*
 * Holds the row data of one conversation in a list: its id, last message time and text, plus a
 * title, type, picture and member pictures for group rows. It is Parcelable so it can pass between
 * screens, and the Parcel constructor reads the fields back in exactly the order writeToParcel
 * writes them. ChatForwarder reads type to decide whether a conversation is sent as a group chat.
 */
package com.elnoren.mobile.chat;

import android.text.Spannable;

/**
 * A conversation as a list shows it: its id, the last message's time and text.
 */
public class ConversationInfo implements android.os.Parcelable {

    private String id;
    private long lastMsgTime;
    private Spannable content;
    /** A group conversation's name and its members' pictures. */
    private String title;
    private int type;
    private String pic;
    private java.util.List<String> listPic;

    public ConversationInfo() {
    }

    /**
     * Leaves title, pic and listPic null and type 0, so a conversation built here counts as
     * neither a group chat nor a class chat.
     */
    public ConversationInfo(String id, long lastMsgTime, Spannable content) {
        this.id = id;
        this.lastMsgTime = lastMsgTime;
        this.content = content;
    }

    protected ConversationInfo(android.os.Parcel in) {
        id = in.readString();
        lastMsgTime = in.readLong();
        // Only the text of content crosses the Parcel: any spans are lost and a fresh
        // SpannableString is built, with null kept as null.
        String text = in.readString();
        content = text == null ? null : new android.text.SpannableString(text);
        title = in.readString();
        type = in.readInt();
        pic = in.readString();
        // Pairs with writeStringList below, so a null list comes back null rather than empty.
        listPic = in.createStringArrayList();
    }

    public java.util.List<String> getListPic() {
        return listPic;
    }

    public void setListPic(java.util.List<String> listPic) {
        this.listPic = listPic;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(lastMsgTime);
        dest.writeString(content == null ? null : content.toString());
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(pic);
        dest.writeStringList(listPic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(android.os.Parcel in) {
            return new ConversationInfo(in);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public Spannable getContent() {
        return content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(Spannable content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 2: a group chat, 11: a class chat. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
