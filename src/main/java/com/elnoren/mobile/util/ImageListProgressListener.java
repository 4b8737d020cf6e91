/*
 * Converts each transferred byte count into a truncated whole percent of the list task's
 * totalBytes and publishes it; 1500 of 4000 bytes gives 37.
 */
package com.elnoren.mobile.util;

import com.elnoren.upload.entity.MultipartEntity2;

class ImageListProgressListener implements MultipartEntity2.ProgressListener {
    final ImageListUploadTask task;

    ImageListProgressListener(ImageListUploadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long transferred) {
        task.reportProgress((int) ((float) transferred / task.totalBytes * 100));
    }
}
