/*
 * Tests the path from RequestLiveParamsActivity to LiveActivity. setUp stores a signed-in account
 * in the "account" preferences and initialises AppInitializer and AccountManager from it. It also
 * grants camera and audio, turns auto-rotation off, registers STREAM as a one-hour media source,
 * and starts the fake Backend. requestLive serves the live params, runs the request screen until
 * it finishes, and returns the LiveActivity intent it started. Each test feeds that intent into
 * LiveActivity.
 */
package com.elnoren.mobile.live;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import static org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * STREAM is both the pull URL put into the params and the source registered with
     * ShadowMediaPlayer, so the player can prepare it.
     */
    private static final String STREAM = "rtmp://pull.lessons.example/live/s1";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the account is stored before AccountManager.init()
        // reads it.
        app.getSharedPreferences("account", 0).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AppInitializer.getInstance().init(app);
        AccountManager.getInstance().init();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Auto-rotation is off so the screen keeps its orientation during the test.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // MediaInfo(3600000, 0) gives a duration of 3,600,000 ms, one hour, with no preparation
        // delay.
        addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(3600000, 0));
        Backend.start("lessons.example");
        Backend.reset();
    }

    /** The live params as RequestLiveParamsActivity gets them, without a chat room. */
    private static String reply(String pullUrl) {
        // The params JSON is escaped to sit as a string inside the reply's "description" field.
        // chatRoomId -1 means there is no chat room. With pullUrl null the pullUrl object is left
        // out, so the string ends in ,"chatRoomId":-1}.
        String params = "{\\\"streamName\\\":\\\"s 1\\\",\\\"vdoid\\\":\\\"v1\\\",\\\"liveTitle\\\":\\\"数学\\\","
                + "\\\"isYunShi\\\":0,\\\"puid\\\":\\\"2002\\\",\\\"chatRoomId\\\":-1"
                + (pullUrl == null ? "" : ",\\\"pullUrl\\\":{\\\"rtmpPullUrl\\\":\\\"" + pullUrl + "\\\"}") + "}";
        return "{\"description\":\"" + params + "\"}";
    }

    private Intent requestLive(String pullUrl) {
        Backend.reply("lessons.example/api/live/params", reply(pullUrl));
        Intent intent = new Intent(app, RequestLiveParamsActivity.class);
        // The stream name contains a space; it shows up form-encoded as s+1 in the chat URL.
        intent.putExtra(RequestLiveParamsActivity.EXTRA_STREAM_NAME, "s 1");
        intent.putExtra(RequestLiveParamsActivity.EXTRA_VDOID, "v1");
        RequestLiveParamsActivity request = Robolectric.buildActivity(RequestLiveParamsActivity.class, intent).setup().get();
        // The request screen finishes after starting LiveActivity, so its started intent is ready
        // once it is finishing.
        Wait.until(request::isFinishing);
        Intent started = shadowOf(request).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theRequestedLivePlaysWithItsTitleAndChatPage() {
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, requestLive(STREAM)).setup().get();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.chat_container) != null);

        assertEquals("数学", ((TextView) activity.findViewById(R.id.tv_live_title)).getText().toString());
        WebAppViewerFragment chat = (WebAppViewerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.chat_container);
        Wait.until(() -> chat.getView() != null);
        String url = shadowOf((WebView) chat.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL takes puid 1001 from the stored account, not 2002 from the params, together with
        // the encoded streamName and vdoid v1.
        assertEquals("https://lessons.example/live/chat?streamName=s+1&puid=1001&vdoid=v1", url);
        // The player reaches the playing state because STREAM was registered in setUp.
        assertTrue(((LiveController) activity.findViewById(R.id.live_controller)).getLivePlayer().isPlaying());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aLiveWithoutAStreamClosesTheScreen() {
        // Params without a pullUrl make LiveActivity show the "invalid address" toast and finish.
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, requestLive(null)).setup().get();
        Wait.until(activity::isFinishing);

        assertEquals("直播地址无效", ShadowToast.getTextOfLatestToast());
    }
}
