/*
 * Tests RecorderActivity's press-and-hold recording. A plain click does not finish the screen; a
 * long press starts the recording and its timer, and lifting the finger returns RESULT_OK with an
 * UploadRecorderInfo in the "args" bundle. The main looper is advanced by hand so that the timer
 * text and the returned length can be checked.
 */
package com.elnoren.mobile.graphicwork;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Test
    public void releasingALongPressReturnsTheRecordingWithItsSeconds() {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        View start = activity.findViewById(R.id.btnStartSpeech);
        // A short click alone must not record or close the screen.
        start.performClick();
        assertFalse(activity.isFinishing());

        start.performLongClick();
        // the ring's animation threads post without end; the timer is what is checked here
        ((HeartBeatShapeView1) activity.findViewById(R.id.myHeartBeatShapeView)).stop();
        // 3100 ms rather than 3000 gives the timer's third second room to fire; 3100 ms is shown
        // as 3 whole seconds, "00:03".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.time_count)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP on the start button is the release that ends the recording; the coordinates
        // do not matter.
        start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle args = shadowOf(activity).getResultIntent().getBundleExtra("args");
        UploadRecorderInfo info = (UploadRecorderInfo) args.getSerializable("recorder");
        // The returned length is in whole seconds and matches the 3 shown on the timer.
        assertEquals(3, info.getAudioLegth());
        // The file goes under an audio_temp folder, named with digits only and ending in .mp3.
        assertTrue(info.getAudioPath(), info.getAudioPath().matches(".*/audio_temp/\\d+\\.mp3"));
        assertEquals(new java.io.File(info.getAudioPath()).getName(), info.getAudioName());
    }
}
