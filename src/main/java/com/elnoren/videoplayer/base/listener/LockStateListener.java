package com.elnoren.videoplayer.base.listener;

import android.view.View;

public interface LockStateListener {
    void onLockStateChanged(View view, boolean isLock);
}
