/*
 * Tests ReplayActivity, started with a LiveParams parsed from JSON; setUp mirrors
 * LiveActivityTest's account, player and backend setup. With chatRoomId -1, the chat container
 * holds a WebAppViewerFragment pointed at the replay page. In that case the more panel keeps its
 * speed choice across closing, the report posts the vdoid, and back finishes. With chatRoomId 8 it
 * holds a ReplayChatFragment. There, the float button without overlay permission shows a confirm
 * dialog, and a later tap closes the screen; with the permission, LiveService is started flagged
 * "replay".
 */
package com.elnoren.mobile.live;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import static org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo;

@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {

    private static final String STREAM = "http://cdn.lessons.example/replay/s1.mp4";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account", 0).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AppInitializer.getInstance().init(app);
        AccountManager.getInstance().init();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Registers STREAM as a one-hour source with no preparation delay, so the replay can
        // prepare.
        addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(3600000, 0));
        Backend.start("lessons.example");
        Backend.reset();
    }

    @Test
    public void aReplayWithoutChatRoomShowsTheWebReplayAndItsMorePanelReachesTheController() {
        // The puid 2002 in these params does not reach the URL; the URL uses the account's puid
        // 1001.
        LiveParams params = JsonHelper.getInstance().fromJson("{\"streamName\":\"s1\",\"vdoid\":\"v1\",\"liveTitle\":\"数学\","
                + "\"chatRoomId\":-1,\"puid\":2002,\"pullUrl\":{\"rtmpPullUrl\":\"" + STREAM + "\"}}", LiveParams.class);
        Intent intent = new Intent(app, ReplayActivity.class).putExtra(ReplayActivity.EXTRA_LIVE_PARAMS, params);
        ReplayActivity activity = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
        WebAppViewerFragment chat = (WebAppViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_container);
        // The replay URL is read from the "webViewerParams" parcelable in the fragment's
        // arguments.
        assertEquals("https://lessons.example/live/replay?streamName=s1&puid=1001&vdoid=v1",
                ((WebViewerParams) chat.getArguments().getParcelable("webViewerParams")).getUrl());

        Wait.tap(activity.findViewById(R.id.tv_live_more));
        ((RadioGroup) activity.findViewById(R.id.speed_group)).check(R.id.speed4);
        Wait.tap(activity.findViewById(R.id.close));
        assertNull(activity.findViewById(R.id.speed_group));
        Wait.tap(activity.findViewById(R.id.tv_live_more));
        assertEquals(R.id.speed4, ((RadioGroup) activity.findViewById(R.id.speed_group)).getCheckedRadioButtonId());

        // The report is sent asynchronously, so wait for the request before checking that its form
        // carries vdoid v1.
        Backend.reply("lessons.example/api/live/report", "{\"result\":1}");
        Wait.tap(activity.findViewById(R.id.report));
        Wait.until(() -> Backend.requests("/api/live/report").size() == 1);
        assertTrue(Backend.requests("/api/live/report").get(0).form.get("vdoid").equals("v1"));

        Wait.tap(activity.findViewById(R.id.tv_live_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFloatRequestWithoutOverlayAsksUntilTurnedOffThenCloses() {
        LiveParams params = JsonHelper.getInstance().fromJson("{\"streamName\":\"s1\",\"vdoid\":\"v1\",\"chatRoomId\":8,"
                + "\"pullUrl\":{\"rtmpPullUrl\":\"" + STREAM + "\"}}", LiveParams.class);
        Intent intent = new Intent(app, ReplayActivity.class).putExtra(ReplayActivity.EXTRA_LIVE_PARAMS, params);
        ReplayActivity activity = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
        // A real chat room id gives ReplayChatFragment instead of the web page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.chat_container) instanceof ReplayChatFragment);

        // Overlay permission is off, so the float button must ask first.
        ShadowSettings.setCanDrawOverlays(false);
        Wait.tap(activity.findViewById(R.id.tv_live_float));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("开启悬浮窗播放", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Cancelling the dialog leaves the activity open; the next float tap is what finishes it.
        Wait.tap(dialog.findViewById(R.id.tv_dialog_cancel));
        assertTrue(!activity.isFinishing());
        Wait.tap(activity.findViewById(R.id.tv_live_float));
        assertTrue(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // A fresh activity from the same intent, now with overlays allowed, starts LiveService at
        // once.
        activity = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
        Wait.tap(activity.findViewById(R.id.tv_live_float));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LiveService.class.getName(), service.getComponent().getClassName());
        assertEquals("replay", service.getStringExtra("flag"));
    }
}
