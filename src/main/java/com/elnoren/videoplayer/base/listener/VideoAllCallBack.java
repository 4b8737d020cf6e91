package com.elnoren.videoplayer.base.listener;

/**
 * Hears the end of a video's playing and its errors.
 */
public interface VideoAllCallBack {
    void onPlayFinish(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
