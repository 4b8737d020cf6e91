/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here: one attendee of a meeting.
 */
package com.rongkecloud.multiVoice;

public class RKCloudMeetingUserBean {

    public static final int STATE_OFF = 1;
    public static final int STATE_ON = 2;

    /**
     * STATE_ON while the microphone is open.
     */
    public int audioState = STATE_ON;
    /**
     * STATE_ON while the camera is on.
     */
    public int videoState = STATE_ON;

    private final String attendeeAccount;

    public RKCloudMeetingUserBean(String attendeeAccount) {
        this.attendeeAccount = attendeeAccount;
    }

    public String getAttendeeAccount() {
        return attendeeAccount;
    }
}
