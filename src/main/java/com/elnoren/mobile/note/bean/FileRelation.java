package com.elnoren.mobile.note.bean;

/**
 * What is known of one attached file: its object id, CRC, play address and local copy.
 */
public class FileRelation {

    private String objectid;
    private String crc;
    private String url;
    private String localPath;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
