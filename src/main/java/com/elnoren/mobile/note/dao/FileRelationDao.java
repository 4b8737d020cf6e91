/*
 * Stores file relations in their own SQLite file, as one flat table of four text columns. Lookups
 * and updates can use any one of those columns. Each find and update method passes its column name
 * to a private helper, which matches that column against a bound argument. values() maps a
 * relation's four fields to columns for both insert and update, and one shared instance is built
 * from the application context.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.note.bean.FileRelation;

/**
 * Keeps the file relations in the app's database, found by object id, CRC or address.
 */
public class FileRelationDao extends SQLiteOpenHelper {

    private static final String TABLE = "file_relation";
    private static FileRelationDao instance;

    private FileRelationDao(Context context) {
        super(context, "file_relation.db", null, 1);
    }

    public static synchronized FileRelationDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the activity or
            // service that first asked for it.
            instance = new FileRelationDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key or unique, so several rows may share an object id, CRC or address,
        // and insert adds a row even when a match already exists.
        db.execSQL("CREATE TABLE " + TABLE + " (objectid TEXT, crc TEXT, url TEXT, localPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FileRelation findByObjectId(String objectId) {
        return find("objectid", objectId);
    }

    public FileRelation findByCrc(String crc) {
        return find("crc", crc);
    }

    public FileRelation findByUrl(String url) {
        return find("url", url);
    }

    public void updateByObjectId(FileRelation relation) {
        update("objectid", relation.getObjectid(), relation);
    }

    public void updateByCrc(FileRelation relation) {
        update("crc", relation.getCrc(), relation);
    }

    public void updateByUrl(FileRelation relation) {
        update("url", relation.getUrl(), relation);
    }

    public void insert(FileRelation relation) {
        getWritableDatabase().insert(TABLE, null, values(relation));
    }

    private FileRelation find(String column, String value) {
        // The limit "1" returns at most one matching row, or null when none matches. When several
        // rows match, the query does not fix which one comes back. The try-with-resources block
        // closes the cursor on every path.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, column + " = ?", new String[]{value}, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FileRelation relation = new FileRelation();
            relation.setObjectid(cursor.getString(cursor.getColumnIndexOrThrow("objectid")));
            relation.setCrc(cursor.getString(cursor.getColumnIndexOrThrow("crc")));
            relation.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            relation.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("localPath")));
            return relation;
        }
    }

    private void update(String column, String value, FileRelation relation) {
        // Rewrites all four columns of every row whose column equals value. When no row matches,
        // nothing is written, so a caller that needs the row must insert it.
        getWritableDatabase().update(TABLE, values(relation), column + " = ?", new String[]{value});
    }

    private static ContentValues values(FileRelation relation) {
        ContentValues values = new ContentValues();
        values.put("objectid", relation.getObjectid());
        values.put("crc", relation.getCrc());
        values.put("url", relation.getUrl());
        values.put("localPath", relation.getLocalPath());
        return values;
    }
}
