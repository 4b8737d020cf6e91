/*
 * Opens database db_notify_history, at schema version 3 when the one-argument constructor is used.
 * On first open it creates tb_notify_history, and it adds the missing use_type and notify_type
 * columns when an older version is opened.
 */
package com.elnoren.mobile.notify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifyHistoryDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "a";

    public NotifyHistoryDbHelper(Context context) {
        super(context, "db_notify_history", null, 3);
    }

    /**
     * Callers can pick the name and version here, but onUpgrade has steps only for starting
     * versions 1 and 2.
     */
    public NotifyHistoryDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public NotifyHistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * _id is an autoincrement surrogate key. The DAO locates rows by user_id, id, target_type and
     * notify_type, which carry no unique constraint, so duplicate rows can exist.
     */
    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tb_notify_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id TEXT, " +
                "target_type INTEGER, " +
                "id TEXT, " +
                "json TEXT, " +
                "update_time INTEGER, " +
                "use_type INTEGER, " +
                "notify_type INTEGER " +
                ");");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database receives both columns and a version 2 database receives only
        // notify_type. Any other starting version runs no statements.
        if (oldVersion == 1) {
            // 增加 use_type and notify_type 字段
            db.execSQL("ALTER TABLE " + "tb_notify_history" + " ADD use_type INTEGER");
            db.execSQL("ALTER TABLE " + "tb_notify_history" + " ADD notify_type INTEGER");
        } else if (oldVersion == 2) {
            // 增加 notify_type 字段
            db.execSQL("ALTER TABLE " + "tb_notify_history" + " ADD notify_type INTEGER");
        }
    }
    
    
}
