/*
 * Opens Rk46LivePlayActivity for a live that the status endpoint reports as state 1. It checks the
 * title, the pull_rtmp stream in the player and the fields of the status query. Turning the reply
 * to state 3 must bring an end-of-live toast and stop the polling over thirty further seconds, and
 * a touch on the toast's operate view must finish the screen. The controller is kept in a field so
 * tearDown can destroy the screen before releasing the shared LiveManager.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.live.LiveManager;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Rk46LivePlayActivityTest {

    private ActivityController<Rk46LivePlayActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Released whether or not the activity was built.
        LiveManager.getInstance().release();
    }

    @Test
    public void playsWhileLiveAndStopsPollingOnceFinished() throws Exception {
        Backend.start("api.course.example");
        Backend.reset();
        Backend.reply("api.course.example/api/live/status", "{\"data\":{\"state\":\"1\"}}");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"fid\":\"7\",\"name\":\"张三\"}").commit();
        // init reads the account just written; its puid 1001 and fid 7 reappear in the status
        // query.
        AccountManager.getInstance().init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Rk46LiveParams params = JsonHelper.getInstance().fromJson("{\"courseId\":\"12\",\"roomid\":\"r3\",\"sub_roomid\":\"l4\","
                + "\"topic\":\"线性代数\",\"pull_rtmp\":\"rtmp://pull.example/l4\"}", Rk46LiveParams.class);
        Intent intent = new Intent(app, Rk46LivePlayActivity.class).putExtra("live_params", params)
                .putExtra("rk_params", JsonHelper.getInstance().fromJson("{\"courseId\":\"12\"}", RkParams.class));
        controller = Robolectric.buildActivity(Rk46LivePlayActivity.class, intent).setup();
        Rk46LivePlayActivity activity = controller.get();

        assertEquals("线性代数", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        Wait.until(() -> {
            // Idling inside the check runs whatever the screen posted to the main looper between
            // tries.
            shadowOf(Looper.getMainLooper()).idle();
            return !Backend.requests("/api/live/status").isEmpty()
                    && "rtmp://pull.example/l4".equals(LiveManager.getInstance().getPlayer().getDataSource());
        });
        String query = Backend.requests("/api/live/status").get(0).query;
        // The query doubles as the failure message; sn is checked only for its presence, not its
        // value.
        assertTrue(query, query.contains("courseId=12") && query.contains("roomId=r3") && query.contains("liveId=l4")
                && query.contains("puid=1001") && query.contains("fid=7") && query.contains("version=v2") && query.contains("sn="));

        Backend.reply("api.course.example/api/live/status", "{\"data\":{\"state\":\"3\"}}");
        View toast = activity.findViewById(R.id.toast_layout);
        Wait.until(() -> {
            // Each try moves the clock one second, so the next scheduled poll fires and meets the
            // state 3 reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return toast.getVisibility() == View.VISIBLE;
        });
        assertEquals("直播已结束", ((TextView) toast.findViewById(R.id.content)).getText().toString());
        int asked = Backend.requests("/api/live/status").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(asked, Backend.requests("/api/live/status").size());

        // a finger on the toast's 关闭 closes the live
        View operate = toast.findViewById(R.id.operate);
        int[] at = new int[2];
        int[] origin = new int[2];
        operate.getLocationInWindow(at);
        toast.getLocationInWindow(origin);
        // The operate view's window position minus the toast's gives its offset inside the toast,
        // and adding half its size hits its centre. For example, operate at (300, 900) and toast
        // at (0, 800) with a 120 by 40 view give x = 360, y = 120.
        float x = at[0] - origin[0] + operate.getWidth() / 2f;
        float y = at[1] - origin[1] + operate.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up, 50 ms apart, go to the toast itself, which must route them on to operate.
        toast.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        toast.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(activity.isFinishing());
    }
}
