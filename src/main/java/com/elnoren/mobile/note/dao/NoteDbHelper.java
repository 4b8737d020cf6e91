package com.elnoren.mobile.note.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database: notes, notebooks and note images, each row keyed by its cid or code with the
 * record as JSON.
 */
public class NoteDbHelper extends SQLiteOpenHelper {

    private static NoteDbHelper instance;

    public static synchronized NoteDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private NoteDbHelper(Context context) {
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE note (cid TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE notebook (cid TEXT PRIMARY KEY, can_sync INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE note_image (code TEXT PRIMARY KEY, local_path TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
