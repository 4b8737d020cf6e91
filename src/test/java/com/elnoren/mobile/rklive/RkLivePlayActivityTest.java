/*
 * Opens RkLivePlayActivity the way RequestLiveParamsActivity starts it, after fetching the params
 * of stream s1. It checks playback, the status and heartbeat calls, the end-of-live toast, the
 * listeners left with LiveManager and the reaction to network changes. Replies are set per
 * endpoint before each screen opens and swapped mid-test to move the live to another status.
 * Meanwhile the main looper is idled a second at a time so the screen's timed polls run. tearDown
 * destroys the last screen kept in controller and releases the shared LiveManager.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.live.RequestLiveParamsActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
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
public class RkLivePlayActivityTest {

    /**
     * The rtmpPullUrl in the params reply, which the player must end up playing.
     */
    private static final String PULL_URL = "rtmp://pull.lessons.example/live/s1";

    private ActivityController<RkLivePlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start("lessons.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}")
                .putString("token", "t-1")
                .commit();
        // init reads the account just written, whose uid 1001 the heartbeat form must carry.
        AccountManager.getInstance().init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LiveManager.getInstance().release();
    }

    /** The live params the backend gives, as the description of its reply; the host is puid 2002. */
    private static String paramsReply() {
        // Each \\\" in the source becomes \" in the text, so the params sit as an escaped JSON
        // string inside the description field and must be parsed a second time.
        String params = "{\\\"streamName\\\":\\\"s1\\\",\\\"vdoid\\\":\\\"v1\\\",\\\"liveTitle\\\":\\\"数学\\\",\\\"isYunShi\\\":1,"
                + "\\\"viewerUrl\\\":\\\"https://lessons.example/live/view?id=s1\\\",\\\"puid\\\":2002,\\\"courseId\\\":\\\"c9\\\","
                + "\\\"pullUrl\\\":{\\\"rtmpPullUrl\\\":\\\"" + PULL_URL + "\\\"}}";
        return "{\"description\":\"" + params + "\"}";
    }

    /** Asks for the params of stream s1 and opens the screen RequestLiveParamsActivity starts. */
    private RkLivePlayActivity openFromRequest() {
        Backend.reply("lessons.example/api/live/params", paramsReply());
        Intent request = new Intent(RuntimeEnvironment.getApplication(), RequestLiveParamsActivity.class)
                .putExtra(RequestLiveParamsActivity.EXTRA_STREAM_NAME, "s1")
                .putExtra(RequestLiveParamsActivity.EXTRA_VDOID, "v1");
        // The request screen must fetch the params and finish. The intent it started is then
        // replayed into a new RkLivePlayActivity, kept in controller for tearDown.
        RequestLiveParamsActivity requestActivity = Robolectric.buildActivity(RequestLiveParamsActivity.class, request).setup().get();
        Wait.until(requestActivity::isFinishing);
        Intent started = shadowOf(requestActivity).getNextStartedActivity();
        assertEquals(RkLivePlayActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(RkLivePlayActivity.class, started).setup();
        return controller.get();
    }

    /** Lets a second pass on the device's clock, for the screen's 10 s polls; always true. */
    private static boolean passSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    @Test
    public void aYunShiLivePlaysItsStreamAndReportsTheViewer() {
        // Status 1 keeps the live on.
        Backend.reply("lessons.example/api/live/status", "{\"status\":1}");
        Backend.reply("lessons.example/api/live/heartbeat", "{\"result\":1}");
        RkLivePlayActivity activity = openFromRequest();

        // Both requests must have gone out at least once before the player is checked;
        // getDataSource shows the stream taken from the params.
        Wait.until(() -> !Backend.requests("/api/live/status").isEmpty() && !Backend.requests("/api/live/heartbeat").isEmpty());
        Wait.until(() -> LiveManager.getInstance().getPlayer().isPlaying());
        assertEquals(PULL_URL, LiveManager.getInstance().getPlayer().getDataSource());
        assertEquals("数学", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The loading indicator is hidden once playback runs.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        Backend.Request status = Backend.requests("/api/live/status").get(0);
        assertTrue(status.query, status.query.contains("streamName=s1") && status.query.contains("vdoid=v1"));
        Backend.Request heartbeat = Backend.requests("/api/live/heartbeat").get(0);
        assertEquals("POST", heartbeat.method);
        // The heartbeat is a POST form joining the account's uid with stream, vdoid and the
        // courseId c9 from the params.
        assertEquals("1001", heartbeat.form.get("uid"));
        assertEquals("s1", heartbeat.form.get("streamName"));
        assertEquals("v1", heartbeat.form.get("vdoid"));
        assertEquals("c9", heartbeat.form.get("courseId"));

        // both go on every 10 s while the live is on
        Wait.until(() -> passSecond() && Backend.requests("/api/live/status").size() >= 2
                && Backend.requests("/api/live/heartbeat").size() >= 2);
        // Still playing after the repeated polls answered with status 1.
        assertTrue(LiveManager.getInstance().getPlayer().isPlaying());
    }

    @Test
    public void aFinishedLiveStopsThePlayerAndSaysSo() throws InterruptedException {
        Backend.reply("lessons.example/api/live/status", "{\"status\":1}");
        RkLivePlayActivity activity = openFromRequest();
        Wait.until(() -> LiveManager.getInstance().getPlayer().isPlaying());

        // Status 4 ends the live. The next poll must show the toast with a 关闭 action and stop both
        // the manager and its player.
        Backend.reply("lessons.example/api/live/status", "{\"status\":4}");
        View toast = activity.findViewById(R.id.toast_layout);
        Wait.until(() -> passSecond() && toast.getVisibility() == View.VISIBLE);
        assertEquals("直播已结束", ((TextView) toast.findViewById(R.id.content)).getText().toString());
        assertEquals("关闭", ((TextView) toast.findViewById(R.id.operate)).getText().toString());
        assertFalse(LiveManager.getInstance().isPlaying());
        assertFalse(LiveManager.getInstance().getPlayer().isPlaying());

        // the status is not asked again once the live has finished (a poll already on its way
        // when the answer came is let through first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The short real sleeps let a request already under way on another thread be recorded
        // before the count is taken.
        Thread.sleep(300);
        int asked = Backend.requests("/api/live/status").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        assertEquals(asked, Backend.requests("/api/live/status").size());
    }

    @Test
    public void aClosedScreenLeavesNoListenerWithTheManagerWhileAnotherPlays() {
        Backend.reply("lessons.example/api/live/status", "{\"status\":1}");
        openFromRequest();
        ActivityController<RkLivePlayActivity> first = controller;
        // A second screen is built from the same intent before the first is destroyed, so both are
        // registered at once.
        controller = Robolectric.buildActivity(RkLivePlayActivity.class, first.getIntent()).setup();
        first.pause().stop().destroy();
        // Once the first screen is destroyed, the manager's private listener lists, read by
        // reflection, must hold one entry each.
        assertEquals(1, ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(LiveManager.getInstance(), "heartbeatListeners")).size());
        assertEquals(1, ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(LiveManager.getInstance(), "statusListeners")).size());
    }

    /**
     * Makes a connected network of the given type active, sends the connectivity broadcast and
     * runs the main looper, so receivers act before the caller checks anything.
     */
    static void connect(int type) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mobileDataPausesAndAsksButWifiPlaysOn() {
        Backend.reply("lessons.example/api/live/status", "{\"status\":1}");
        RkLivePlayActivity activity = openFromRequest();
        Wait.until(() -> LiveManager.getInstance().getPlayer().isPlaying());
        View toast = activity.findViewById(R.id.toast_layout);

        connect(android.net.ConnectivityManager.TYPE_WIFI);
        // Wi-Fi keeps the stream playing with no toast.
        assertTrue(LiveManager.getInstance().getPlayer().isPlaying());
        assertEquals(View.GONE, toast.getVisibility());

        connect(android.net.ConnectivityManager.TYPE_MOBILE);
        // Mobile data pauses the player and shows the cc_is_wifi message in the toast.
        assertFalse(LiveManager.getInstance().getPlayer().isPlaying());
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(activity.getString(R.string.cc_is_wifi), ((TextView) toast.findViewById(R.id.content)).getText().toString());
    }
}
