/*
 * Opens Rk46LiveReplayActivity for a chapter stored at /data/rk/12_1. It checks that the chat
 * WebView and the player are pointed into that folder and that playback calls into the chat page.
 * It also checks that backing out stores the position, so a second opening resumes from it.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Rk46LiveReplayActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
    }

    /**
     * Each call builds a fresh activity from the same local params; the test calls it twice so a
     * later screen can pick up the saved position.
     */
    private ActivityController<Rk46LiveReplayActivity> open() {
        Rk46LocalParams params = JsonHelper.getInstance().fromJson(
                "{\"courseId\":\"12\",\"chapterId\":\"1\",\"filePath\":\"/data/rk/12_1\",\"courseName\":\"高等数学\"}", Rk46LocalParams.class);
        Intent intent = new Intent(app, Rk46LiveReplayActivity.class).putExtra("is_local", true).putExtra("local_params", params);
        return Robolectric.buildActivity(Rk46LiveReplayActivity.class, intent).setup();
    }

    @Test
    public void playsTheLocalChapterAndResumesWhereItWasLeft() {
        ActivityController<Rk46LiveReplayActivity> first = open();
        Rk46LiveReplayActivity activity = first.get();
        WebView chat = (WebView) ((ViewGroup) activity.findViewById(R.id.chat_container)).getChildAt(0);
        // The chat page is index.html under the file path as a file: URL, and the video is
        // 12_1.mp4 in the same folder.
        assertEquals("file:///data/rk/12_1/index.html", shadowOf(chat).getLastLoadedUrl());
        assertEquals("/data/rk/12_1/12_1.mp4", LiveManager.getInstance().getPlayer().getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of clock must lead the screen to push a JavaScript callback into the chat
        // page.
        assertTrue(shadowOf(chat).getLastLoadedUrl().startsWith("javascript:onPlaybackTurnseqCallback('"));
        activity.onBackPressed();
        // The position lives in the rk_46_replay preferences under a key joining 1001, course 12
        // and chapter 1. Requiring at least 4000 after five idle seconds leaves a second of slack.
        long saved = app.getSharedPreferences("rk_46_replay", Context.MODE_PRIVATE).getLong("rk_sp_key_1001_12_1", 0);
        assertTrue(saved >= 4000);
        first.pause().stop().destroy();

        open();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LiveManager.getInstance().getPlayer().getCurrentPosition() >= saved);
    }
}
