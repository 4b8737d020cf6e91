/*
 * Checks AudioRecordActivity's result handling: a recorded clip uploaded to the upload host comes
 * back as an Attachment with RESULT_OK, and cancel returns RESULT_CANCELED. While recording or
 * uploading, back presses and taps on the container must not close the screen.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("upload.example");
        Backend.reset();
    }

    /**
     * Clicks every button in the first child of rl_fragment whose text equals the label; every
     * child there is cast to Button, and a label with no match clicks nothing.
     */
    private void tap(Activity activity, String text) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rl_fragment)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void aFinishedUploadReturnsTheAttachmentAndNothingClosesTheScreenMeanwhile() {
        Backend.reply("upload.example/apis/upload/attachment", "{\"result\":1,\"objectId\":\"v1\"}");
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        tap(activity, "录音");
        // Back and a tap on the container while recording must both leave the screen open.
        activity.onBackPressed();
        activity.findViewById(R.id.rl_container).performClick();
        assertFalse(activity.isFinishing());
        tap(activity, "完成");
        tap(activity, "上传");
        // The uploading label is shown and back is ignored until the upload reply closes the
        // screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvUploading).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Attachment attachment = shadowOf(activity).getResultIntent().getParcelableExtra("attachment");
        // The reply's objectId v1 is expected as the voice attachment's objectId2.
        assertEquals("v1", attachment.getAtt_voice().getObjectId2());
    }

    @Test
    public void cancelReturnsCanceled() {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        // Cancel finishes the screen at once, with no upload.
        tap(activity, "取消");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
