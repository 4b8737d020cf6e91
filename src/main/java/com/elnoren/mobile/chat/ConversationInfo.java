package com.elnoren.mobile.chat;

import android.text.Spannable;

/**
 * A conversation as a list shows it: its id, the last message's time and text.
 */
public class ConversationInfo {

    private String id;
    private long lastMsgTime;
    private Spannable content;

    public ConversationInfo(String id, long lastMsgTime, Spannable content) {
        this.id = id;
        this.lastMsgTime = lastMsgTime;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public Spannable getContent() {
        return content;
    }
}
