/*
 * Keeps one instance holding the current room's id, link, invite code and manager flag. It drives
 * the meeting SDK through the static RKCloudMeeting.rkCloudMeetingManager and skips the SDK call
 * wherever that field is null. enterMeeting registers this object as the SDK's state callback, and
 * exitMeeting removes it and clears the stored state. SDK events redraw the attendee lines in the
 * weakly held video layout and are then passed to the MeetingEventListener. The main lecturer is
 * kept only in preferences under KEY_MAIN_LECTURER, and showFloatWindow drops the video layout, so
 * the screen must set it again through setVideoLayout.
 */
package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtil;
import com.fanzhou.util.StringUtils3;
import com.rongkecloud.multiVoice.RKCloudMeeting;
import com.rongkecloud.multiVoice.RKCloudMeetingManager;
import com.rongkecloud.multiVoice.RKCloudMeetingMuteType;
import com.rongkecloud.multiVoice.RKCloudMeetingStateCallBack;
import com.rongkecloud.multiVoice.RKCloudMeetingUserBean;
import com.rongkecloud.sdkbase.RKCloud;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The one meeting the app is in: joins and leaves it through the meeting SDK, passes the SDK's
 * events on to the meeting screen, lists the attendees (the main lecturer first) in the screen's
 * video area, and keeps a float window while the screen is minimised.
 */
public class MeetingManager implements RKCloudMeetingStateCallBack {

    /**
     * Preference holding the account of the main lecturer of the current meeting.
     */
    public static final String KEY_MAIN_LECTURER = "MEETTING_MAIN_LECTURE_NUM";

    /**
     * Created lazily in getInstance under the class lock, and shared by all callers.
     */
    private static MeetingManager instance;

    /**
     * Replaced on every getInstance call with that caller's application context, which outlives
     * activities. It is used for preferences, system services and the float window.
     */
    private Context context;
    /**
     * Held weakly so a finished meeting screen is not kept alive. An empty reference means there
     * is nothing to draw, and showAttendees then returns at once.
     */
    private WeakReference<RelativeLayout> videoLayout = new WeakReference<>(null);
    private MeetingEventListener meetingEventListener;
    private String roomId;
    private String transmitUrl;
    private String inviteCode;
    private boolean managerUser;
    /**
     * Non-null only while the float window is on screen, which lets removeFloatWindow do nothing
     * when there is no window.
     */
    private View floatView;
    private WindowManager floatWindowManager;

    private MeetingManager() {
    }

    /**
     * The manager, working with the application context of the caller.
     */
    public static synchronized MeetingManager getInstance(Context context) {
        if (instance == null) {
            instance = new MeetingManager();
        }
        // Set on every call, not only the first.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setVideoLayout(RelativeLayout layout) {
        // Drawing at once fills a newly attached layout with the current attendees.
        videoLayout = new WeakReference<>(layout);
        showAttendees();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setTransmitUrl(String transmitUrl) {
        this.transmitUrl = transmitUrl;
    }

    public String getTransmitUrl() {
        return transmitUrl;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setManagerUser(boolean managerUser) {
        this.managerUser = managerUser;
    }

    public void setMeetingEventListener(MeetingEventListener listener) {
        meetingEventListener = listener;
    }

    /**
     * Joins the room, or takes up the room already joined (back from the float window); then
     * reports the user's own microphone and camera state so the screen shows it.
     */
    public void enterMeeting(String roomId, boolean managerUser) {
        this.roomId = roomId;
        this.managerUser = managerUser;
        // Removing the float window first covers coming back through its reopen intent.
        removeFloatWindow();
        RKCloudMeetingManager sdk = RKCloudMeeting.rkCloudMeetingManager;
        // Without the SDK, nothing is joined and no callback is set, but roomId and managerUser
        // are already stored.
        if (sdk == null) {
            return;
        }
        // Set before joining, so the callback is in place for any event the join raises.
        sdk.setStateCallBack(this);
        // The own states are reported only when joinMeeting returns true. A failed join still
        // redraws below.
        if (sdk.joinMeeting(roomId)) {
            for (RKCloudMeetingUserBean bean : sdk.getAttendees()) {
                // The own account is found by RKCloud.getUserName, and each match gives two calls
                // with the MeetingEventListener codes: 3 or 4 for the microphone, then 6 or 7 for
                // the camera. For example, microphone on and camera off yields 3, then 7.
                if (bean.getAttendeeAccount().equals(RKCloud.getUserName())) {
                    onMemberStateChanged(bean.getAttendeeAccount(), bean.audioState == RKCloudMeetingUserBean.STATE_ON ? 3 : 4);
                    onMemberStateChanged(bean.getAttendeeAccount(), bean.videoState == RKCloudMeetingUserBean.STATE_ON ? 6 : 7);
                }
            }
        }
        showAttendees();
    }

    /**
     * Leaves the meeting and forgets it, its main lecturer and the screen.
     */
    public void exitMeeting() {
        RKCloudMeetingManager sdk = RKCloudMeeting.rkCloudMeetingManager;
        if (sdk != null) {
            // The callback is removed before leaving, so the leave no longer calls into this
            // manager or into the listener about to be dropped.
            sdk.setStateCallBack(null);
            sdk.leaveMeeting();
        }
        removeFloatWindow();
        // Stored as "" rather than removed. Every reader here uses "" as its default, so both mean
        // there is no main lecturer.
        PreferenceUtil.put(context, KEY_MAIN_LECTURER, "");
        roomId = null;
        transmitUrl = null;
        inviteCode = null;
        managerUser = false;
        meetingEventListener = null;
        // The layout is dropped too, so showAttendees does nothing until setVideoLayout is called
        // again.
        videoLayout = new WeakReference<>(null);
    }

    /**
     * The attendees of the current meeting, the main lecturer first; empty outside a meeting.
     */
    public List<RKCloudMeetingUserBean> getAttendees() {
        RKCloudMeetingManager sdk = RKCloudMeeting.rkCloudMeetingManager;
        // Attendees are returned only for the room this manager holds. If the SDK is in another
        // room, or roomId was cleared, the list is empty.
        if (sdk == null || roomId == null || !roomId.equals(sdk.getRoomId())) {
            return Collections.emptyList();
        }
        // Copied so the reordering below does not touch the SDK's own list.
        List<RKCloudMeetingUserBean> attendees = new ArrayList<>(sdk.getAttendees());
        String mainLecturer = PreferenceUtil.getString(context, KEY_MAIN_LECTURER, "");
        for (int i = 0; i < attendees.size(); i++) {
            if (StringUtils3.isEqual(mainLecturer, attendees.get(i).getAttendeeAccount())) {
                // Moves the first match to the front and keeps the others in order: with [A, B, C]
                // and C as main lecturer, the result is [C, A, B]. break stops at once, since the
                // indices have shifted.
                attendees.add(0, attendees.remove(i));
                break;
            }
        }
        return attendees;
    }

    public void mute(String meetingId, boolean mute, RKCloudMeetingMuteType type, String account) {
        if (RKCloudMeeting.rkCloudMeetingManager != null) {
            RKCloudMeeting.rkCloudMeetingManager.mute(meetingId, mute, type, account);
        }
    }

    /**
     * Makes the attendee the main lecturer of the meeting, or no longer.
     */
    public void setMainLecturer(String meetingId, String account, boolean mainLecturer) {
        // Applies only to the current room. A call for any other id is ignored.
        if (!StringUtils3.isEqual(meetingId, roomId)) {
            return;
        }
        // Clearing writes "" whatever account is passed, because only one main lecturer is stored.
        PreferenceUtil.put(context, KEY_MAIN_LECTURER, mainLecturer ? account : "");
        showAttendees();
    }

    /**
     * Puts the attendee out of the meeting; with bar, the attendee may not come back.
     */
    public void kickOut(String meetingId, String account, boolean bar) {
        if (RKCloudMeeting.rkCloudMeetingManager != null) {
            RKCloudMeeting.rkCloudMeetingManager.kickOut(meetingId, account, bar);
        }
        // Redrawn at once with whatever the SDK lists at this point.
        showAttendees();
    }

    public void enableHandsFree() {
        setSpeakerphoneOn(true);
    }

    public void disableHandsFree() {
        setSpeakerphoneOn(false);
    }

    private void setSpeakerphoneOn(boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Shows a small window over other apps while the meeting goes on; tapping it opens the meeting
     * screen again with the intent that opened it.
     */
    public void showFloatWindow(Activity activity) {
        removeFloatWindow();
        // The opening intent is copied so a tap reopens the screen with the same room extras.
        // NEW_TASK is added because it is started from the application context, not from an
        // activity.
        final Intent reopen = new Intent(activity.getIntent());
        reopen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TextView view = new TextView(context);
        view.setText(R.string.meeting_float_window);
        view.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_80000000));
        // 12 dp converted to pixels, so on a density 3.0 screen the padding is 36 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(v -> {
            removeFloatWindow();
            context.startActivity(reopen);
        });
        // TYPE_APPLICATION_OVERLAY is used from Android O on and TYPE_PHONE before it. Either type
        // needs the permission FloatWindowHelper checks, and FLAG_NOT_FOCUSABLE leaves key input
        // to the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        floatWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatWindowManager.addView(view, params);
        floatView = view;
        // While minimised there is no screen to draw on, so showAttendees returns at once until
        // setVideoLayout is called again.
        videoLayout = new WeakReference<>(null);
    }

    private void removeFloatWindow() {
        // Does nothing when no window is shown, so every caller can call it without checking
        // first.
        if (floatView != null) {
            floatWindowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Fills the video area with one line per attendee; there is no video to show.
     */
    private void showAttendees() {
        RelativeLayout layout = videoLayout.get();
        if (layout == null) {
            return;
        }
        // Cleared on each redraw, so the area holds only the newest list.
        layout.removeAllViews();
        LinearLayout list = new LinearLayout(layout.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Read once for the whole loop. getAttendees reads it too, so the lecturer's line comes
        // first.
        String mainLecturer = PreferenceUtil.getString(context, KEY_MAIN_LECTURER, "");
        for (RKCloudMeetingUserBean bean : getAttendees()) {
            StringBuilder text = new StringBuilder(bean.getAttendeeAccount());
            if (StringUtils3.isEqual(mainLecturer, bean.getAttendeeAccount())) {
                text.append(layout.getContext().getString(R.string.meeting_main_lecturer_mark));
            }
            // Marks are appended in the order lecturer, microphone off, camera off. An attendee
            // with the microphone on and the camera off gets only the video-off mark after the
            // account name.
            if (bean.audioState != RKCloudMeetingUserBean.STATE_ON) {
                text.append(layout.getContext().getString(R.string.meeting_audio_off_mark));
            }
            if (bean.videoState != RKCloudMeetingUserBean.STATE_ON) {
                text.append(layout.getContext().getString(R.string.meeting_video_off_mark));
            }
            TextView item = new TextView(layout.getContext());
            item.setText(text);
            item.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.color_FFFFFF));
            list.addView(item);
        }
        layout.addView(list);
    }

    @Override
    public void onMemberStateChanged(String account, int state) {
        // Redraws first, then passes the event on. With no listener set, only the redraw happens.
        showAttendees();
        if (meetingEventListener != null) {
            meetingEventListener.onMemberStateChanged(account, state);
        }
    }

    @Override
    public void onMeetingError(int meetingState, int errCode) {
        if (meetingEventListener != null) {
            meetingEventListener.onMeetingError(meetingState, errCode);
        }
    }
}
