package com.selnevio.recordereditor.activity.model;

/**
 * Event of a recorded file ready to be put into a note: its path.
 */
public class RecordFileEvent {
    private final String path;

    public RecordFileEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
