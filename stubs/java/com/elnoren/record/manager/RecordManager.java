// Stand-in for the maker's recorder (not served; the device's microphone): the recorder's state while
// a RecordHost is on screen. States: 0 idle, 1 recording, 3 finished, 4 paused.
package com.elnoren.record.manager;

public class RecordManager {

    private static RecordManager instance;
    private int state;
    private long startedAt;
    private long recordedMs;

    /** The recorder of the RecordHost on screen, or null without one. */
    public static RecordManager getInstance() {
        return instance;
    }

    public static RecordManager open() {
        instance = new RecordManager();
        return instance;
    }

    public static void close() {
        instance = null;
    }

    public int getState() {
        return state;
    }

    public void start() {
        state = 1;
        startedAt = android.os.SystemClock.uptimeMillis();
    }

    /** Back on screen: a paused take goes on. */
    public void resume() {
        if (state == 4) {
            start();
        }
    }

    private void pause() {
        if (state == 1) {
            recordedMs += android.os.SystemClock.uptimeMillis() - startedAt;
            state = 4;
        }
    }

    /** Ends the take; returns its length in ms. */
    public long stop() {
        pause();
        state = 3;
        return recordedMs;
    }
}
