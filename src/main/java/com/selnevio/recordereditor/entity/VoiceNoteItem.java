package com.selnevio.recordereditor.entity;

/**
 * One item of a note: a resource put into it (its id and file name).
 */
public class VoiceNoteItem {
    private String resId;
    private String fileName;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
