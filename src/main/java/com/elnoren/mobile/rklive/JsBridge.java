package com.elnoren.mobile.rklive;

import android.webkit.JavascriptInterface;

/**
 * The object the live's web pages call as "bridge"; it hands each call to the callback.
 */
class JsBridge {

    /** The screen orientation requests of the live screen open now (RkBaseLiveActivity's). */
    private static RkBaseLiveActivity.LockState lockState;
    private static boolean danmakuShown = true;

    private ReplayCallback callback;

    void setCallback(ReplayCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void sendMessage(String message) {
        if (callback != null) {
            callback.onMessageReceived(message);
        }
    }

    /**
     * @param status "1" shows the floating window, anything else hides it
     */
    @JavascriptInterface
    public void showStatusChange(String status) {
        if (callback != null) {
            callback.onShowStatusChanged("1".equals(status));
        }
    }

    @JavascriptInterface
    public boolean openUrl(String url) {
        return callback != null && callback.canHandleUrl(url);
    }

    @JavascriptInterface
    public void playStateChange(boolean playing) {
        if (callback != null) {
            callback.onPlayStateChanged(playing);
        }
    }

    @JavascriptInterface
    public void fullscreenChange(boolean fullscreen) {
        if (callback != null) {
            callback.onFullscreenChanged(fullscreen);
        }
    }

    @JavascriptInterface
    public void subtitleChange(String subtitle) {
        if (callback != null) {
            callback.onSubtitleChanged(subtitle);
        }
    }

    @JavascriptInterface
    public void muteChange(boolean mute) {
        if (callback != null) {
            callback.onMuteChanged(mute);
        }
    }

    static void setLockState(RkBaseLiveActivity.LockState state) {
        lockState = state;
    }

    /** Whether landscape was asked for and still holds. */
    static boolean isLandscapeLocked() {
        return lockState != null && lockState.isReverseRequested();
    }

    static void unlockLandscape() {
        if (lockState != null) {
            lockState.clearRequests();
        }
    }

    static void switchToPortrait() {
        if (lockState != null) {
            lockState.requestPortrait();
        }
    }

    static void toggleDanmaku() {
        danmakuShown = !danmakuShown;
    }

    /** The pages ask whether to show the danmaku. */
    @JavascriptInterface
    public boolean isDanmakuShown() {
        return danmakuShown;
    }
}
