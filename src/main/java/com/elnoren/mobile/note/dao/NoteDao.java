/*
 * Keeps notes in the shared notes database as one JSON document per row, keyed by cid. Every read
 * goes through query, which turns the json column back into Note objects with JsonHelper. Writes
 * serialise the whole note with the same helper.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.Note;
import com.fanzhou.common.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes kept on the device.
 */
public class NoteDao {

    private static NoteDao instance;
    private final NoteDbHelper dbHelper;

    public static synchronized NoteDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDao(context);
        }
        return instance;
    }

    private NoteDao(Context context) {
        dbHelper = NoteDbHelper.getInstance(context);
    }

    public Note getNote(String cid) {
        List<Note> notes = query("cid = ?", new String[]{cid});
        return notes.isEmpty() ? null : notes.get(0);
    }

    public List<Note> getNotes() {
        return query(null, null);
    }

    /**
     * Runs one query per cid and keeps the input order. A cid with no stored note is skipped, so
     * the result can be shorter than the list.
     */
    public List<Note> getNotesByCids(List<String> cids) {
        List<Note> notes = new ArrayList<>();
        for (String cid : cids) {
            Note note = getNote(cid);
            if (note != null) {
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * Inserts the note or replaces the one with its cid.
     */
    public boolean saveNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("cid", note.getCid());
        values.put("json", JsonHelper.getInstance().toJson(note));
        // replace removes any row with the same cid primary key before inserting. It returns -1 on
        // failure, which becomes false here.
        return dbHelper.getWritableDatabase().replace("note", null, values) != -1;
    }

    /**
     * Saves all the notes in one transaction; false if any fails.
     */
    public boolean insertNotes(List<Note> notes) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Note note : notes) {
                // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                // every note already saved in this batch. An empty list commits and returns true.
                if (!saveNote(note)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public void deleteNote(Note note) {
        // Matches on the note's cid only; the note's other fields are not compared.
        dbHelper.getWritableDatabase().delete("note", "cid = ?", new String[]{note.getCid()});
    }

    private List<Note> query(String selection, String[] args) {
        List<Note> notes = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("note", new String[]{"json"}, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                notes.add(JsonHelper.getInstance().fromJson(cursor.getString(0), Note.class));
            }
        } finally {
            cursor.close();
        }
        return notes;
    }
}
