/*
 * Drives the shared PlayerUtils instance through one voice note. With nothing loaded, play returns
 * false and shows a toast. After load, the PlayerListener sees a prepared event with the formatted
 * duration, progress events with position, time and percent, and a completion. Pause, fastForward
 * and seekToPercent move the position between plays. At the end the player is expected to rewind
 * to 0 and pause, and release returns it to NOT_READY.
 */
package com.selnevio.playerUtils;

import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.Wait;
import com.selnevio.recordereditor.callback.PlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    @Test
    public void aVoiceNotePlaysReportsSeeksAndRewindsAtTheEnd() {
        Context context = RuntimeEnvironment.getApplication();
        // Every source lasts 5000 ms, which gives the "00:05" duration and the percent values
        // asserted below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlayerUtils player = PlayerUtils.getInstance();
        // getInstance returns one shared object, so it is released first to start from an unloaded
        // state whatever earlier tests left.
        player.release();
        assertFalse(player.play(context));
        assertEquals("音频尚未加载", ShadowToast.getTextOfLatestToast());

        List<String> events = new CopyOnWriteArrayList<>();
        player.setListener(new PlayerListener() {
            public void onPrepared(String duration) { events.add("prepared " + duration); }
            public void onProgress(long position, String time, int percent) { events.add(position + " " + time + " " + percent); }
            public void onComplete() { events.add("complete"); }
            public void onError() { events.add("error"); }
        });
        player.load("/sdcard/voice.amr");
        Wait.until(() -> player.getStatus() == PlayerUtils.Status.READY);
        assertEquals("prepared 00:05", events.get(0));
        assertTrue(player.play(context));
        // 1000 ms of 5000 ms is 20 percent, reported with the time "00:01".
        Wait.until(() -> events.contains("1000 00:01 20"));

        player.pause(context);
        player.fastForward();
        // After pausing near 1000 ms, fastForward is expected to leave the position at 5000, the
        // full duration.
        assertEquals(5000, player.getPosition());
        player.seekToPercent(40);
        // 40 percent of 5000 ms is 2000 ms, reported as "00:02".
        Wait.until(() -> events.contains("2000 00:02 40"));

        assertTrue(player.play(context));
        // Four seconds of fake looper time carry playback from 2000 ms past the 5000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Wait.until(() -> events.contains("complete"));
        // On completion the player is expected to pause at position 0 rather than stay at the end.
        assertEquals(PlayerUtils.Status.PAUSE, player.getStatus());
        assertEquals(0, player.getPosition());
        player.release();
        assertEquals(PlayerUtils.Status.NOT_READY, player.getStatus());
    }
}
