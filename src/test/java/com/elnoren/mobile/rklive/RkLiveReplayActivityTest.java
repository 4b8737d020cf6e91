/*
 * Robolectric tests for the replay screen, all built through open(). open() points the stub
 * backend at lessons.example and stores a signed-in account in shared preferences. It also grants
 * the camera permission and passes LiveParams whose downUrl m3u8 becomes the player's source. The
 * controller is kept in a field so tearDown can run it through pause, stop and destroy and then
 * release the LiveManager singleton, so the shared player never carries over into the next test.
 * openPlaying waits for playback to start before a test drives network changes or seek gestures.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RkLiveReplayActivityTest {

    /**
     * Set by open(); it stays null when a test fails before the activity is built, which is why
     * tearDown checks it.
     */
    private ActivityController<RkLiveReplayActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is destroyed before the singleton is released. The release on the next
            // line runs even when no activity was built.
            controller.pause().stop().destroy();
        }
        LiveManager.getInstance().release();
    }

    @Test
    public void replaysTheRecordAndReportsTheViewer() throws Exception {
        open();

        // The source must be the m3u8Url nested in downUrl, not the viewerUrl.
        assertEquals("https://lessons.example/r/s1.m3u8", LiveManager.getInstance().getPlayer().getDataSource());
        // The chat page is the first child of chat_container.
        WebView chat = (WebView) ((ViewGroup) controller.get().findViewById(R.id.chat_container)).getChildAt(0);
        // The first heartbeat arrives without advancing the main looper, and its form carries the
        // stream name s1 from LiveParams.
        Wait.until(() -> !Backend.requests("/api/live/heartbeat").isEmpty());
        assertEquals("s1", Backend.requests("/api/live/heartbeat").get(0).form.get("streamName"));
        // Two seconds of main-looper time let the playback position reach the chat page as a
        // javascript: URL that calls onPlaybackTurnseqCallback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(chat).getLastLoadedUrl().startsWith("javascript:onPlaybackTurnseqCallback('"));
        // Each poll moves the looper on one more second until a second heartbeat is recorded. This
        // shows the heartbeat repeats on main-looper time.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Backend.requests("/api/live/heartbeat").size() >= 2;
        });
    }

    /**
     * Order matters: the backend is reset before the heartbeat reply is stubbed, and the account
     * preference is committed synchronously so it is in place when AccountManager.init runs.
     */
    private RkLiveReplayActivity open() throws Exception {
        Backend.start("lessons.example");
        Backend.reset();
        Backend.reply("lessons.example/api/live/heartbeat", "{\"result\":1}");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The JSON supplies the stream name s1 that heartbeats send and the m3u8Url later checked
        // as the data source.
        LiveParams params = JsonHelper.getInstance().fromJson("{\"streamName\":\"s1\",\"vdoid\":\"v1\",\"courseId\":\"c9\","
                + "\"viewerUrl\":\"https://lessons.example/live/view?id=s1\",\"downUrl\":{\"m3u8Url\":\"https://lessons.example/r/s1.m3u8\"}}",
                LiveParams.class);
        Intent intent = new Intent(app, RkLiveReplayActivity.class).putExtra("live_params", params).putExtra("title", "数学");
        // Robolectric's setup() runs create, start, resume and makes the activity visible, so the
        // screen is fully shown when open() returns.
        controller = Robolectric.buildActivity(RkLiveReplayActivity.class, intent).setup();
        return controller.get();
    }

    private RkLiveReplayActivity openPlaying() throws Exception {
        RkLiveReplayActivity activity = open();
        // Polls until the player reports it is playing, since the connectivity and seek tests
        // start from a playing state.
        Wait.until(() -> LiveManager.getInstance().getPlayer().isPlaying());
        return activity;
    }

    @Test
    public void mobileDataPausesAndAsksButWifiPlaysOn() throws Exception {
        RkLiveReplayActivity activity = openPlaying();
        View toast = activity.findViewById(R.id.toast_layout);

        // On Wi-Fi, playback keeps running and the toast stays hidden. connect is the helper
        // shared with RkLivePlayActivityTest.
        RkLivePlayActivityTest.connect(android.net.ConnectivityManager.TYPE_WIFI);
        assertTrue(LiveManager.getInstance().getPlayer().isPlaying());
        assertEquals(View.GONE, toast.getVisibility());

        // Switching to mobile data pauses the player and shows the toast with the cc_is_wifi
        // message.
        RkLivePlayActivityTest.connect(android.net.ConnectivityManager.TYPE_MOBILE);
        assertFalse(LiveManager.getInstance().getPlayer().isPlaying());
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(activity.getString(R.string.cc_is_wifi), ((TextView) toast.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aSeekStepMovesHalfAMinuteForHalfTheGesture() throws Exception {
        RkLiveReplayActivity activity = openPlaying();
        // A delta of 0.5 must reach at least 30000 ms. From a start near zero that is half a
        // minute for half the gesture.
        activity.onSeekDelta(0.5f);
        assertTrue(LiveManager.getInstance().getPlayer().getCurrentPosition() >= 30000);
    }
}
