/*
 * Keeps home-screen resources in a SQLite table of their own database, one row per user, catalogue
 * and key. insert is the only write path. It deletes any matching row and then adds a fresh one,
 * which gives replace-by-key even though the table declares no unique key. Each row stores the
 * resource's JSON as text and a numeric update time.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.resource.home.HomeResource;

/**
 * The resources on each user's home screen (user, catalogue, key, JSON, update time).
 */
public class HomeResourceDao extends SQLiteOpenHelper {

    public HomeResourceDao(Context context) {
        // The application context is passed so that the helper does not hold on to an Activity.
        super(context.getApplicationContext(), "home_resources.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE home_resource (user_id TEXT, cataid TEXT, key TEXT, json TEXT, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the resource; an older row of the same user, catalogue and key is replaced. */
    public void insert(HomeResource resource) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps at most one row per user, catalogue and key, because the table
        // itself would accept duplicates.
        db.delete("home_resource", "user_id = ? AND cataid = ? AND key = ?",
                new String[]{resource.getUserId(), resource.getCataid(), resource.getKey()});
        ContentValues values = new ContentValues();
        values.put("user_id", resource.getUserId());
        values.put("cataid", resource.getCataid());
        values.put("key", resource.getKey());
        values.put("json", resource.getResourceJson());
        values.put("update_time", resource.getUpdateTime());
        db.insert("home_resource", null, values);
    }
}
