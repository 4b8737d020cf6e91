/*
 * Drives the meeting screen end to end through MeetingManager, a per-application singleton whose
 * room id and attendee list the tests read after each action. Intents come from
 * MeetingIntentFactory with a room id, an invite code and a room URL. open() builds the activity
 * and waits until an attendee has joined. tearDown exits the meeting so the singleton starts empty
 * for the next test. The tests cover leaving by confirmed back press or by the drop button,
 * toggling microphone and camera, minimising into an overlay window, a denied permission, sharing,
 * notes, and the manager screen's per-attendee dialog.
 */
package com.elnoren.mobile.meeting;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The logged-in uid 1001 is the attendee identity that the tests look for in the room
        // views.
        app.getSharedPreferences("account", 0).edit().putString("account", "{\"uid\":\"1001\",\"name\":\"张三\"}").commit();
        AppInitializer.getInstance().init(app);
        AccountManager.getInstance().init();
        // All three permissions are granted by default; the denied-permission test revokes one of
        // them to reach the refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // MeetingManager outlives each activity, so without this a room joined in one test would
        // leave its attendee in the next.
        MeetingManager.getInstance(app).exitMeeting();
    }

    private MeetingActivity open(Intent intent) {
        MeetingActivity activity = Robolectric.buildActivity(MeetingActivity.class, intent).setup().get();
        // Joining is asynchronous; a non-empty attendee list means the local user is in the room.
        Wait.until(() -> !MeetingManager.getInstance(app).getAttendees().isEmpty());
        return activity;
    }

    /**
     * Flattens a view tree into text: a TextView (including a Button) gives its own text, a
     * ViewGroup gives each child's text followed by a newline, and any other view gives an empty
     * string. For example, a layout holding TextViews "a" and "b" yields "a\nb\n".
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }

    private static String text(MeetingActivity activity, int id) {
        return textOf(activity.findViewById(id));
    }

    @Test
    public void theDeepLinkIntentJoinsTheRoomAndConfirmedBackLeavesIt() {
        Intent intent = MeetingIntentFactory.createMeetingIntent(app, "r-100", "886622", "https://meeting.example/r-100");
        assertEquals(MeetingActivity.class.getName(), intent.getComponent().getClassName());
        MeetingActivity activity = open(intent);

        // With no other attendees, the first entry is the logged-in user 1001.
        assertEquals("1001", MeetingManager.getInstance(app).getAttendees().get(0).getAttendeeAccount());
        assertEquals("r-100", MeetingManager.getInstance(app).getRoomId());
        assertTrue(text(activity, R.id.remote_video_layout).contains("1001"));
        assertEquals("886622", text(activity, R.id.tv_meeting_invite_code));
        // Without the isManagerUser extra the manage button stays hidden; the last test sets that
        // extra to reach it.
        assertEquals(View.GONE, activity.findViewById(R.id.meeting_user_manage).getVisibility());

        // Back does not leave at once; it asks for confirmation first, and only the ok button
        // exits the room.
        activity.onBackPressed();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains("真的要退出会议吗"));
        Wait.tap(dialog.findViewById(R.id.tv_dialog_ok));
        assertTrue(activity.isFinishing());
        assertTrue(MeetingManager.getInstance(app).getAttendees().isEmpty());
    }

    @Test
    public void theMicrophoneAndCameraButtonsSwitchTheUserInTheRoom() {
        MeetingActivity activity = open(MeetingIntentFactory.createMeetingIntent(app, "r-101", "1", "https://meeting.example/r-101"));

        // Each tap toggles the state, and the button label names the action now available. Muting
        // therefore shows the unmute text, while the user's tile in the video layout shows a
        // microphone-off marker.
        Wait.tap(activity.findViewById(R.id.switch_audio_state));
        assertEquals("取消静音", text(activity, R.id.meeting_voice_mute));
        assertTrue(text(activity, R.id.remote_video_layout).contains("麦克风已关"));
        Wait.tap(activity.findViewById(R.id.switch_camera_state));
        assertEquals("开启摄像头", text(activity, R.id.meeting_video_mute));
        assertTrue(text(activity, R.id.remote_video_layout).contains("摄像头已关"));
        // A second tap on the audio button restores the original label and removes the marker,
        // while the camera stays off.
        Wait.tap(activity.findViewById(R.id.switch_audio_state));
        assertEquals("静音", text(activity, R.id.meeting_voice_mute));
        assertFalse(text(activity, R.id.remote_video_layout).contains("麦克风已关"));

        // The drop button leaves without any confirmation dialog and empties the attendee list.
        Wait.tap(activity.findViewById(R.id.switch_meeting_drop));
        assertTrue(activity.isFinishing());
        assertTrue(MeetingManager.getInstance(app).getAttendees().isEmpty());
    }

    @Test
    public void minimisingKeepsTheMeetingInAFloatWindowThatLeadsBack() {
        Intent intent = MeetingIntentFactory.createMeetingIntent(app, "r-106", "1", "https://meeting.example/r-106");
        MeetingActivity activity = open(intent);
        // Without overlay permission, minimising shows a dialog whose ok opens the system overlay
        // settings, and the meeting screen stays open.
        ShadowSettings.setCanDrawOverlays(false);
        Wait.tap(activity.findViewById(R.id.iv_meeeting_min_size));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        Wait.tap(dialog.findViewById(R.id.tv_dialog_ok));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // With the permission, minimising finishes the activity but keeps the room and its single
        // attendee in MeetingManager.
        ShadowSettings.setCanDrawOverlays(true);
        Wait.tap(activity.findViewById(R.id.iv_meeeting_min_size));
        assertTrue(activity.isFinishing());
        assertEquals("r-106", MeetingManager.getInstance(app).getRoomId());
        assertEquals(1, MeetingManager.getInstance(app).getAttendees().size());
        // The float window is added straight through the window manager, so the most recently
        // added view is taken as the window.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View floatWindow = windowManager.getViews().get(windowManager.getViews().size() - 1);
        assertEquals(app.getString(R.string.meeting_float_window), textOf(floatWindow));
        // Clicking the float window starts MeetingActivity again with the room id under
        // "meetingRoomId", leading back to the same room.
        floatWindow.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("r-106", back.getStringExtra("meetingRoomId"));
    }

    @Test
    public void aDeniedPermissionClosesTheScreenWithoutJoining() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The activity is built directly because open() would wait for an attendee that never
        // joins when audio permission is denied.
        MeetingActivity activity = Robolectric.buildActivity(MeetingActivity.class,
                MeetingIntentFactory.createMeetingIntent(app, "r-102", "1", "https://meeting.example/r-102")).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.public_permission_record_audio), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), MeetingManager.getInstance(app).getAttendees());
    }

    @Test
    public void shareSendsTheRoomLinkThroughAChooser() {
        MeetingActivity activity = open(MeetingIntentFactory.createMeetingIntent(app, "r-103", "1", "https://meeting.example/r-103"));
        Wait.tap(activity.findViewById(R.id.meeting_share));

        // Sharing wraps an ACTION_SEND intent in a chooser, with the room URL as its text.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://meeting.example/r-103", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void writeNoteOpensTheRoomPageInTheWebViewer() {
        MeetingActivity activity = open(MeetingIntentFactory.createMeetingIntent(app, "r-104", "1", "https://meeting.example/r-104"));
        Wait.tap(activity.findViewById(R.id.meeting_write_note));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
        WebViewerParams params = intent.getParcelableExtra("webViewerParams");
        assertEquals("https://meeting.example/r-104", params.getUrl());
        // The note title is built from the room id.
        assertEquals("会议 r-104 的笔记", params.getTitle());
    }

    @Test
    public void aManagerMutesPromotesAndRemovesAnAttendeeFromTheManageScreen() {
        Intent intent = MeetingIntentFactory.createMeetingIntent(app, "r-105", "778899", "https://meeting.example/r-105")
                .putExtra("isManagerUser", true);
        MeetingActivity meeting = open(intent);
        // This call comes before the tap so that the later Wait.started() check lists only the
        // manage screen.
        Wait.started();
        Wait.tap(meeting.findViewById(R.id.meeting_user_manage));
        assertEquals(Collections.singletonList(MeetingManageActivity.class.getName()), Wait.started());

        // The manage screen is built with no intent, so the invite code and the member list it
        // shows come from the shared MeetingManager.
        MeetingManageActivity manage = Robolectric.buildActivity(MeetingManageActivity.class).setup().get();
        ListView members = manage.findViewById(R.id.lv_meeting_members);
        assertEquals("邀请码：778899", textOf(manage.findViewById(R.id.tv_meeting_manage_invite_code)));
        assertEquals(1, members.getAdapter().getCount());

        // A null view is enough to trigger the item click; position 0 is the only attendee, the
        // local user.
        members.performItemClick(null, 0, 0);
        MeetingManagerDialog dialog = (MeetingManagerDialog) ShadowDialog.getLatestDialog();
        assertEquals("关闭麦克风", textOf(dialog.audioButton));
        Wait.tap(dialog.audioButton);
        assertFalse(dialog.isShowing());
        // Muting from the manager dialog also changes the meeting screen's own mute button, so
        // both views share one audio state.
        assertEquals("取消静音", text(meeting, R.id.meeting_voice_mute));

        members.performItemClick(null, 0, 0);
        dialog = (MeetingManagerDialog) ShadowDialog.getLatestDialog();
        assertEquals("打开麦克风", textOf(dialog.audioButton));
        // Promoting marks the member row with a lecturer suffix after the uid, and reopening the
        // dialog then offers to cancel the promotion.
        Wait.tap(dialog.mainLecturerButton);
        assertTrue(textOf(members.getAdapter().getView(0, null, members)).contains("1001（主讲）"));

        members.performItemClick(null, 0, 0);
        dialog = (MeetingManagerDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消主讲", textOf(dialog.mainLecturerButton));
        // Kicking out the local user toasts the kicked message and finishes the meeting screen.
        // The member list empties asynchronously, after which the empty view is shown.
        Wait.tap(dialog.kickOutButton);
        assertEquals("已被管理员踢出会议，暂时无法进入会议，请稍后再试。", ShadowToast.getTextOfLatestToast());
        assertTrue(meeting.isFinishing());
        Wait.until(() -> members.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_meeting_manage_empty).getVisibility());
    }
}
