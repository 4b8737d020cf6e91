package com.elnoren.mobile.rklive.event;

/**
 * Sent by RkDownloadService for one chapter; the tag reads courseId_chapterId.
 */
public class UnzipFinishedEvent {
    private final String tag;

    public UnzipFinishedEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
