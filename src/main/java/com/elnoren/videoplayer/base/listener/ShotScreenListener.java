package com.elnoren.videoplayer.base.listener;

import android.graphics.Bitmap;

/**
 * Gets the picture a screenshot took.
 */
public interface ShotScreenListener {
    void onShotDone(Bitmap bitmap);
}
