package com.elnoren.mobile.note.event;

/**
 * A note's upload status changed: 0 started, 1 sent, 2 failed or not known.
 */
public class NoteStatusEvent {

    private final String cid;
    private final int status;

    public NoteStatusEvent(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }

    public String getCid() {
        return cid;
    }

    public int getStatus() {
        return status;
    }
}
