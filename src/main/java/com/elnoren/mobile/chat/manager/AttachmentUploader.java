/*
 * Runs each attachment upload on a shared background executor as a multipart POST, and counts a
 * JSON reply with result 1 and an objectId as success. On success it marks the upload as done and
 * stores the id through setObjectId. For an upload from a note it also patches the stored note and
 * starts sending that note again. Subclasses decide, through getLocalPath and setObjectId, where
 * an attachment's file lives and where its id goes, and a shared counter tracks the running
 * uploads.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.UploadCallback;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.task.NoteUploadTask;
import com.elnoren.study.account.AccountManager;
import com.elnoren.upload.entity.MultipartEntity2;
import com.fanzhou.util.Http;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

import java.io.File;

/**
 * Uploads the file of a voice or video attachment and keeps the id the backend gives it. For a
 * note, the id goes into the stored note, which is then sent again.
 */
abstract class AttachmentUploader {

    protected final Context context;
    /**
     * Counts uploads that have started but not finished. getUploadState reads it and clear
     * replaces it.
     */
    private volatile java.util.concurrent.atomic.AtomicInteger uploading = new java.util.concurrent.atomic.AtomicInteger();

    AttachmentUploader(Context context) {
        // Only the application context is kept, because it is used later from the worker thread
        // for NoteDao and NoteUploadTask.
        this.context = context.getApplicationContext();
    }

    abstract String getLocalPath(Attachment attachment);

    abstract void setObjectId(Attachment attachment, String objectId);

    public void upload(final UploadAttachment uploadAttachment) {
        upload(uploadAttachment, null);
    }

    /**
     * The callback, when given, hears success or error on the main thread.
     */
    public void upload(final UploadAttachment uploadAttachment, final UploadCallback callback) {
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        // The path is resolved on the calling thread before the task starts, and is reused later
        // to find the matching attachment in the note.
        final String path = getLocalPath(uploadAttachment.getAttachment());
        // The task keeps this reference, so its decrement goes to the same counter it incremented.
        final java.util.concurrent.atomic.AtomicInteger counter = uploading;
        counter.incrementAndGet();
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String objectId = null;
                try {
                    MultipartEntity2 entity = new MultipartEntity2(new MultipartEntity2.ProgressListener() {
                        @Override
                        public void onProgress(long transferred) {
                        }
                    });
                    entity.addPart("file", new FileBody(new File(path)));
                    String puid = AccountManager.getInstance().getAccount().getPuid();
                    JSONObject json = new JSONObject(Http.post(ApiUrls.getAttachmentUploadUrl() + "?puid=" + puid, entity));
                    if (json.optInt("result") == 1) {
                        // When the reply has no objectId, optString returns the null default, so
                        // that case also counts as a failure.
                        objectId = json.optString("objectId", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Decrementing in finally lowers the count even when the request or the JSON
                    // parsing throws.
                    counter.decrementAndGet();
                }
                if (objectId == null) {
                    if (callback != null) {
                        main.post(() -> callback.onError(uploadAttachment));
                    }
                    return;
                }
                uploadAttachment.setIsUploaded(1);
                setObjectId(uploadAttachment.getAttachment(), objectId);
                if (callback != null) {
                    main.post(() -> callback.onSuccess(uploadAttachment));
                }
                // The note is patched on this worker thread, after the success callback has been
                // posted.
                if (uploadAttachment.getFrom() == ChatModes.FROM_NOTE) {
                    updateNote(uploadAttachment.getId(), path, objectId);
                }
            }
        });
    }

    /** 0 when no upload is running, else 1. */
    public int getUploadState() {
        // For example, two running uploads give a count of 2 and state 1, and once both finish the
        // count is 0 and the state is 0.
        return uploading.get() > 0 ? 1 : 0;
    }

    /** Forgets the running uploads. */
    public void clear() {
        uploading = new java.util.concurrent.atomic.AtomicInteger();
    }

    private void updateNote(final String cid, String path, String objectId) {
        NoteDao noteDao = NoteDao.getInstance(context);
        Note note = noteDao.getNote(cid);
        if (note == null || note.getAttachment() == null) {
            return;
        }
        // Every note attachment whose local path equals the uploaded path gets the id, so
        // duplicates of the same file all receive it.
        for (Attachment attachment : note.getAttachment()) {
            if (path.equals(getLocalPath(attachment))) {
                setObjectId(attachment, objectId);
            }
        }
        noteDao.saveNote(note);
        // NoteUploadTask is started from the main looper rather than from this worker thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new NoteUploadTask(context).execute(cid);
            }
        });
    }
}
