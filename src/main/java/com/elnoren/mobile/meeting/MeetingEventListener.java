package com.elnoren.mobile.meeting;

/**
 * Events of the joined meeting, as MeetingManager passes them on from the meeting SDK.
 */
public interface MeetingEventListener {

    /**
     * @param meetingState 4 while in the meeting; errCode 4006 means a manager put the user out
     */
    void onMeetingError(int meetingState, int errCode);

    /**
     * A member's microphone or camera changed: 3 microphone on, 4 muted, 5 muted by a manager,
     * 6 camera on, 7 camera off, 8 camera turned off by a manager, 9 removed by a manager.
     */
    void onMemberStateChanged(String member, int state);

    /**
     * A manager switched everyone: 3 microphones off, 4 on, 5 cameras off, 6 on.
     */
    void onAllMemberStateChanged(int state);

    /**
     * An own action was refused, e.g. state 5002 with 4005 (unmute) or 4007 (camera on).
     */
    void onActionError(int state, int errCode);
}
