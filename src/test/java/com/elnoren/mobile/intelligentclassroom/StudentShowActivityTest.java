/*
 * Tests StudentShowActivity, which on setup starts an activity for a result; consent answers that
 * request with a chosen result code. With overlays allowed, RESULT_OK finishes the activity and
 * leaves ScreenPushManager pushing, while RESULT_CANCELED finishes without pushing.
 * StudentShowFinishActivity then shows a dialog: cancel closes it and keeps the push, OK stops the
 * push. ScreenPushManager.getInstance(app) is read from the test, so its push state is shared with
 * the activities.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentShowActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Takes the pending start-for-result request and delivers the given result code with an empty
     * Intent, as the consent screen's answer.
     */
    private StudentShowActivity consent(int result) {
        StudentShowActivity activity = Robolectric.buildActivity(StudentShowActivity.class).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, result, new Intent());
        return activity;
    }

    @Test
    public void consentWithOverlayStartsThePushAndTheFinishDialogEndsIt() {
        // Overlay drawing is allowed before consent is given.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(consent(Activity.RESULT_OK).isFinishing());
        assertTrue(ScreenPushManager.getInstance(app).isPushing());

        // Cancel in the finish dialog closes that screen but leaves the push running.
        StudentShowFinishActivity keep = Robolectric.buildActivity(StudentShowFinishActivity.class).setup().get();
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel));
        assertTrue(keep.isFinishing());
        assertTrue(ScreenPushManager.getInstance(app).isPushing());

        // A second finish screen is opened only so its OK button can stop the push.
        Robolectric.buildActivity(StudentShowFinishActivity.class).setup();
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        assertFalse(ScreenPushManager.getInstance(app).isPushing());
    }

    @Test
    public void refusedConsentClosesWithoutPushing() {
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(consent(Activity.RESULT_CANCELED).isFinishing());
        assertFalse(ScreenPushManager.getInstance(app).isPushing());
    }
}
