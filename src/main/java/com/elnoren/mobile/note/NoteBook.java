package com.elnoren.mobile.note;

/**
 * A notebook; canSync 1 marks one changed here and not yet sent.
 */
public class NoteBook {

    private String cid;
    private String name;
    private int canSync;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getCanSync() {
        return canSync;
    }

    public void setCanSync(int canSync) {
        this.canSync = canSync;
    }
}
