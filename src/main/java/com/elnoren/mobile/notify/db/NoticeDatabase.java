/*
 * Opens one SQLite file, "notice.db", at schema version 1 through a single process-wide helper and
 * creates its four tables on first open. getInstance must run before getReadableDb or
 * getWritableDb, because those two use the static instance directly and would fail with a
 * NullPointerException while it is still null. onUpgrade does nothing, so the schema stays as
 * onCreate made it.
 */
package com.elnoren.mobile.notify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local notice database: drafts, cached notice lists, notices and notice folders.
 */
public class NoticeDatabase extends SQLiteOpenHelper {

    private static NoticeDatabase instance;

    private NoticeDatabase(Context context) {
        super(context, "notice.db", null, 1);
    }

    /**
     * synchronized so two first callers cannot build two helpers. The application context is kept
     * so that the long-lived singleton does not hold on to an activity.
     */
    public static synchronized NoticeDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static SQLiteDatabase getReadableDb() {
        return instance.getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDb() {
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // draft_noticeinfo is keyed by uu_id. The other three tables have no primary key, so
        // inserting the same row twice keeps both copies.
        db.execSQL("CREATE TABLE draft_noticeinfo (uu_id TEXT PRIMARY KEY, id TEXT, logo TEXT, title TEXT, content TEXT,"
                + " imgs TEXT, createrPuid TEXT, insertTime INTEGER, createrName TEXT, toNames TEXT, toclazzs TEXT,"
                + " attachment TEXT, sourceType INTEGER, tag TEXT, shareUrl TEXT, reply TEXT, receiverArray TEXT,"
                + " tocc TEXT, sourceUrl TEXT, idCode TEXT, selPersonInfo TEXT, selPersonInfoCs TEXT,"
                + " type_notice TEXT, letterMode TEXT)");
        db.execSQL("CREATE TABLE list_noticeinfo (puid TEXT, id INTEGER, logo TEXT, title TEXT, content TEXT,"
                + " createrPuid TEXT, insertTime INTEGER, createrName TEXT, toNames TEXT, sourceType INTEGER,"
                + " idCode TEXT, send_sign INTEGER, top INTEGER, count_all INTEGER, count_read INTEGER,"
                + " isread INTEGER, folderId INTEGER, letterMode TEXT, receiverArray TEXT, tocc TEXT)");
        db.execSQL("CREATE TABLE noticeinfo (id TEXT, title TEXT, content TEXT, imgs TEXT, createrPuid TEXT,"
                + " insertTime INTEGER, createrName TEXT, toNames TEXT, attachment TEXT, sourceType INTEGER, tag TEXT,"
                + " reply TEXT, idCode TEXT, send_sign INTEGER, count_all INTEGER, count_read INTEGER, logo TEXT,"
                + " isread INTEGER, letterMode TEXT, receiverArray TEXT, tocc TEXT)");
        // Unlike the notice tables, this one names its columns folderTop and folderOrder; ORDER is
        // an SQL keyword and cannot be an unquoted column name.
        db.execSQL("CREATE TABLE list_noticefolder (puid TEXT, folderId INTEGER, createrPuid TEXT, folderTop INTEGER,"
                + " folderName TEXT, noticeCount INTEGER, folderOrder INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
