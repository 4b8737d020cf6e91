package com.elnoren.mobile.live;

/**
 * What the replay's more panel (LiveReplayMoreView) tells its controller.
 */
interface LiveReplayCallback {

    void onSpeedChanged(float speed);

    void onDanmakuSwitched(boolean on);

    void onReport();

    void onClose();
}
