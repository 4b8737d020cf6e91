package com.elnoren.videoplayer.base.listener;

import android.view.MotionEvent;

/**
 * Told what happens to the video a player plays. Only errors must be handled.
 */
public interface VideoCallBack {

    void onPlayError(String url, Object... objects);

    default void onPrepared(String url, Object... objects) {
    }

    /** Playback reached the end. */
    default void onPlayFinish(String url, Object... objects) {
    }

    /** Playback reached the end (told after onPlayFinish). */
    default void onComplete(String url, Object... objects) {
    }

    /** A long press on the picture. */
    default void onGesture(MotionEvent e) {
    }
}
