package com.elnoren.mobile.live;

/**
 * Told on the main thread of the status the backend gives for a live stream.
 */
public interface LiveStatusListener {

    /**
     * @param status 0 not started, 1 live, 3 the host is linking, 4 finished, or
     *               LiveManager.STATUS_UNKNOWN when the query failed
     */
    void onLiveStatus(String streamName, int status);
}
