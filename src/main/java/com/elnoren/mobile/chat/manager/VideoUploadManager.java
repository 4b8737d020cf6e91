package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;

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

    /**
     * A video attachment (type 29) for the file the uri names, to upload for the group or chat id;
     * null when the uri names no readable file.
     */
    public static UploadAttachment createUploadAttachment(Context context, android.net.Uri uri, String id, int from) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            android.database.Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{android.provider.MediaStore.Video.Media.DATA}, null, null, null);
            path = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (path == null || !new java.io.File(path).exists()) {
            return null;
        }
        com.elnoren.mobile.note.bean.AttVideo video = new com.elnoren.mobile.note.bean.AttVideo();
        video.setFile_path(path);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(video);
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(29);
        uploadAttachment.setId(id);
        uploadAttachment.setFrom(from);
        return uploadAttachment;
    }
}
