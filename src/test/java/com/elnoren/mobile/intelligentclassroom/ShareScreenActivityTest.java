/*
 * Tests ShareScreenActivity, which is started with RTSP URL and IP extras and asks the teacher
 * host's /screen/verify whether sharing is still on. With status 1 no dialog appears and the back
 * key is consumed. After the reply changes to status 0, a pause and resume bring up a dialog
 * saying the share has ended. The activity finishes only when that dialog's OK button is tapped.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Camera permission is granted in advance, so no permission prompt appears during the
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Backend.start("teacher-pc.example");
        Backend.reset();
    }

    @Test
    public void aSharingTeacherKeepsTheScreenAndAnEndedShareOffersOnlyClosing() throws Exception {
        Backend.reply("teacher-pc.example/screen/verify", "{\"status\":1}");
        Intent intent = new Intent(app, ShareScreenActivity.class)
                .putExtra(ShareScreenActivity.RTSP_URL_EXTRA, "rtsp://teacher-pc.example/screen")
                .putExtra(ShareScreenActivity.RTSP_IP_EXTRA, "teacher-pc.example");
        ActivityController<ShareScreenActivity> controller = Robolectric.buildActivity(ShareScreenActivity.class, intent).setup();
        ShareScreenActivity activity = controller.get();
        // Wait for the single verify call, then sleep and idle the main looper so any reaction
        // posted to the main thread has run before asserting there is no dialog.
        Wait.until(() -> Backend.requests("/screen/verify").size() == 1);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // onKeyDown returning true means the activity handled back itself instead of letting it
        // close the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        Backend.reply("teacher-pc.example/screen/verify", "{\"status\":0}");
        // Pausing and resuming makes the activity verify again, and this time it gets status 0.
        controller.pause().resume();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("老师已结束屏幕共享", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        // The dialog alone does not close the screen.
        assertFalse(activity.isFinishing());
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        assertTrue(activity.isFinishing());
    }
}
