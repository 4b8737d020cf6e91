/*
 * Tests the extended video player screen on Robolectric's shadow media player. A video item with
 * an HD and then an SD clarity is passed under "videoItem". The tests check that HD plays first,
 * that a playback error falls back to SD, and that after failed retries a toast appears. They also
 * check that with videoCompleteExist set, the screen closes once playback ends. Each test gives a
 * media-info provider that decides which sources can play and for how long.
 */
package com.elnoren.videoplayer.simple;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExtendPlayerActivityTest {

    private static ClarityItem clarity(String type, String url) {
        ClarityItem item = new ClarityItem();
        item.setType(type);
        item.setUrl(url);
        return item;
    }

    private ExtendPlayerActivity open() {
        VideoItem video = new VideoItem();
        video.setName("第一章 导论");
        VideoAddress address = new VideoAddress();
        // The clarities go in the order HD, then SD. The first test expects HD to be played at
        // open.
        address.setCarityList(Arrays.asList(clarity("HD", "http://cdn.example/v/hd.mp4"), clarity("SD", "http://cdn.example/v/sd.mp4")));
        video.setAddress(address);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtendPlayerActivity.class);
        intent.putExtra("videoItem", video);
        return Robolectric.buildActivity(ExtendPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void opensWithTheGivenVideo() {
        // Every source gets a 60000 ms duration and no preparation delay, so the player reaches
        // playing without the test advancing time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ExtendPlayerActivity activity = open();
        ExtendVideoPlayer player = activity.findViewById(R.id.videoPlayer);
        Wait.until(player::isPlaying);

        assertEquals("第一章 导论", ((TextView) player.getTitleTextView()).getText().toString());
        assertEquals("http://cdn.example/v/hd.mp4", player.getUrl());
    }

    @Test
    public void aPlaybackErrorRetriesWithTheFallbackClarity() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // Every shadow player created is collected, so the test can raise an error on the newest
        // one and count the attempts.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        ExtendPlayerActivity activity = open();
        ExtendVideoPlayer player = activity.findViewById(R.id.videoPlayer);
        Wait.until(player::isPlaying);

        // The HD stream fails while playing.
        created.get(created.size() - 1).invokeErrorListener(1, 0);
        Wait.until(() -> "http://cdn.example/v/sd.mp4".equals(player.getUrl()));
        Wait.until(player::isPlaying);
    }

    @Test
    public void afterThreeRetriesAToastAndTheEndClosesWhenAsked() {
        // SD sources get no media info, so every attempt on them fails. HD sources last 1000 ms,
        // which the closing check at the end relies on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> org.robolectric.util.ReflectionHelpers.getField(source, "dataSource").toString().contains("sd") ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        ExtendPlayerActivity activity = open();
        ExtendVideoPlayer player = activity.findViewById(R.id.videoPlayer);
        Wait.until(player::isPlaying);
        created.get(created.size() - 1).invokeErrorListener(1, 0);
        Wait.until(() -> "视频无法播放".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Four players were created: the first HD one and the three retries named in the test.
        assertEquals(4, created.size());

        VideoItem video = new VideoItem();
        VideoAddress address = new VideoAddress();
        // A second screen has only the HD clarity and videoCompleteExist set, and it still uses
        // the 1000 ms HD duration from the provider above.
        address.setCarityList(Arrays.asList(clarity("HD", "http://cdn.example/v/hd.mp4")));
        video.setAddress(address);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtendPlayerActivity.class)
                .putExtra("videoItem", video).putExtra("videoCompleteExist", true);
        ExtendPlayerActivity closing = Robolectric.buildActivity(ExtendPlayerActivity.class, intent).setup().get();
        ExtendVideoPlayer second = closing.findViewById(R.id.videoPlayer);
        Wait.until(second::isPlaying);
        // Running the main looper 2 seconds ahead goes past the 1000 ms duration, so playback
        // completes and the screen should be finishing.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(closing.isFinishing());
    }
}
