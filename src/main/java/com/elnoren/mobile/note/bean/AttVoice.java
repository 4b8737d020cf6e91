/*
 * Describes a recorded voice clip attached to a note: two cloud object ids, title, extension type,
 * device path, URL, creation time, file size, clip length and a titleEdited flag. Being
 * Serializable, it can be passed whole in an Intent extra or Bundle. url, createTime, fileLength,
 * voiceLength and titleEdited have setters but no getters in this class.
 */
package com.elnoren.mobile.note.bean;

import java.io.Serializable;

/**
 * A voice recording attached to a note: its cloud object ids, title and type (extension), and its
 * file on the device until uploaded.
 */
public class AttVoice implements Serializable {

    private String objectId;
    private String objectId2;
    private String fileTitle;
    private String type;
    private String local_Path;
    private String url;
    private long createTime;
    private long fileLength;
    private long voiceLength;
    private int titleEdited;

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getType() {
        return type;
    }

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }
}
