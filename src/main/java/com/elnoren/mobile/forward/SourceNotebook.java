package com.elnoren.mobile.forward;

/**
 * A notebook a note is forwarded to, with the note's uuid.
 */
public class SourceNotebook {

    private String notebookCid;
    private String uuid;

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
