package com.elnoren.mobile.attachment;

/**
 * Told of an attachment upload on the main thread.
 */
public interface UploadCallback {

    void onStart(UploadAttachment uploadAttachment);

    void onSuccess(UploadAttachment uploadAttachment);

    void onError(UploadAttachment uploadAttachment);

    void onCancel(UploadAttachment uploadAttachment);

    void onProgress(UploadAttachment uploadAttachment, int progress, int total);
}
