/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here: the events of the joined meeting.
 */
package com.rongkecloud.multiVoice;

public interface RKCloudMeetingStateCallBack {

    /**
     * Member states: 3 microphone on, 4 muted, 5 muted by a manager, 6 camera on, 7 camera off,
     * 8 camera turned off by a manager, 9 removed by a manager.
     */
    void onMemberStateChanged(String account, int state);

    /**
     * @param meetingState 4 while in the meeting; errCode 4006 means a manager put the user out
     */
    void onMeetingError(int meetingState, int errCode);
}
