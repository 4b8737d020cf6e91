/*
 * Pulls a book's reading records after lastId on CloudSync's background thread and saves only the
 * one with the largest time, tagged with the request's user and book. No handler is told when it
 * finishes, and nothing is saved when no record arrives.
 */
package com.elnoren.reader;

import android.content.Context;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.db.EpubDbHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Syncs reading records with the web backend: fetches the book's records above the highest
 * local id and keeps the newest one, which the next open lands on.
 */
public class CloudReadingSync {

    private static CloudReadingSync instance;

    private final Context context;

    private CloudReadingSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CloudReadingSync get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CloudReadingSync(context);
        }
        return instance;
    }

    public void fetch(String bookId, String lastId) {
        String userId = CReader.get().getUserPuid();
        CloudSync.run(() -> {
            JsonObject json = CloudSync.call(CloudSync.BASE + "records?userId=" + CloudSync.enc(userId) + "&bookId=" + CloudSync.enc(bookId) + "&lastId=" + CloudSync.enc(lastId), null);
            ReadingRecord newest = null;
            // A failed call gives null, which CloudSync.list turns into an empty array, so the
            // loop does nothing.
            for (JsonElement e : CloudSync.list(json)) {
                ReadingRecord record = CloudSync.GSON.fromJson(e, ReadingRecord.class);
                // The strict comparison keeps the first of equal times: times 100, 300, 300 keep
                // the second record.
                if (newest == null || record.getTime() > newest.getTime()) {
                    newest = record;
                }
            }
            if (newest != null) {
                newest.setUserId(userId);
                newest.setBookId(bookId);
                EpubDbHelper.get(context).saveReadingRecord(newest);
            }
        });
    }
}
