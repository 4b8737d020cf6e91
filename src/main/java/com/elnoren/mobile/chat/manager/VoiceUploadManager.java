package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Uploads voice recordings (attachment type 26).
 */
public class VoiceUploadManager extends AttachmentUploader {

    private static VoiceUploadManager instance;

    public static synchronized VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceUploadManager(context);
        }
        return instance;
    }

    private VoiceUploadManager(Context context) {
        super(context);
    }

    @Override
    String getLocalPath(Attachment attachment) {
        return attachment.getAtt_voice() == null ? null : attachment.getAtt_voice().getLocal_Path();
    }

    @Override
    void setObjectId(Attachment attachment, String objectId) {
        attachment.getAtt_voice().setObjectId2(objectId);
    }
}
