/*
 * Reads and writes rows of the books table in the bookshelf database, keyed by a book's ssid.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.Book;
import com.google.inject.Inject;

/**
 * 书架上的书
 */
public class BookDao {

    private final BookDbHelper helper;

    @Inject
    public BookDao(Context context) {
        // Each DAO makes its own helper, which opens the database through the application context.
        helper = new BookDbHelper(context);
    }

    public boolean exist(String ssid) {
        // The query selects a constant; whether a first row exists is the answer. The
        // try-with-resources block closes the cursor on both return and exception.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM books WHERE ssid = ?", new String[]{ssid})) {
            return cursor.moveToFirst();
        }
    }

    public void insertIfNotExist(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.ssid);
        values.put("title", book.title);
        values.put("author", book.author);
        values.put("publisher", book.publisher);
        values.put("publishdate", book.publishdate);
        values.put("page_num", book.pageNum);
        values.put("book_type", book.bookType);
        values.put("book_source", book.book_source);
        // CONFLICT_IGNORE leaves an existing row with the same ssid primary key untouched.
        // Inserting the same book a second time therefore keeps the first insert's fields, even if
        // they differ.
        helper.getWritableDatabase().insertWithOnConflict("books", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
