package com.elnoren.mobile.note.bean;

/**
 * A video attached to a note: its cloud object ids, resource id, title and type (extension).
 */
public class AttVideo {

    private String objectId;
    private String objectId2;
    private String resid;
    private String fileTitle;
    private String type;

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
}
