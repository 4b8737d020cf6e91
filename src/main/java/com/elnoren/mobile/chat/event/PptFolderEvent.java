package com.elnoren.mobile.chat.event;

import com.elnoren.mobile.fanya.ClassPPT;

/**
 * A courseware folder's content changed (a move names the target too): its list reloads.
 */
public class PptFolderEvent {

    private final ClassPPT folder;
    private final ClassPPT targetFolder;

    public PptFolderEvent(ClassPPT folder) {
        this(folder, null);
    }

    public PptFolderEvent(ClassPPT folder, ClassPPT targetFolder) {
        this.folder = folder;
        this.targetFolder = targetFolder;
    }
}
