package com.selnevio.recorder;

/**
 * What a recording tells the screen that started it: time, state, data and the finished file.
 */
public interface RecordCallback {
    void updateTime(long time, String text);

    void onRecordingFinished(String outPutPath, String time);

    void onStateChanged(boolean result);

    void onIntEvent(int eventId);

    void onAudioData(byte[] data, int start, int end);

    void onProgress(int currentProgress);

    void onSaved(boolean rusult, String path);

    void onError(String error);
}
