/*
 * Plain stand-in for the KSYun media player SDK (a video streaming and decoding SDK), which is not
 * served here. It decodes nothing and opens no stream: it keeps the data source and the player
 * state, and prepareAsync reports onPrepared to the registered listener on the main thread. Like
 * the device's player here, a prepared source lasts a minute of silence: the position runs with
 * the clock while started, times the speed.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {

    /** How reload switches to the new source. */
    public enum KSYReloadMode {
        KSY_RELOAD_MODE_FAST,
        KSY_RELOAD_MODE_ACCURATE
    }

    private enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, RELEASED
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private String dataSource;
    private Surface surface;
    private int videoScalingMode;
    private static final long DURATION = 60000;
    private long position;
    private long startedAt;
    private float speed = 1f;

    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener onCompletionListener;

    private KSYMediaPlayer() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.trim().isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri.toString());
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Reports onPrepared on the main thread, unless the player was reset, stopped or released
     * meanwhile. A prepared player stays as it is.
     */
    public void prepareAsync() {
        if (state == State.PREPARED || state == State.STARTED || state == State.PAUSED) {
            return;
        }
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        final String preparing = dataSource;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING || !preparing.equals(dataSource)) {
                    return;
                }
                state = State.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (state == State.PREPARED || state == State.PAUSED) {
            state = State.STARTED;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            position = getCurrentPosition();
            state = State.PAUSED;
        }
    }

    /** 0 until prepared. */
    public long getDuration() {
        return state == State.PREPARED || state == State.STARTED || state == State.PAUSED ? DURATION : 0;
    }

    public long getCurrentPosition() {
        if (state != State.STARTED) {
            return position;
        }
        return Math.min(DURATION, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    public void seekTo(long millis) {
        position = Math.max(0, Math.min(DURATION, millis));
        startedAt = SystemClock.uptimeMillis();
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public void stop() {
        if (state != State.IDLE && state != State.RELEASED) {
            state = State.STOPPED;
        }
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    /**
     * Back to idle: the data source is dropped and a pending prepare is not reported.
     */
    public void reset() {
        if (state != State.RELEASED) {
            state = State.IDLE;
            position = 0;
            dataSource = null;
        }
    }

    /**
     * Back to idle like reset, but getDataSource still gives the last source, so the same stream
     * can be set again.
     */
    public void softReset() {
        if (state != State.RELEASED) {
            state = State.IDLE;
        }
    }

    /**
     * Switches the playing stream to path; the player keeps its state.
     */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        if (state != State.RELEASED && path != null) {
            dataSource = path;
        }
    }

    public void release() {
        state = State.RELEASED;
        dataSource = null;
        surface = null;
        onPreparedListener = null;
        onInfoListener = null;
        onErrorListener = null;
        onVideoSizeChangedListener = null;
        onCompletionListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    /** Nothing is decoded, so no size is known. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}
