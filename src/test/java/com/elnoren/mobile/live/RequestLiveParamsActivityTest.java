/*
 * Drives the screen that fetches live-lesson parameters for a stream name and vdoid, then checks
 * which player screen it launches. Each test stubs the params endpoint on the fake backend and
 * opens the activity through open(), which returns only once the activity is finishing. The tests
 * then inspect the next started activity: the isYunShi flag in the reply chooses between
 * LiveActivity and RkLivePlayActivity, and with no stubbed reply nothing is started.
 */
package com.elnoren.mobile.live;

import android.content.Intent;

import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestLiveParamsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("lessons.example");
        Backend.reset();
    }

    /**
     * The stream name holds a space so the query check can see it form-encoded as "s+1". Waiting
     * on isFinishing makes sure the request and the launch have both happened before any assertion
     * runs.
     */
    private RequestLiveParamsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestLiveParamsActivity.class);
        intent.putExtra(RequestLiveParamsActivity.EXTRA_STREAM_NAME, "s 1");
        intent.putExtra(RequestLiveParamsActivity.EXTRA_VDOID, "v1");
        RequestLiveParamsActivity activity = Robolectric.buildActivity(RequestLiveParamsActivity.class, intent).setup().get();
        Wait.until(activity::isFinishing);
        return activity;
    }

    /**
     * The params object sits as an escaped JSON string inside the description field, so the screen
     * has to parse JSON twice; for example, reply(1) gives a description whose inner isYunShi is
     * 1.
     */
    private static String reply(int isYunShi) {
        String params = "{\\\"streamName\\\":\\\"s 1\\\",\\\"vdoid\\\":\\\"v1\\\",\\\"liveTitle\\\":\\\"数学\\\",\\\"isYunShi\\\":" + isYunShi + "}";
        return "{\"description\":\"" + params + "\"}";
    }

    @Test
    public void requestsTheParamsAndOpensTheLiveScreen() {
        Backend.reply("lessons.example/api/live/params", reply(0));
        RequestLiveParamsActivity activity = open();

        Backend.Request request = Backend.requests("/api/live/params").get(0);
        assertEquals("/api/live/params", request.path);
        // The full query is passed as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(request.query, request.query.contains("streamName=s+1") && request.query.contains("vdoid=v1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.live.LiveActivity", started.getComponent().getClassName());
        // The vdoid from the intent extra has to survive into the parcelable handed to the player
        // screen.
        LiveParams params = started.getParcelableExtra("liveParams");
        assertEquals("v1", params.getVdoid());
    }

    @Test
    public void aYunShiLiveOpensTheRkLiveScreen() {
        Backend.reply("lessons.example/api/live/params", reply(1));
        RequestLiveParamsActivity activity = open();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.rklive.RkLivePlayActivity", started.getComponent().getClassName());
        assertEquals("数学", started.getStringExtra("title"));
    }

    @Test
    public void noParamsOpensNothing() {
        // No reply is registered here, but open() still needs the screen to finish, so failing to
        // get params must end the screen rather than leave it waiting.
        RequestLiveParamsActivity activity = open();
        assertEquals(Collections.emptyList(), Wait.started());
    }
}
