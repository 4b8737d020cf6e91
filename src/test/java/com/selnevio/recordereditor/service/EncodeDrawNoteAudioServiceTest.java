/*
 * Robolectric test that records a pending PCM file as an audio task, runs the encoding service for
 * that note and item, and checks the result. The test expects an m4a file, no PCM file left
 * behind, the task's status set to 1, and an upload task queued under the "a1_audioUrl" key.
 */
package com.selnevio.recordereditor.service;

import android.content.Intent;

import com.selnevio.files.AppStorage;
import com.selnevio.recordereditor.data.NoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class EncodeDrawNoteAudioServiceTest {

    @Test
    public void aPendingRecordingBecomesAnM4aThatIsQueued() throws Exception {
        // AppStorage is initialised before getFilePath builds the pcm and m4a paths for "n1_a1".
        AppStorage.init(RuntimeEnvironment.getApplication());
        NoteManager notes = new NoteManager(RuntimeEnvironment.getApplication());
        String pcm = AppStorage.getFilePath("n1_a1", "pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // 3200 zero bytes serve as the recorded PCM.
            out.write(new byte[3200]);
        }
        String m4a = AppStorage.getFilePath("n1_a1", "m4a");
        // The task links the target m4a to its PCM source; the service finds it through the noteId
        // and itemId extras.
        notes.addAudioTask("n1", "a1", m4a, pcm);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodeDrawNoteAudioService.class)
                .setAction("com.selnevio.recordereditor.service.action.start_audio_encoder")
                .putExtra("noteId", "n1").putExtra("itemId", "a1");
        Robolectric.buildIntentService(EncodeDrawNoteAudioService.class, intent).create().get().onHandleIntent(intent);

        // The test expects the m4a to be exactly 3200 bytes, the same size as the PCM it was made
        // from.
        assertEquals(3200, new File(m4a).length());
        assertFalse(new File(pcm).exists());
        assertEquals(1, notes.getAudioTasks("n1").get(0).getStatu());
        assertNotNull(notes.getUploadTask("n1", "a1_audioUrl"));
    }
}
