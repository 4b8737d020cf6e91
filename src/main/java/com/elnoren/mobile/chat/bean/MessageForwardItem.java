package com.elnoren.mobile.chat.bean;

import java.io.File;

/**
 * One chat message as it goes into a merged forward page: 1 text, 2 image, 3 voice. The file goes
 * as its own part, not in the JSON.
 */
public class MessageForwardItem implements Comparable<MessageForwardItem> {

    private String msgId;
    private long send_time;
    private String uid;
    private int type;
    private String content;
    private long voiceLength;
    private transient File file;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Earlier messages first.
     */
    @Override
    public int compareTo(MessageForwardItem other) {
        return Long.compare(send_time, other.send_time);
    }
}
