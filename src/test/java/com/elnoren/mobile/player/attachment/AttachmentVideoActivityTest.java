/*
 * Checks the video attachment player. A cloud video given by resid is resolved by requesting a
 * token, then the play addresses, and the HD address plays. A failed lookup shows a toast. A video
 * given by url is saved to the gallery from the long-press popup; each save adds a file, and a
 * save without storage permission is refused with a toast. setUp writes the account straight into
 * preferences, grants the storage permission, and makes ShadowMediaPlayer report every source as a
 * 60000 ms clip with no preparation delay, so playback can start.
 */
package com.elnoren.mobile.player.attachment;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.fanzhou.common.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("pan.example", "group.example", "cdn.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Wraps the att_video JSON in an attachment of type 29 and opens the player with it under
     * "videoAttachment".
     */
    private AttachmentVideoActivity open(String attVideoJson) {
        Attachment attachment = JsonHelper.getInstance().fromJson("{\"attachmentType\":29,\"att_video\":" + attVideoJson + "}", Attachment.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentVideoActivity.class).putExtra("videoAttachment", attachment);
        return Robolectric.buildActivity(AttachmentVideoActivity.class, intent).setup().get();
    }

    @Test
    public void aCloudVideoIsLookedUpByTokenAndPlaysItsHdAddress() {
        Backend.reply("pan.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
        Backend.reply("pan.example/pan/video/play", "{\"result\":true,\"data\":{\"hd\":\"http://cdn.example/v/hd.mp4\",\"sd\":\"http://cdn.example/v/sd.mp4\"}}");
        AttachmentVideoActivity activity = open("{\"resid\":\"r9\",\"fileTitle\":\"实验演示\"}");
        ExtendVideoPlayer player = activity.findViewById(R.id.videoPlayer);

        // Playback starts only after both lookups finish, so the test waits for it.
        Wait.until(player::isPlaying);
        assertEquals("实验演示", player.getTitleTextView().getText().toString());
        // The HD address is played, not the SD one from the same reply.
        assertEquals("http://cdn.example/v/hd.mp4", player.getUrl());
        Backend.Request media = Backend.requests("/pan/video/play").get(0);
        // The play request carries the account's puid, the resid and the token from the token
        // reply.
        assertTrue(media.query, media.query.contains("puid=1001") && media.query.contains("resid=r9") && media.query.contains("_token=tk"));

        // A failed lookup: no token.
        Backend.reset();
        // Backend.reset drops the stubbed replies, so the token call gets no answer and the player
        // shows the failure toast.
        open("{\"resid\":\"r10\",\"fileTitle\":\"另一段\"}");
        Wait.until(() -> "暂时无法播放，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOptionsSaveTheHdFileToTheGalleryOnce() {
        // Sets up the download library's content provider, which Robolectric does not create by
        // itself.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "com.elnoren.mobile.com.liulishuo.okdownload");
        // The device's storage has room (Robolectric's StatFs reports none), as under the start command.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The stubbed body is 8 bytes long, which is the file length checked below.
        Backend.reply("cdn.example/v/a.mp4", "MP4-DATA");
        AttachmentVideoActivity activity = open("{\"objectId\":\"crc1\",\"url\":\"http://cdn.example/v/a.mp4\",\"fileTitle\":\"片段\"}");
        ExtendVideoPlayer player = activity.findViewById(R.id.videoPlayer);
        Wait.until(player::isPlaying);

        // A long press opens the options popup, whose save item starts the download.
        player.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Wait.tap(popup.getContentView().findViewById(R.id.tv_save_gallery));
        Wait.until(() -> "视频已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "chaoxingmobile_images").listFiles();
        // Exactly one file is saved, ending in .mp4 and holding the 8 stubbed bytes.
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".mp4") && saved[0].length() == 8);
        // The saved path is passed to the media scanner, so the gallery can list it.
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));

        player.performLongClick();
        Wait.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save_gallery));
        // A second save adds a second file instead of overwriting the first.
        Wait.until(() -> new File(Environment.getExternalStorageDirectory(), "chaoxingmobile_images").listFiles().length == 2);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        player.performLongClick();
        Wait.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save_gallery));
        // With the permission denied, the save shows the storage-permission failure text instead
        // of downloading.
        assertEquals(activity.getString(R.string.public_permission_external_storage_failed), ShadowToast.getTextOfLatestToast());
    }
}
