/*
 * Collects player options through chained setters, each returning the builder, and applies them to
 * an ExtendVideoPlayer in one build() call. Nothing on the player changes until build() runs.
 * build() also sets up the video but does not start it, so startPlay() must follow.
 */
package com.elnoren.videoplayer.model;

import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

/**
 * Gathers the options of a player and applies them all at once with build().
 */
public class VideoOptionBuilder {

    /**
     * The video to set up on build(); if left null, build() only applies the view options.
     */
    private VideoItem videoItem;
    private String title;
    /**
     * The defaults match the player's own: controls hide after 2500 ms, the back, fullscreen, seek
     * bar and lock controls are on, and auto rotation is off.
     */
    private int dismissControlTime = 2500;
    private boolean showBack = true;
    private boolean showFullscreen = true;
    private boolean seekBar = true;
    private boolean lockable = true;
    private boolean autoRotate;
    private LockStateListener lockStateListener;
    private VideoAllCallBack videoAllCallBack;

    public VideoOptionBuilder setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
        return this;
    }

    public VideoOptionBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** How long, in ms, the controls stay after the last touch. */
    public VideoOptionBuilder setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    public VideoOptionBuilder setShowBack(boolean showBack) {
        this.showBack = showBack;
        return this;
    }

    public VideoOptionBuilder setShowFullscreen(boolean showFullscreen) {
        this.showFullscreen = showFullscreen;
        return this;
    }

    /** Whether the progress bar is shown and can be dragged. */
    public VideoOptionBuilder setSeekBar(boolean seekBar) {
        this.seekBar = seekBar;
        return this;
    }

    /** Whether the lock button is offered. */
    public VideoOptionBuilder setLockable(boolean lockable) {
        this.lockable = lockable;
        return this;
    }

    /** Whether turning the device turns the player to landscape and back. */
    public VideoOptionBuilder setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    public VideoOptionBuilder setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
        return this;
    }

    public VideoOptionBuilder setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    public void build(ExtendVideoPlayer player) {
        player.setDismissControlTime(dismissControlTime);
        // Hidden buttons use GONE, so they give up their space in the bars instead of leaving a
        // gap.
        player.getBackButton().setVisibility(showBack ? android.view.View.VISIBLE : android.view.View.GONE);
        player.getFullscreenButton().setVisibility(showFullscreen ? android.view.View.VISIBLE : android.view.View.GONE);
        // Disables the widget, and the player also ignores user progress changes while this is
        // off.
        player.setSeekBarEnabled(seekBar);
        player.setLockable(lockable);
        player.setAutoRotate(autoRotate);
        player.setLockStateListener(lockStateListener);
        player.setVideoAllCallBack(videoAllCallBack);
        // setUp is called with caching off; it picks the URL of the player's default clarity, else
        // the first clarity, and sets the title, which may be null.
        if (videoItem != null) {
            player.setUp(videoItem, false, title);
        }
    }
}
