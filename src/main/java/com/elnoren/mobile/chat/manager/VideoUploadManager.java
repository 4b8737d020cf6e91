package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Uploads videos (attachment type 29).
 */
public class VideoUploadManager extends AttachmentUploader {

    private static VideoUploadManager instance;

    public static synchronized VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context);
        }
        return instance;
    }

    private VideoUploadManager(Context context) {
        super(context);
    }

    @Override
    String getLocalPath(Attachment attachment) {
        return attachment.getAtt_video() == null ? null : attachment.getAtt_video().getFile_path();
    }

    @Override
    void setObjectId(Attachment attachment, String objectId) {
        attachment.getAtt_video().setObjectId2(objectId);
    }
}
