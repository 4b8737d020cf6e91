package com.elnoren.mobile.note;

/**
 * An image in a note, known by its code: its file on the device and, once uploaded, its URL.
 */
public class NoteImage {

    private String code;
    private String imgUrl;
    private String localPath;
    private long localFileTime;
    private boolean uploadOriginal;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getLocalFileTime() {
        return localFileTime;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }
}
