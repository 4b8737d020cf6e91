/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here: the meeting module's entry.
 */
package com.rongkecloud.multiVoice;

public class RKCloudMeeting {

    /**
     * Set by init.
     */
    public static RKCloudMeetingManager rkCloudMeetingManager;

    /**
     * Starts the meeting module; called after RKCloud.init succeeded. A second call keeps the
     * manager and its meeting.
     */
    public static synchronized void init() {
        if (rkCloudMeetingManager == null) {
            rkCloudMeetingManager = new RKCloudMeetingManager();
        }
    }
}
