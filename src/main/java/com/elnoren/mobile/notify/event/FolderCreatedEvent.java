/*
 * Carries a newly created notice folder to its listeners; the folder is set at construction and
 * only read back.
 */
package com.elnoren.mobile.notify.event;

import com.elnoren.mobile.notify.bean.Folders;

/**
 * A notice folder was created.
 */
public class FolderCreatedEvent {

    private Folders folders;

    public FolderCreatedEvent(Folders folders) {
        this.folders = folders;
    }

    public Folders getFolders() {
        return folders;
    }
}
