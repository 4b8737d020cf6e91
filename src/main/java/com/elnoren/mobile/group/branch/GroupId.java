/*
 * A Serializable value carried in an intent extra to tell an editor which group or folder it
 * edits. GroupFolderEditorActivity sends its id, bbsId and isFolder to the server.
 */
package com.elnoren.mobile.group.branch;

import java.io.Serializable;

/**
 * Which group or folder an editor works on.
 */
public class GroupId implements Serializable {

    private String id;
    private String bbsId;
    /**
     * Sent to the server as its decimal string when the editor saves.
     */
    private int isFolder;
    private String folderId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
