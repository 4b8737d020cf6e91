package com.elnoren.mobile.live;

/**
 * What ReplayController tells its screen about the replay it shows.
 */
public interface ReplayCallback {

    /** The user closed the replay. */
    void onReplayClosed(LiveParams liveParams);

    /** The video changed its layout; topMargin is where the area under the video starts. */
    void onWindowStyleChanged(LiveParams liveParams, WindowStyle style, int screenHeight, int topMargin);

    /** The user wants the replay in a floating window. */
    void onFloatWindowRequested(LiveParams liveParams, String subTitle);

    /** The controller asks the screen to rotate: see the flags in ReplayActivity. */
    void onPlayerStateChanged(boolean playerCollapsed, boolean playerExpanded,
                              boolean forceFullscreen, boolean fullscreenLocked);
}
