package com.elnoren.mobile.note.event;

/**
 * The backend answered for the note with this cid.
 */
public class NoteSavedEvent {

    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
