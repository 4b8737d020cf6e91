package com.elnoren.mobile.note;

/**
 * One page of note versions: the page count and, on the last page, the time to sync from next.
 */
public class TNoteListData<T> extends TListData<T> {

    private int pageCount;
    private long lastUpdateTime;

    public int getPageCount() {
        return pageCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
