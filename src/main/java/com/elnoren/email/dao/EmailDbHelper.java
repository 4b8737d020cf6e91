package com.elnoren.email.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the mail accounts (server settings) and of which study user bound which account.
 */
public class EmailDbHelper extends SQLiteOpenHelper {
    public EmailDbHelper(Context context) {
        super(context, "email.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE server_info (login_name TEXT PRIMARY KEY, password TEXT, server_name TEXT, imap_port INTEGER, imaps_port INTEGER)");
        db.execSQL("CREATE TABLE account_bind (study_uid TEXT, login_name TEXT, uid INTEGER, current INTEGER, PRIMARY KEY (study_uid, login_name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
