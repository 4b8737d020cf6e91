package com.selnevio.recordereditor.callback;

/**
 * Told how the audio player is doing: ready (with the formatted duration), progress each second,
 * the end, and errors.
 */
public interface PlayerListener {
    void onPrepared(String duration);

    void onProgress(long position, String time, int percent);

    void onComplete();

    void onError();
}
