package com.elnoren.mobile.live;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays someone else's live stream on a surface with the platform's media player, and tells its
 * listener when the stream started, stopped or failed.
 */
public class LivePlayer {

    public interface Listener {

        void onStarted();

        /** closedByUser: closePlay() was called; otherwise the stream ended. */
        void onStopped(boolean closedByUser);

        void onError(String message);

        void onWindowStyleChanged(WindowStyle style);
    }

    private final SurfaceView surfaceView;
    private final Listener listener;
    private MediaPlayer mediaPlayer;
    private String url;
    private boolean prepared;
    private boolean paused;
    private long startTime;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    public LivePlayer(SurfaceView surfaceView, Listener listener) {
        this.surfaceView = surfaceView;
        this.listener = listener;
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * Starts pulling the stream at url; the listener hears onStarted once it plays.
     */
    public void play(String url) {
        this.url = url;
        releasePlayer();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (paused) {
                return;
            }
            mp.start();
            startTime = SystemClock.elapsedRealtime();
            listener.onStarted();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            releasePlayer();
            listener.onStopped(false);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            releasePlayer();
            listener.onError("直播加载失败");
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            SurfaceHolder holder = surfaceView.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mediaPlayer.setDisplay(holder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            listener.onError("直播加载失败");
        }
    }

    public void pause() {
        paused = true;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Plays on after pause(); a live has moved on meanwhile, so the stream is pulled anew.
     */
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        if (url != null) {
            play(url);
        }
    }

    /**
     * Stops at the user's wish; the listener hears onStopped(true).
     */
    public void closePlay() {
        releasePlayer();
        url = null;
        listener.onStopped(true);
    }

    /**
     * Seconds the stream has been playing, as text.
     */
    public String getDanmakuTimeBySecond() {
        if (mediaPlayer == null || startTime == 0) {
            return "0";
        }
        return String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public void switchToPortrait() {
        listener.onWindowStyleChanged(WindowStyle.NORMAL);
    }

    public void switchToLandscape() {
        listener.onWindowStyleChanged(WindowStyle.LARGE);
    }

    /**
     * Plays at the given rate once the stream is prepared (a replay's speed).
     */
    public void setSpeed(float speed) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setPlaybackParams(new android.media.PlaybackParams().setSpeed(speed));
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && !paused;
    }

    public void release() {
        releasePlayer();
        url = null;
        surfaceView.getHolder().removeCallback(surfaceCallback);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
