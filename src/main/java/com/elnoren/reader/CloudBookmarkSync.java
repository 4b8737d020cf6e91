/*
 * Keeps page marks in step with the backend through CloudSync's single background thread. fetch
 * requests the marks after lastId and stores each in EpubDbHelper, tagged with the request's book
 * and user and the MODIFY operation, then tells the handler the list changed. sync posts one mark
 * as JSON and copies back the id from the reply.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;

import com.elnoren.reader.epub.db.EpubDbHelper;
import com.elnoren.reader.epub.mark.PageMark;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Syncs page marks with the web backend: fetches those above the highest local id and sends
 * each add or delete.
 */
public class CloudBookmarkSync {

    private static CloudBookmarkSync instance;

    private final Context context;

    private CloudBookmarkSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CloudBookmarkSync get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CloudBookmarkSync(context);
        }
        return instance;
    }

    public void fetch(Context context, String lastId, String bookId, Handler handler) {
        String userId = CReader.get().getUserPuid();
        CloudSync.run(() -> {
            JsonObject json = CloudSync.call(CloudSync.BASE + "pagemarks?userId=" + CloudSync.enc(userId) + "&bookId=" + CloudSync.enc(bookId) + "&lastId=" + CloudSync.enc(lastId), null);
            if (json == null) {
                // On a failed call, or a result other than 1, nothing is stored and the handler
                // hears nothing.
                return;
            }
            for (JsonElement e : CloudSync.list(json)) {
                PageMark mark = CloudSync.GSON.fromJson(e, PageMark.class);
                mark.setBookId(bookId);
                mark.setUserId(userId);
                mark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
                EpubDbHelper.get(this.context).insertPageMark(mark);
            }
            // Sent with arg1 3 and an empty PageMark, even when the list held no items.
            CloudSync.notify(handler, new PageMark(), 3);
        });
    }

    public void sync(PageMark pageMark, Handler handler) {
        // The mark is serialized here, before queueing, so later edits to it are not sent.
        String form = "userId=" + CloudSync.enc(CReader.get().getUserPuid()) + "&data=" + CloudSync.enc(CloudSync.GSON.toJson(pageMark));
        CloudSync.run(() -> {
            JsonObject json = CloudSync.call(CloudSync.BASE + "pagemark", form);
            if (json != null && json.has("id")) {
                pageMark.setId(json.get("id").getAsLong());
            }
            // arg1 is 0 when the call succeeded and 1 when it failed. The id stays unchanged when
            // the reply has none.
            CloudSync.notify(handler, pageMark, json != null ? 0 : 1);
        });
    }
}
