package com.elnoren.mobile.note;

/**
 * The backend's version of one note; deleted 1 when it was deleted there.
 */
public class NoteVersion {

    private String noteCid;
    private int version;
    private int deleted;

    public String getNoteCid() {
        return noteCid;
    }

    public int getVersion() {
        return version;
    }

    public int getDeleted() {
        return deleted;
    }
}
