package com.selnevio.recordereditor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elnoren.mobile.Wait;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.data.NoteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CombineDrawNoteAudioServiceTest {
    /**
     * Filled by the receiver from setUp; tests read it by index, so entry 0 is the first broadcast
     * of a test.
     */
    private final List<Intent> received = new ArrayList<>();
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Backend keeps its state in static fields and starts its servers only once, so later
        // calls just add the host. reset drops replies and logged requests from earlier tests, so
        // any URL without a reply gets a 404.
        Backend.start("cdn.example");
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED);
        filter.addAction(RecordBroadCastReceiver.ACTION_ERROR);
        // A single filter carries both actions, so success and failure land in the same list and a
        // test can tell which arrived first.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Writes a small file and registers one AAC track (16000 Hz, one channel) for that path with
     * ShadowMediaExtractor, so the service's extractor finds audio there; returns the path for
     * startCombine.
     */
    private String segment(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[]{1, 2, 3, 4});
        return file.getPath();
    }

    @Test
    public void theEarlierFileAndTheSegmentsBecomeOneFileAndTheRowsAreCleared() throws Exception {
        String earlier = segment("earlier.m4a");
        ArrayList<String> segments = new ArrayList<>();
        segments.add(segment("s1.m4a"));
        File out = new File(app.getCacheDir(), "all.m4a");
        CombineDrawNoteAudioService.startCombine(app, segments, null, earlier, out.getPath(), "voice_1", "t1", false);
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent that startCombine started is taken from the shadow application and run
        // through an IntentService built for it.
        Robolectric.buildIntentService(CombineDrawNoteAudioService.class, started).handleIntent();
        Wait.until(() -> !received.isEmpty());
        assertEquals(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED, received.get(0).getAction());
        assertEquals("t1", received.get(0).getStringExtra("taskId"));
        assertTrue(out.exists());
        // Besides the output file existing, the test expects NoteManager to hold no audio files
        // for "voice_1" once combining finishes.
        assertTrue(new NoteManager(app).getAudioFiles("voice_1").isEmpty());
    }

    @Test
    public void aFailedDownloadIsReportedAs1005() {
        File out = new File(app.getCacheDir(), "none.m4a");
        // No reply is registered for this path, so Backend answers 404, and the test expects an
        // ACTION_ERROR broadcast with errorCode "1005".
        CombineDrawNoteAudioService.startCombine(app, new ArrayList<>(), "http://cdn.example/a/missing.m4a", null, out.getPath(), "voice_2", "t2", false);
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(CombineDrawNoteAudioService.class, started).handleIntent();
        Wait.until(() -> !received.isEmpty());
        assertEquals(RecordBroadCastReceiver.ACTION_ERROR, received.get(0).getAction());
        assertEquals("1005", received.get(0).getStringExtra("errorCode"));
        // Exactly one logged request for the path means the service asked once and did not try the
        // download again.
        assertEquals(1, Backend.requests("/a/missing.m4a").size());
    }

    @Test
    public void aFailedDownloadAfterAGoodOneCombinesNothing() throws Exception {
        Backend.reply("cdn.example/a/good.m4a", "data");
        File local = new File(app.getCacheDir(), "good.m4a");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(local.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), new byte[]{1, 2, 3, 4});
        // One service instance handles both intents, so anything left over from the good run would
        // affect the failed one.
        CombineDrawNoteAudioService service = Robolectric.buildIntentService(CombineDrawNoteAudioService.class).create().get();
        CombineDrawNoteAudioService.startCombine(app, new ArrayList<>(), "http://cdn.example/a/good.m4a", local.getPath(),
                new File(app.getCacheDir(), "good-all.m4a").getPath(), "voice_3", "t3", false);
        service.onHandleIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Wait.until(() -> !received.isEmpty());
        assertEquals(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED, received.get(0).getAction());

        File out = new File(app.getCacheDir(), "missing-all.m4a");
        CombineDrawNoteAudioService.startCombine(app, new ArrayList<>(), "http://cdn.example/a/missing.m4a",
                new File(app.getCacheDir(), "missing.m4a").getPath(), out.getPath(), "voice_4", "t4", false);
        service.onHandleIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Wait.until(() -> received.size() == 2);
        assertEquals("1005", received.get(1).getStringExtra("errorCode"));
        // Waits and drains the main looper so that a late broadcast would be delivered; the count
        // must still be two, and the output file must not exist.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        assertFalse(out.exists());
    }
}
