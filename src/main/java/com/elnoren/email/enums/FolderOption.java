package com.elnoren.email.enums;

/**
 * Folder operations; the type tells FolderCallback.onFailure which one failed.
 */
public enum FolderOption {
    CREATE(1), RENAME(2), DELETE(3), DELETE_LOCAL(4);

    private final int type;

    FolderOption(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
