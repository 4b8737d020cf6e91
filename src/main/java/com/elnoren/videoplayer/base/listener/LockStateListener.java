package com.elnoren.videoplayer.base.listener;

import android.view.View;

/**
 * Told when the player's controls are locked or unlocked with the lock button.
 */
public interface LockStateListener {
    void onLockStateChanged(View view, boolean isLock);
}
