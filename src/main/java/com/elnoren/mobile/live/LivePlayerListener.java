package com.elnoren.mobile.live;

import com.ksyun.media.player.IMediaPlayer;

/**
 * The events of LiveManager's player, on the main thread.
 */
public interface LivePlayerListener {

    /** A new stream is being opened. */
    void onLoadingStart();

    /** The first frame of the stream is shown. */
    void onLoadingEnd();

    void onBufferStart();

    void onBufferEnd();

    void onError(int what, int extra);

    void onPrepared();

    void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int sarNum, int sarDen, int width, int height);

    void onCompletion();
}
