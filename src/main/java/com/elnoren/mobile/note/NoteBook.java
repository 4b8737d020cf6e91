package com.elnoren.mobile.note;

/**
 * A notebook, a folder of notes or resources: its name, id, how it is shared (openedState; 0
 * private, -1 unknown); canSync 1 marks one changed here and not yet sent.
 */
public class NoteBook {

    private String cid;
    private String name;
    private int canSync;
    private int openedState;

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

    public void setName(String name) {
        this.name = name;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    /**
     * Shared folders show the public folder icon.
     */
    public boolean isShowIcon() {
        return openedState > 0;
    }
}
