/*
 * startUpload starts the service with a note id. On its worker thread, onHandleIntent posts each
 * pending task's file as raw bytes and marks each success at once. It marks the note only when
 * every task went through, then sends a local broadcast with the outcome.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevio.recordereditor.broadcast.UploadBroadCastReceiver;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.entity.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads a note's pending files (its upload tasks, status 0) one after the other, then marks the
 * note uploaded (status 2) and tells the list; a failed file leaves the rest for the next try.
 */
public class UploadService extends IntentService {
    private static final String UPLOAD_URL = "https://notes.example/newnote/uploadfile";

    public UploadService() {
        super("UploadService");
    }

    public static void startUpload(Context context, String noteId) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("noteId", noteId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String noteId = intent.getStringExtra("noteId");
        NoteManager noteManager = new NoteManager(this);
        boolean ok = true;
        // Status 0 tasks are the ones not yet uploaded; an empty list still counts as success.
        for (UploadTask task : noteManager.getUploadTasksByStatu(noteId, 0)) {
            if (!upload(noteId, task)) {
                ok = false;
                // Stops at the first failure; earlier files are already marked 1, so the next run
                // starts from the failed one.
                break;
            }
            task.setStatu(1);
            noteManager.updateUploadTaskStatu(task);
        }
        if (ok) {
            noteManager.setNoteStatu(noteId, 2);
        }
        // The note id travels under the extra name "taskId"; a local broadcast reaches only
        // receivers in this app's process.
        Intent result = new Intent(ok ? UploadBroadCastReceiver.ACTION_UPLOAD_SUCCESS : UploadBroadCastReceiver.ACTION_UPLOAD_FAILED);
        result.putExtra("taskId", noteId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private boolean upload(String noteId, UploadTask task) {
        File file = new File(task.getLocalFilePath());
        try {
            // Note id and item id go in the query string; the body is the file's bytes.
            HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL + "?noteid=" + noteId + "&objectid=" + task.getItemId()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The output stream is closed before getResponseCode, so the whole body is sent first.
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // Only status 200 counts; any other code, a missing file or a network IOException
            // gives false.
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
