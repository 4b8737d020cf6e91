/*
 * Drives WebVideoPlayerActivity from its videoListString extra. Its videoItemUrl is fetched from
 * Backend, playPosition picks the item to start with, and the collection list lets the user switch
 * to another item. ShadowMediaPlayer reports the same media info for every source, so playback can
 * begin without real media.
 */
package com.elnoren.mobile.player.web;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.videoplayer.player.ListVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebVideoPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("cdn.example");
        Backend.reset();
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so any URL is
        // playable at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void theSeriesPlaysFromItsPositionAndAnotherItemBringsItsSubtitle() {
        Backend.reply("cdn.example/s/2.srt", "1\n00:00:00,000 --> 00:00:05,000\n第二集字幕\n");
        // The second item has no videopathmp4, only a clarityList, and the test expects its first
        // entry, the HD URL, to be what plays.
        Backend.reply("cdn.example/list", "{\"videolist\":[{\"title\":\"第一集\",\"videopathmp4\":\"http://cdn.example/v/1.mp4\",\"subtitleUrl\":\"http://cdn.example/s/1.srt\"},"
                + "{\"title\":\"第二集\",\"subtitleUrl\":\"http://cdn.example/s/2.srt\",\"clarityList\":[{\"type\":\"HD\",\"clarityString\":\"高清\",\"url\":\"http://cdn.example/v/2hd.mp4\"},"
                + "{\"type\":\"SD\",\"clarityString\":\"标清\",\"url\":\"http://cdn.example/v/2sd.mp4\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebVideoPlayerActivity.class)
                .putExtra("videoListString", "{\"title\":\"课程\",\"playPosition\":1,\"videoItemUrl\":\"http://cdn.example/list\"}");
        WebVideoPlayerActivity activity = Robolectric.buildActivity(WebVideoPlayerActivity.class, intent).setup().get();
        ListVideoPlayer player = activity.findViewById(R.id.lvPlayer);

        Wait.until(player::isPlaying);
        assertEquals("第二集", player.getTitleTextView().getText().toString());
        assertEquals("http://cdn.example/v/2hd.mp4", player.getUrl());
        // The subtitle arrives asynchronously, so the test waits until its request has been
        // recorded.
        Wait.until(() -> !Backend.requests("/s/2.srt").isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(com.elnoren.videoplayer.R.id.tvCollection).getVisibility());

        Wait.tap(activity.findViewById(com.elnoren.videoplayer.R.id.tvCollection));
        ArrayList<View> rows = new ArrayList<>();
        // Rows are found by their visible text: the title and clarity label joined by " · ".
        player.findViewsWithText(rows, "第一集 · 高清", View.FIND_VIEWS_WITH_TEXT);
        Wait.tap(rows.get(0));
        // Switching to the first item must fetch that item's own subtitle, 1.srt, and play its
        // videopathmp4.
        Wait.until(() -> !Backend.requests("/s/1.srt").isEmpty());
        assertEquals("http://cdn.example/v/1.mp4", player.getUrl());
    }

    @Test
    public void withoutExtrasNothingLoads() {
        WebVideoPlayerActivity activity = Robolectric.buildActivity(WebVideoPlayerActivity.class).setup().get();
        ListVideoPlayer player = activity.findViewById(R.id.lvPlayer);
        // An always-true condition, used only so the waiting step runs before the checks.
        Wait.until(() -> true);
        assertNull(player.getUrl());
        // Checks that no request reached the cdn host at all, not only that the player URL stayed
        // null.
        assertTrue(Backend.requests().stream().noneMatch(r -> "cdn.example".equals(r.host)));
    }
}
