package com.elnoren.upload.entity;

/**
 * A file to upload; its media type.
 */
public class UploadFileInfo {

    public static final int audioType = 2;
}
