package com.selnevio.recordereditor.callback;

/**
 * Told when the recorder's countdown has run out (or was skipped).
 */
public interface RecorderCallback {
    void onComplete();
}
