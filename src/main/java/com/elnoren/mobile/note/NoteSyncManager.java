package com.elnoren.mobile.note;

import android.content.Context;

/**
 * Whether the note lists must be reloaded from the server (a note was added elsewhere).
 */
public class NoteSyncManager {

    private static NoteSyncManager instance;
    private boolean needRefresh;

    public static synchronized NoteSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncManager();
        }
        return instance;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }
}
