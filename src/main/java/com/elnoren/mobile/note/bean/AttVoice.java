package com.elnoren.mobile.note.bean;

/**
 * A voice recording attached to a note: its cloud object ids, title and type (extension).
 */
public class AttVoice {

    private String objectId;
    private String objectId2;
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

    public String getFileTitle() {
        return fileTitle;
    }

    public String getType() {
        return type;
    }
}
