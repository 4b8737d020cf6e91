/*
 * Gives access to two stores. The three getMax methods pass a table name and book id to
 * EpubDbHelper's getMaxId. The guide flag is an int kept in the private "lib_reader" preferences.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.reader.epub.db.EpubDbHelper;

public class ReadingProgressUtil {

    /**
     * The preferences file name shared by getGuideFlag and setGuideFlag, which also share the key
     * "guide".
     */
    private static final String PREFS = "lib_reader";

    public static long getMaxPageMarkId(Context context, String bookId) {
        return EpubDbHelper.get(context).getMaxId("page_mark", bookId);
    }

    public static long getMaxBookMarkId(Context context, String bookId) {
        return EpubDbHelper.get(context).getMaxId("book_mark", bookId);
    }

    public static long getMaxRecordId(Context context, String bookId) {
        return EpubDbHelper.get(context).getMaxId("reading_record", bookId);
    }

    /** 0 until the guide has been shown. */
    public static int getGuideFlag(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("guide", 0);
    }

    public static void setGuideFlag(Context context, int flag) {
        // apply writes in the background, but a getGuideFlag call right after already sees the new
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("guide", flag).apply();
    }
}
