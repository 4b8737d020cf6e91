/*
 * Stores NoteImage objects in the note_image table of the NoteDbHelper database. The whole object
 * is kept as JSON, and its code and local path are kept in their own columns so rows can be looked
 * up by either. One lazily built instance is shared. Reads fetch only the json column and turn it
 * back into a NoteImage with the shared JsonHelper; writes go through replace.
 */
package com.elnoren.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteDbHelper;
import com.fanzhou.common.JsonHelper;

/**
 * The note images kept on the device, by code and by file path.
 */
public class NoteImageDao {

    private static NoteImageDao instance;
    private final NoteDbHelper dbHelper;

    /**
     * Synchronized so that two threads calling at once cannot build two instances.
     */
    public static synchronized NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context);
        }
        return instance;
    }

    private NoteImageDao(Context context) {
        dbHelper = NoteDbHelper.getInstance(context);
    }

    public NoteImage getNoteImage(String code) {
        return query("code = ?", code);
    }

    public NoteImage getByLocalPath(String localPath) {
        return query("local_path = ?", localPath);
    }

    /**
     * Inserts the image or replaces the one with its code.
     */
    public void saveNoteImage(NoteImage image) {
        ContentValues values = new ContentValues();
        values.put("code", image.getCode());
        values.put("local_path", image.getLocalPath());
        values.put("json", JsonHelper.getInstance().toJson(image));
        dbHelper.getWritableDatabase().replace("note_image", null, values);
    }

    public void deleteByCode(String code) {
        dbHelper.getWritableDatabase().delete("note_image", "code = ?", new String[]{String.valueOf(code)});
    }

    /**
     * Returns null when no row matches. When several rows match, only the first is read. The
     * cursor is closed in finally even if parsing throws.
     */
    private NoteImage query(String selection, String arg) {
        Cursor cursor = dbHelper.getReadableDatabase().query("note_image", new String[]{"json"}, selection,
                new String[]{String.valueOf(arg)}, null, null, null);
        try {
            return cursor.moveToFirst() ? JsonHelper.getInstance().fromJson(cursor.getString(0), NoteImage.class) : null;
        } finally {
            cursor.close();
        }
    }
}
