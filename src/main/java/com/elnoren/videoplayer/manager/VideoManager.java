package com.elnoren.videoplayer.manager;

import android.media.MediaPlayer;

/**
 * The one media player the app's video screens share; a new video replaces the one playing.
 */
public class VideoManager {

    private static MediaPlayer mediaPlayer;

    /**
     * Releases the playing video, if any, and returns a new player for the next.
     */
    public static synchronized MediaPlayer newPlayer() {
        release();
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    public static synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
