/*
 * Holds a download task with the bytes received so far and the bytes expected, all fixed at
 * construction. A listener can derive progress from them; for example, 512 of 2048 bytes is 25
 * percent.
 */
package com.elnoren.mobile.rklive.event;

import com.liulishuo.okdownload.DownloadTask;

/**
 * A chapter's download has moved on; sizes in bytes.
 */
public class DownloadProgressEvent {
    private final DownloadTask task;
    private final long currentSize;
    private final long totalSize;

    public DownloadProgressEvent(DownloadTask task, long currentSize, long totalSize) {
        this.task = task;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public DownloadTask getTask() {
        return task;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
