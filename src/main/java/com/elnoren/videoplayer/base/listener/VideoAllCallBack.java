package com.elnoren.videoplayer.base.listener;

/**
 * Told when playback of a URL ends or fails.
 */
public interface VideoAllCallBack {
    void onPlayFinish(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
