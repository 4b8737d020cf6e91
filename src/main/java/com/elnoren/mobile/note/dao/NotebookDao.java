/*
 * Keeps notebooks in the shared notes database as JSON keyed by cid. can_sync is also copied into
 * its own column so that rows can be filtered by it in SQL. Reads turn the json column back into
 * NoteBook objects through JsonHelper. updateNotebook writes the column and the JSON from the same
 * object, which keeps the two in step.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.note.NoteBook;
import com.fanzhou.common.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The notebooks kept on the device.
 */
public class NotebookDao {

    private static NotebookDao instance;
    private final NoteDbHelper dbHelper;

    public static synchronized NotebookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NotebookDao(context);
        }
        return instance;
    }

    private NotebookDao(Context context) {
        dbHelper = NoteDbHelper.getInstance(context);
    }

    /**
     * The notebooks whose canSync is the given value.
     */
    public List<NoteBook> getNotebooks(int canSync) {
        List<NoteBook> notebooks = new ArrayList<>();
        // can_sync has INTEGER affinity, so SQLite converts a text argument such as "1" to a
        // number before comparing.
        Cursor cursor = dbHelper.getReadableDatabase().query("notebook", new String[]{"json"}, "can_sync = ?",
                new String[]{String.valueOf(canSync)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                notebooks.add(JsonHelper.getInstance().fromJson(cursor.getString(0), NoteBook.class));
            }
        } finally {
            cursor.close();
        }
        return notebooks;
    }

    /**
     * Inserts the notebook or replaces the one with its cid.
     */
    public void updateNotebook(NoteBook notebook) {
        ContentValues values = new ContentValues();
        values.put("cid", notebook.getCid());
        values.put("can_sync", notebook.getCanSync());
        values.put("json", JsonHelper.getInstance().toJson(notebook));
        dbHelper.getWritableDatabase().replace("notebook", null, values);
    }

    /** The notebook with that cid, or null. */
    public NoteBook getNotebook(String cid) {
        Cursor cursor = dbHelper.getReadableDatabase().query("notebook", new String[]{"json"}, "cid = ?",
                new String[]{String.valueOf(cid)}, null, null, null);
        try {
            return cursor.moveToFirst() ? JsonHelper.getInstance().fromJson(cursor.getString(0), NoteBook.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The first notebook kept here with that name and, when one is given, that cid; or null.
     */
    public NoteBook findNotebook(String cid, String name) {
        // Only can_sync 0 and 1 are scanned, 0 first. A notebook with any other value is never
        // found, and a 0 notebook wins over a 1 notebook with the same name.
        List<NoteBook> notebooks = getNotebooks(0);
        notebooks.addAll(getNotebooks(1));
        for (NoteBook notebook : notebooks) {
            // A null name matches nothing, while a null cid matches any cid.
            if ((cid == null || cid.equals(notebook.getCid())) && name != null && name.equals(notebook.getName())) {
                return notebook;
            }
        }
        return null;
    }

    public boolean isNotebookExists(String cid) {
        Cursor cursor = dbHelper.getReadableDatabase().query("notebook", new String[]{"cid"}, "cid = ?",
                new String[]{String.valueOf(cid)}, null, null, null);
        try {
            // True when at least one row has this cid; only the cid column is fetched.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
