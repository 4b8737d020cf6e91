package com.elnoren.mobile.rklive;

/**
 * What the live's web pages (chat and document) tell the screen through JsBridge. Calls come on
 * the WebView's JavaScript thread, not the main thread.
 */
interface ReplayCallback {

    /** A message from one page, to be passed to the other. */
    void onMessageReceived(String message);

    /** Whether the floating window is to be shown. */
    void onShowStatusChanged(boolean show);

    /** Whether the screen opens the url itself instead of the page. */
    boolean canHandleUrl(String url);

    void onPlayStateChanged(boolean playing);

    void onFullscreenChanged(boolean fullscreen);

    void onSubtitleChanged(String subtitle);

    void onMuteChanged(boolean mute);
}
