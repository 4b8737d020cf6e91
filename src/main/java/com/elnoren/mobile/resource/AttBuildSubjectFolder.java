package com.elnoren.mobile.resource;

/**
 * A subject resource folder attached to a message; its content is the folder's JSON (folderName,
 * shareType, cfid).
 */
public class AttBuildSubjectFolder {

    private String content;

    public String getContent() {
        return content;
    }
}
