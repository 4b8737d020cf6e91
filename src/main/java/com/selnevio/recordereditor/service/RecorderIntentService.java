/*
 * merge puts the note id, record file path and part paths into an intent and starts the service.
 * onHandleIntent runs on the service's worker thread and appends each part to the record file in
 * list order. If any part fails, it cuts the file back to its old length. Only after a full merge
 * does it start UploadService for the note.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Joins a voice note's recorded parts into its record file, in order, then uploads the note.
 */
public class RecorderIntentService extends IntentService {

    /**
     * The name is used for the service's worker thread.
     */
    public RecorderIntentService() {
        super("RecorderIntentService");
    }

    public static void merge(Context context, String noteId, String recordFilePath, ArrayList<String> parts) {
        Intent intent = new Intent(context, RecorderIntentService.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("recordFilePath", recordFilePath);
        intent.putStringArrayListExtra("parts", parts);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<String> parts = intent.getStringArrayListExtra("parts");
        String recordFilePath = intent.getStringExtra("recordFilePath");
        // Taken before anything is appended so a failure can restore the file; a missing file
        // gives 0.
        long originalLength = new File(recordFilePath).length();
        // Append mode keeps the recording already in the file and adds the parts after it.
        try (OutputStream out = new FileOutputStream(recordFilePath, true)) {
            byte[] buf = new byte[8192];
            for (String part : parts) {
                try (InputStream in = new FileInputStream(part)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("RecorderIntentService", "Merging parts failed for note " + intent.getStringExtra("noteId"), e);
            // Truncating to the earlier length drops bytes of a half-written merge: a 1000-byte
            // file that got 300 bytes before the error goes back to 1000.
            try (FileOutputStream restore = new FileOutputStream(recordFilePath, true)) {
                restore.getChannel().truncate(originalLength);
            } catch (IOException ignored) {
            }
            // A failed merge starts no upload.
            return;
        }
        UploadService.startUpload(this, intent.getStringExtra("noteId"));
    }
}
