/*
 * Drives the video player screen under Robolectric, with a local stub backend and a signed-in test
 * account. The first case opens the screen with no path and expects an error toast. The second
 * case plays a local file and saves it through the long-press popup. The third case plays a cloud
 * attachment whose play request never reports a ready video, and counts the polling until the
 * screen gives up. Each case builds its screen through open, which points the intent at the
 * activity and runs it through setup.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteTestAccount;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Before
    public void setUp() throws Exception {
        // The stub is started for the host and reset before sign-in, so replies and requests from
        // an earlier test do not carry over into this one.
        Backend.start("clouddisk.example");
        Backend.reset();
        NoteTestAccount.signIn("1001");
    }

    private VideoViewActivity open(Intent intent) {
        // setClass fills in the component, so callers can pass a bare Intent that carries only
        // extras.
        intent.setClass(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAPathNothingPlays() {
        open(new Intent());
        assertEquals("播放路径为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocalVideoIsSavedToTheGalleryFromTheLongPressOptions() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Write-storage permission is granted up front so the save to the gallery can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoViewActivity activity = open(new Intent().putExtra("attVideo_path", video.getPath()));

        activity.findViewById(R.id.clickView).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_video_savetogallery).performClick();

        Wait.until(() -> "视频已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The local file is still there after the save, so saving leaves the source in place.
        assertTrue(video.exists());
    }

    @Test
    public void aVideoTheServerStillConvertsIsAskedForTwentyOneTimesThenFails() {
        Backend.reply("clouddisk.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
        // The play reply succeeds but has an empty data object, and the screen treats that as a
        // video that is not ready yet.
        Backend.reply("clouddisk.example/pan/video/play", "{\"result\":true,\"data\":{}}");
        Attachment attachment = new Gson().fromJson("{\"att_video\":{\"objectId\":\"o1\",\"resid\":\"r1\"}}", Attachment.class);
        open(new Intent().putExtra("videoAttachment", attachment));

        // each answer that the video is not ready yet asks again 2 s later
        for (int i = 1; i <= 21; i++) {
            final int asked = i;
            Wait.until(() -> {
                // Each poll advances the main looper by 200 ms, so ten polls cover one 2 s retry
                // delay. Waiting for at least i requests per round keeps the count in step with
                // the retries.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return Backend.requests("/pan/video/play").size() >= asked;
            });
        }
        Wait.until(() -> RuntimeEnvironment.getApplication().getString(R.string.video_load_fail)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Exactly 21 requests are made: after the last not-ready answer the screen shows the
        // failure toast instead of asking again.
        assertEquals(21, Backend.requests("/pan/video/play").size());
        // The object id from the attachment JSON is sent as the lowercase objectid query
        // parameter.
        assertTrue(Backend.requests("/pan/video/play").get(0).query.contains("objectid=o1"));
    }
}
