package com.elnoren.mobile.group;

/**
 * What the backend returns for a sent reply: its id and its text as saved.
 */
public class ReplyResult {

    private int replyId;
    private String updateText;

    public int getReplyId() {
        return replyId;
    }

    public String getUpdateText() {
        return updateText;
    }
}
