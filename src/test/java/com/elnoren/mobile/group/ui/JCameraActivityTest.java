/*
 * Covers the two start-up paths of JCameraActivity under Robolectric. With storage, audio and
 * camera permissions granted, its first button takes a photo, and the activity finishes with
 * RESULT_OK and a JCameraResult holding a non-empty .jpg file. With no permissions granted, a
 * dialog is showing as soon as setup completes.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JCameraActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aGrantedCameraSavesAPhotoAsJpegAndReturnsIt() {
        // All three permissions are granted before the activity is built; the denied test grants
        // none.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        JCameraActivity activity = Robolectric.buildActivity(JCameraActivity.class).setup().get();
        LinearLayout camera = activity.findViewById(R.id.jcameraview);
        assertEquals("拍照", ((Button) camera.getChildAt(0)).getText().toString());
        // The click finishes the activity synchronously, so the assertions below run without any
        // wait.
        camera.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result travels as a parcelable under "data". Its first image URI is turned into a
        // File to check the extension and that the file has content.
        JCameraResult result = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals(JCameraActivity.MODE_IMAGE, result.getOptMode());
        File photo = new File(result.getImageUris().get(0).getPath());
        assertTrue(photo.getName().endsWith(".jpg") && photo.length() > 0);
    }

    @Test
    public void aDeniedCameraAsksToOpenTheSettings() {
        // No permissions are granted, so the latest dialog must be the one this activity opened.
        Robolectric.buildActivity(JCameraActivity.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
