package com.elnoren.mobile.live;

/**
 * Told on the main thread each time LiveManager has sent a heartbeat for the viewer.
 */
public interface HeartbeatListener {

    void onHeartbeat();
}
