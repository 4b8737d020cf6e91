package com.elnoren.mobile.note.bean;

import java.io.Serializable;

/**
 * A video attached: its file on the device and, once uploaded, its id and cover on the backend.
 */
public class AttVideo implements Serializable {

    private String objectId2;
    private String file_path;
    private String coverUrl;
    private String resid;

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getResid() {
        return resid;
    }
}
