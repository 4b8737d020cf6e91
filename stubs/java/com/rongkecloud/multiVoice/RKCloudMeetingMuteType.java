/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here: what a mute call switches.
 */
package com.rongkecloud.multiVoice;

public enum RKCloudMeetingMuteType {
    MEETING_MUTE_TYPE_AUDIO,
    MEETING_MUTE_TYPE_VIDEO
}
