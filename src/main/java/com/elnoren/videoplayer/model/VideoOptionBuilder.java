package com.elnoren.videoplayer.model;

import android.view.View;

import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

/**
 * Collects a player's options, then applies them to a player in build.
 */
public class VideoOptionBuilder {

    private VideoItem videoItem;
    private String title;
    private int dismissControlTime = 2500;
    private boolean showBack;
    private boolean showFullscreen;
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

    /**
     * Milliseconds the controls stay after a touch.
     */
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

    public VideoOptionBuilder setSeekBar(boolean seekBar) {
        this.seekBar = seekBar;
        return this;
    }

    public VideoOptionBuilder setLockable(boolean lockable) {
        this.lockable = lockable;
        return this;
    }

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
        player.getBackButton().setVisibility(showBack ? View.VISIBLE : View.GONE);
        player.getFullscreenButton().setVisibility(showFullscreen ? View.VISIBLE : View.GONE);
        player.setOptions(dismissControlTime, seekBar, lockable, autoRotate);
        player.setLockStateListener(lockStateListener);
        player.setVideoAllCallBack(videoAllCallBack);
        if (videoItem != null) {
            player.setUp(videoItem, false, title);
        }
    }
}
