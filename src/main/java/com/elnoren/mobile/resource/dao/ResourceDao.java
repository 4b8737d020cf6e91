/*
 * Stores each user's resource content in a SQLite table matched by owner, catalogue and key,
 * through a process-wide helper from getInstance. update rewrites only the content column of the
 * matching rows, and delete removes them. Both return the number of rows touched, so zero means
 * nothing was stored under that triple. No method shown here inserts rows.
 */
package com.elnoren.mobile.resource.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The resources each user keeps on the home screen (owner, catalogue, key, content).
 */
public class ResourceDao extends SQLiteOpenHelper {

    /**
     * Created lazily under the class lock in getInstance; the constructor is public, so other
     * instances can also be made directly.
     */
    private static ResourceDao instance;

    public ResourceDao(Context context) {
        super(context.getApplicationContext(), "resources.db", null, 1);
    }

    public static synchronized ResourceDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE resource (owner TEXT, cataid TEXT, key TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Writes the resource's content over the stored row of its owner, catalogue and key. */
    public int update(com.elnoren.mobile.resource.Resource resource) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("content", resource.getContent());
        // Rows are matched on all three columns, and every column except content keeps its stored
        // value.
        return getWritableDatabase().update("resource", values, "owner = ? AND cataid = ? AND key = ?",
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
    }

    public int delete(String owner, String cataid, String key) {
        return getWritableDatabase().delete("resource", "owner = ? AND cataid = ? AND key = ?", new String[]{owner, cataid, key});
    }
}
