package com.elnoren.mobile.note;

/**
 * A folder of notes or resources: its name, id and how it is shared (openedState; 0 private, -1
 * unknown).
 */
public class NoteBook {

    private String name;
    private String cid;
    private int openedState;

    public String getName() {
        return name;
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
