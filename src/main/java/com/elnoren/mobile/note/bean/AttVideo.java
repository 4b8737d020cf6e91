package com.elnoren.mobile.note.bean;

/**
 * A video attached to a note: its cloud object ids, resource id, title and type (extension), its
 * address, size in bytes and cover.
 */
public class AttVideo {

    private String objectId;
    private String objectId2;
    private String resid;
    private String fileTitle;
    private String type;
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

    public String getType() {
        return type;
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
