package com.elnoren.mobile.note.event;

/**
 * A notes sync started at the given time.
 */
public class SyncStartEvent {

    private final long time;

    public SyncStartEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
