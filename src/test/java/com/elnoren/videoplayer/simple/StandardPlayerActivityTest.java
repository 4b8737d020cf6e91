/*
 * Robolectric tests of StandardPlayerActivity. One test builds a VideoItem from JSON with Gson and
 * passes it as the "videoItem" extra. It then waits for the embedded StandardVideoPlayer to play
 * the first clarity entry and to show the title and the first subtitle cue. The other test checks
 * that an intent without that extra makes the activity finish right after create.
 */
package com.elnoren.videoplayer.simple;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StandardPlayerActivityTest {

    @Test
    public void playsTheFirstClarityWithItsSubtitle() throws Exception {
        Backend.start("cdn.example");
        Backend.reset();
        Backend.reply("cdn.example/s/a.srt", "1\n00:00:00,000 --> 00:00:09,000\n开场\n");
        // Every media source reports a 60000 ms duration, so the shadow media player can prepare
        // and start without a real file behind the url.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The clarity list, under the key "carityList" as it stands, holds SD before HD; the
        // assertion below expects the SD url, the first entry, to be the one played.
        VideoItem item = new Gson().fromJson("{\"name\":\"导论\",\"subtitleUrl\":\"http://cdn.example/s/a.srt\",\"address\":{\"carityList\":["
                + "{\"type\":\"SD\",\"url\":\"http://cdn.example/v/a-sd.mp4\"},{\"type\":\"HD\",\"url\":\"http://cdn.example/v/a-hd.mp4\"}]}}", VideoItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardPlayerActivity.class).putExtra("videoItem", item);
        StandardPlayerActivity activity = Robolectric.buildActivity(StandardPlayerActivity.class, intent).setup().get();
        StandardVideoPlayer player = activity.findViewById(R.id.videoPlayer);

        Wait.until(player::isPlaying);
        assertEquals("http://cdn.example/v/a-sd.mp4", player.getUrl());
        assertEquals("导论", player.getTitleTextView().getText().toString());
        TextView subtitle = activity.findViewById(R.id.tvSubtitle);
        // Each poll advances the main looper by 500 ms of fake time so the cue timed 0 to 9 s can
        // be shown; without idling the looper the subtitle text would not change.
        Wait.until(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return "开场".equals(subtitle.getText().toString());
        });
    }

    @Test
    public void withoutAVideoItemItCloses() {
        // Only create() is run, because the activity is expected to finish there, before any later
        // lifecycle step.
        StandardPlayerActivity activity = Robolectric.buildActivity(StandardPlayerActivity.class,
                new Intent().putExtra("other", 1)).create().get();
        assertTrue(activity.isFinishing());
    }
}
