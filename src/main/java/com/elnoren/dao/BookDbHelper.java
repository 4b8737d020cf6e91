/*
 * Opens the bookshelf SQLite database at version 1, creating it on first use with two tables:
 * books, keyed by ssid, and book_records, keyed by ssid alone.
 */
package com.elnoren.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 书架数据库：书和阅读记录
 */
public class BookDbHelper extends SQLiteOpenHelper {

    public BookDbHelper(Context context) {
        // The application context is passed on, so the helper does not keep a reference to the
        // activity or service it was made from.
        super(context.getApplicationContext(), "bookshelf.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE books (ssid TEXT PRIMARY KEY, title TEXT, author TEXT, publisher TEXT,"
                + " publishdate TEXT, page_num INTEGER, book_type INTEGER, book_source INTEGER)");
        // With ssid as the whole primary key, each book has room for a single reading position.
        db.execSQL("CREATE TABLE book_records (ssid TEXT, page_type INTEGER, page_no INTEGER,"
                + " offset INTEGER, chapter TEXT, extra TEXT, PRIMARY KEY (ssid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
