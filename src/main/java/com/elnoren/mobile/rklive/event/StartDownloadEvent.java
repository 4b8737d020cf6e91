package com.elnoren.mobile.rklive.event;

/**
 * Asks RkDownloadService about one chapter's task (tag courseId_chapterId); with cancel set, to stop
 * it and answer with CancelDownloadEvent.
 */
public class StartDownloadEvent {
    private final String tag;
    private final boolean cancel;

    public StartDownloadEvent(String tag, boolean cancel) {
        this.tag = tag;
        this.cancel = cancel;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCancel() {
        return cancel;
    }
}
