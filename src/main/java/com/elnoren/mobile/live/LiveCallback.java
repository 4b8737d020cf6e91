package com.elnoren.mobile.live;

/**
 * What LiveController tells its screen about the live it shows.
 */
public interface LiveCallback {

    /** The params of the live are known (opened, or created on the backend). */
    void onLiveReady(LiveParams params);

    /** The user closed the live screen. */
    void onLiveClosed(LiveParams params);

    /** The live is over: the streamer ended it or the stream stopped. */
    void onLiveEnded(LiveParams params);

    /**
     * The video shows. topMargin is where the area under the video starts, in pixels.
     */
    void onLiveStarted(LiveParams params, WindowStyle windowStyle, int liveState, int topMargin);

    /** The video shows again after the screen came back to the foreground. */
    void onLiveRestarted(LiveParams params, WindowStyle windowStyle, int liveState, int topMargin);

    /** The user wants the live in a floating window; action goes with it to the window. */
    void onFloatWindowRequested(LiveParams liveParams, String action);

    /** The controller asks the screen to rotate: see the flags in LiveActivity. */
    void onOrientationStateChanged(boolean rotateToPortrait, boolean portraitShown,
                                   boolean landscapeLocked, boolean landscapeShown);
}
