package com.elnoren.email.utils;

/**
 * Outcome of a folder operation on the server; onFailure gets a FolderOption type.
 */
public interface FolderCallback {
    void onFolderCreated(String folderName);

    void onFolderDeleted(String folderName);

    void onFolderRenamed(String oldName, String newName);

    void onFailure(int type);
}
