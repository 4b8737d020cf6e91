package com.elnoren.mobile.note.event;

/**
 * A notes sync ended at the given time, with success or not and an optional message.
 */
public class SyncResultEvent {

    private final String message;
    private final long time;
    private final boolean success;

    public SyncResultEvent(String message, long time, boolean success) {
        this.message = message;
        this.time = time;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public boolean isSuccess() {
        return success;
    }
}
