package com.elnoren.mobile.clouddisk.upload;

public interface UploadProgressCallback {
    /**
     * written of total bytes are sent; done once the last is.
     */
    void onProgress(long written, long total, boolean done);
}
