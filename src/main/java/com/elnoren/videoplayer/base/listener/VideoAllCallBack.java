package com.elnoren.videoplayer.base.listener;

/**
 * Told when playback of a URL ends or fails.
 */
public interface VideoAllCallBack extends VideoCallBack {
}
