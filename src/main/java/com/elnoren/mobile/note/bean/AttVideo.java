package com.elnoren.mobile.note.bean;

import java.io.Serializable;

/**
 * A video attached to a note: its cloud object ids, resource id, title and type (extension), its
 * file on the device until uploaded, address, size in bytes and cover.
 */
public class AttVideo implements Serializable {

    private String objectId;
    private String objectId2;
    private String resid;
    private String fileTitle;
    private String type;
    private String file_path;
    private String url;
    private long fileLength;
    private String coverUrl;

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getResid() {
        return resid;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getType() {
        return type;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getUrl() {
        return url;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
