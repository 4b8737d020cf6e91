package com.selnevio.recordereditor.callback;

/**
 * The course of an upload: progress as "n%", then the file's address or an error.
 */
public interface ProgressCallback {
    void onProgress(String progress);

    void onSuccess(String url);

    void onError(String message);
}
