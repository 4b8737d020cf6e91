package com.elnoren.mobile.rklive;

/**
 * What the live's web pages (chat and document) tell the screen through JsBridge. Calls come on
 * the WebView's JavaScript thread, not the main thread. A screen that doesn't take a call keeps the
 * page's own handling.
 */
interface ReplayCallback {

    /** A message from one page, to be passed to the other. */
    void onMessageReceived(String message);

    /** Whether the floating window is to be shown. */
    void onShowStatusChanged(boolean show);

    /** Whether the screen opens the url itself instead of the page. */
    default boolean canHandleUrl(String url) {
        return false;
    }

    default void onPlayStateChanged(boolean playing) {
    }

    default void onFullscreenChanged(boolean fullscreen) {
    }

    default void onSubtitleChanged(String subtitle) {
    }

    default void onMuteChanged(boolean mute) {
    }
}
