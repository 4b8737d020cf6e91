package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.web.WebPageLauncher;
import com.elnoren.study.account.AccountManager;

/**
 * Intents of the meeting screens: opening a room, sharing its link, writing a note on it.
 */
public class MeetingIntentFactory {

    /**
     * Opens the meeting room as the signed-in user, who joins as an attendee.
     *
     * @param id          the room id
     * @param incode      the invite code shown in the room
     * @param transmitUrl the room's link, for sharing and notes
     */
    public static Intent createMeetingIntent(Context context, String id, String incode, String transmitUrl) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("meetingRoomId", id);
        intent.putExtra("meetingUid", uid);
        // The meeting cloud account's password is the uid too (see MeetingActivity.onNewIntent).
        intent.putExtra("meetingPwd", uid);
        intent.putExtra("mInviteCode", incode);
        intent.putExtra("transmitUrl", transmitUrl);
        intent.putExtra("isManagerUser", false);
        return intent;
    }

    /**
     * Lets the user pick an app to send the room's link with.
     */
    public static void shareMeeting(Context context, String transmitUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.meeting_share_subject));
        send.putExtra(Intent.EXTRA_TEXT, transmitUrl);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.meeting_share_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Opens the room's page in the web viewer to write a note on it; the app's own note editor is
     * not in the build.
     */
    public static void openWriteNote(Context context, String roomId, String transmitUrl) {
        WebPageLauncher.open(context, context.getString(R.string.meeting_note_title, roomId == null ? "" : roomId), transmitUrl);
    }
}
