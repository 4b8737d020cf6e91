package com.elnoren.videoplayer.model;

import android.view.View;

import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.player.ListVideoPlayer;

/**
 * Gathers the options of a list player and applies them all at once with build(). The player
 * has no fullscreen mode of its own (the screen turns instead), so the fullscreen options
 * (status bar, animation, landscape lock, size) and caching are taken and not used.
 */
public class PlayConfigBuilder {

    private int dismissControlTime = 2500;
    private View.OnClickListener backClickListener;
    private boolean rotateViewAuto;
    private LockStateListener lockStateListener;
    private boolean showRightTab;

    public PlayConfigBuilder setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    public PlayConfigBuilder setFullHideStatusBar(boolean hide) {
        return this;
    }

    public PlayConfigBuilder setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
        return this;
    }

    public PlayConfigBuilder setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public PlayConfigBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public PlayConfigBuilder setShowFullAnimation(boolean show) {
        return this;
    }

    public PlayConfigBuilder setNeedLockFull(boolean need) {
        return this;
    }

    public PlayConfigBuilder setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
        return this;
    }

    public PlayConfigBuilder setShowRightTab(boolean showRightTab) {
        this.showRightTab = showRightTab;
        return this;
    }

    public PlayConfigBuilder setCacheWithPlay(boolean cache) {
        return this;
    }

    public PlayConfigBuilder setAutoFullWithSize(boolean auto) {
        return this;
    }

    public void build(ListVideoPlayer player) {
        player.setDismissControlTime(dismissControlTime);
        player.getBackButton().setOnClickListener(backClickListener);
        player.setAutoRotate(rotateViewAuto);
        player.setLockStateListener(lockStateListener);
        player.setShowRightTab(showRightTab);
    }
}
