package com.selnevio.recordereditor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CombineDrawNoteAudioServiceTest {
    private final List<Intent> received = new ArrayList<>();
    private Context app;

    @Before
    public void setUp() throws Exception {
        Backend.start("cdn.example");
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED);
        filter.addAction(RecordBroadCastReceiver.ACTION_ERROR);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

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
        Robolectric.buildIntentService(CombineDrawNoteAudioService.class, started).handleIntent();
        Wait.until(() -> !received.isEmpty());
        assertEquals(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED, received.get(0).getAction());
        assertEquals("t1", received.get(0).getStringExtra("taskId"));
        assertTrue(out.exists());
        assertTrue(new NoteManager(app).getAudioFiles("voice_1").isEmpty());
    }

    @Test
    public void aFailedDownloadIsReportedAs1005() {
        File out = new File(app.getCacheDir(), "none.m4a");
        CombineDrawNoteAudioService.startCombine(app, new ArrayList<>(), "http://cdn.example/a/missing.m4a", null, out.getPath(), "voice_2", "t2", false);
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(CombineDrawNoteAudioService.class, started).handleIntent();
        Wait.until(() -> !received.isEmpty());
        assertEquals(RecordBroadCastReceiver.ACTION_ERROR, received.get(0).getAction());
        assertEquals("1005", received.get(0).getStringExtra("errorCode"));
        assertEquals(1, Backend.requests("/a/missing.m4a").size());
    }
}
