/*
 * Stores where reading stopped in a book as one row of book_records, through its own database
 * helper.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 阅读记录：每本书读到的位置
 */
public class BookRecordDao {

    private final BookDbHelper helper;

    public BookRecordDao(Context context) {
        helper = new BookDbHelper(context);
    }

    public void saveRecord(String ssid, int pageType, int pageNo, int offset, String chapter, String extra) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("page_type", pageType);
        values.put("page_no", pageNo);
        values.put("offset", offset);
        values.put("chapter", chapter);
        values.put("extra", extra);
        // CONFLICT_REPLACE deletes any row with the same ssid and inserts this one. Each save
        // therefore overwrites the book's previous position completely, every column included.
        helper.getWritableDatabase().insertWithOnConflict("book_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
