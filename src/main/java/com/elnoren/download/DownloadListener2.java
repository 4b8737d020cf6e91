package com.elnoren.download;

import android.content.Context;

/**
 * Hears one download task, named by its key (path). All calls come on the main thread.
 */
public interface DownloadListener2 {

    void onCancel(String path);

    void onStart(String path);

    /**
     * Before the first byte is written.
     */
    void onPrepare(String path);

    void onProgress(String path, long loaded, long fileSize, long speed);

    void onComplete(String path);

    void onError(String path, Throwable throwable);

    void onRelease();

    /**
     * Whether a download of length bytes may go ahead; not asked by FileDownloader itself.
     */
    boolean onConfirm(String path, Context context, long total, long length);
}
