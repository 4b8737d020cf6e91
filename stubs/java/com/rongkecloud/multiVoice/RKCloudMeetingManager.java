/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here. Meetings live in memory on this device: joining puts the signed-in account into the
 * member list, mute and camera calls flip the member's state, leaving empties the list. No media,
 * no network. Events reach the callback at once, on the calling thread.
 */
package com.rongkecloud.multiVoice;

import com.rongkecloud.sdkbase.RKCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RKCloudMeetingManager {

    public static final int MEETING_STATE_IN_MEETING = 4;
    public static final int ERROR_KICKED_OUT = 4006;

    private final List<RKCloudMeetingUserBean> attendees = new ArrayList<>();
    /**
     * Accounts put out of a room and barred from it, by room id, for as long as the app runs.
     */
    private final Map<String, Set<String>> barred = new HashMap<>();
    private RKCloudMeetingStateCallBack callBack;
    private String roomId;
    private RKMeetingCameraDevice camera = RKMeetingCameraDevice.CAMERA_FRONT;

    RKCloudMeetingManager() {
    }

    public synchronized void setStateCallBack(RKCloudMeetingStateCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Joins the room as the signed-in account, microphone and camera on, leaving any other room.
     *
     * @return false when nobody is signed in or the account is barred from the room
     */
    public synchronized boolean joinMeeting(String roomId) {
        String account = RKCloud.getUserName();
        if (account == null || roomId == null) {
            return false;
        }
        Set<String> barredAccounts = barred.get(roomId);
        if (barredAccounts != null && barredAccounts.contains(account)) {
            if (callBack != null) {
                callBack.onMeetingError(MEETING_STATE_IN_MEETING, ERROR_KICKED_OUT);
            }
            return false;
        }
        if (!roomId.equals(this.roomId)) {
            attendees.clear();
            this.roomId = roomId;
        }
        if (find(account) == null) {
            attendees.add(new RKCloudMeetingUserBean(account));
        }
        return true;
    }

    public synchronized void leaveMeeting() {
        attendees.clear();
        roomId = null;
    }

    /**
     * The room joined, or null.
     */
    public synchronized String getRoomId() {
        return roomId;
    }

    /**
     * A copy of the members of the joined room.
     */
    public synchronized List<RKCloudMeetingUserBean> getAttendees() {
        return new ArrayList<>(attendees);
    }

    /**
     * Mutes or unmutes a member's microphone or camera. Muting someone else is a manager's act and
     * is reported as such (5, 8).
     */
    public synchronized void mute(String roomId, boolean mute, RKCloudMeetingMuteType type, String account) {
        RKCloudMeetingUserBean bean = roomId != null && roomId.equals(this.roomId) ? find(account) : null;
        if (bean == null) {
            return;
        }
        boolean self = account.equals(RKCloud.getUserName());
        int state;
        if (type == RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO) {
            bean.audioState = mute ? RKCloudMeetingUserBean.STATE_OFF : RKCloudMeetingUserBean.STATE_ON;
            state = !mute ? 3 : self ? 4 : 5;
        } else {
            bean.videoState = mute ? RKCloudMeetingUserBean.STATE_OFF : RKCloudMeetingUserBean.STATE_ON;
            state = !mute ? 6 : self ? 7 : 8;
        }
        if (callBack != null) {
            callBack.onMemberStateChanged(account, state);
        }
    }

    public synchronized void setCamera(RKMeetingCameraDevice camera) {
        this.camera = camera;
    }

    /**
     * Puts a member out of the room, barring a return when asked. The signed-in account put out
     * gets the meeting error 4006; any other member is reported with state 9.
     */
    public synchronized void kickOut(String roomId, String account, boolean bar) {
        RKCloudMeetingUserBean bean = roomId != null && roomId.equals(this.roomId) ? find(account) : null;
        if (bean == null) {
            return;
        }
        attendees.remove(bean);
        if (bar) {
            Set<String> barredAccounts = barred.get(roomId);
            if (barredAccounts == null) {
                barredAccounts = new HashSet<>();
                barred.put(roomId, barredAccounts);
            }
            barredAccounts.add(account);
        }
        if (callBack == null) {
            return;
        }
        if (account.equals(RKCloud.getUserName())) {
            callBack.onMeetingError(MEETING_STATE_IN_MEETING, ERROR_KICKED_OUT);
        } else {
            callBack.onMemberStateChanged(account, 9);
        }
    }

    private RKCloudMeetingUserBean find(String account) {
        for (RKCloudMeetingUserBean bean : attendees) {
            if (bean.getAttendeeAccount().equals(account)) {
                return bean;
            }
        }
        return null;
    }
}
