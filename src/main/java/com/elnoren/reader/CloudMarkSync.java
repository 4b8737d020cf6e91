/*
 * Keeps bookmarks in step with the backend through CloudSync's single background thread. fetch
 * requests the bookmarks after lastId and stores each in EpubDbHelper, tagged with the request's
 * book and user and the MODIFY operation, then tells the handler the list changed. sync posts one
 * bookmark as JSON and copies back the id from the reply.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;

import com.elnoren.reader.epub.db.EpubDbHelper;
import com.elnoren.reader.epub.mark.BookMarks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Syncs bookmarks with the web backend: fetches those above the highest local id and sends
 * each add or delete.
 */
public class CloudMarkSync {

    private static CloudMarkSync instance;

    private final Context context;

    private CloudMarkSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CloudMarkSync get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CloudMarkSync(context);
        }
        return instance;
    }

    public void fetch(Context context, String lastId, String bookId, Handler handler) {
        String userId = CReader.get().getUserPuid();
        CloudSync.run(() -> {
            JsonObject json = CloudSync.call(CloudSync.BASE + "bookmarks?userId=" + CloudSync.enc(userId) + "&bookId=" + CloudSync.enc(bookId) + "&lastId=" + CloudSync.enc(lastId), null);
            if (json == null) {
                // On a failed call, or a result other than 1, nothing is stored and the handler
                // hears nothing.
                return;
            }
            for (JsonElement e : CloudSync.list(json)) {
                BookMarks mark = CloudSync.GSON.fromJson(e, BookMarks.class);
                mark.setBookId(bookId);
                mark.setUserId(userId);
                mark.setOperation(BookMarks.OPERATION.MODIFY.ordinal());
                EpubDbHelper.get(this.context).insertBookMarks(mark);
            }
            // Sent with arg1 3 and an empty BookMarks, even when the list held no items.
            CloudSync.notify(handler, new BookMarks(), 3);
        });
    }

    public void sync(BookMarks bookMarks, Handler handler) {
        // The bookmark is serialized here, before queueing, so later edits to it are not sent.
        String form = "userId=" + CloudSync.enc(CReader.get().getUserPuid()) + "&data=" + CloudSync.enc(CloudSync.GSON.toJson(bookMarks));
        CloudSync.run(() -> {
            JsonObject json = CloudSync.call(CloudSync.BASE + "bookmark", form);
            if (json != null && json.has("id")) {
                bookMarks.setId(json.get("id").getAsLong());
            }
            // arg1 is 0 when the call succeeded and 1 when it failed. A null handler gets no
            // message.
            CloudSync.notify(handler, bookMarks, json != null ? 0 : 1);
        });
    }
}
