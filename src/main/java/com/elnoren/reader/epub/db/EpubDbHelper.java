/*
 * Keeps one SQLite helper per application context for four tables: page marks and bookmarks keyed
 * by uuid, preferences keyed by user, and reading records keyed by user and book. Marks are
 * written by insert-or-replace or by update on uuid. They are read back per book and user,
 * skipping rows whose operation is DELETE, so a deleted mark stays stored but is no longer listed.
 * Null book and user ids become empty strings both when written and when used as query arguments,
 * so writes and reads agree on them.
 */
package com.elnoren.reader.epub.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's local data: page marks and bookmarks (a delete keeps the row with operation
 * DELETE), settings per user and reading records per user and book.
 */
public class EpubDbHelper extends SQLiteOpenHelper {

    private static EpubDbHelper instance;

    /**
     * Builds a new helper when none exists or the caller's application context differs from the
     * one held; synchronized so two threads cannot each build one.
     */
    public static synchronized EpubDbHelper get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EpubDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;

    private EpubDbHelper(Context context) {
        // Database file name and schema version 1; onCreate builds the four tables on first open.
        super(context, "lib_reader_epub.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uuid is the primary key of both mark tables, so inserting a mark with an existing uuid
        // replaces the whole row.
        db.execSQL("CREATE TABLE page_mark (uuid TEXT PRIMARY KEY, id INTEGER, book_id TEXT, user_id TEXT, file_id INTEGER, content_id INTEGER, offset INTEGER, end_offset INTEGER, content TEXT, note_cid TEXT, operation INTEGER, create_time INTEGER, modify_time INTEGER)");
        db.execSQL("CREATE TABLE book_mark (uuid TEXT PRIMARY KEY, id INTEGER, book_id TEXT, user_id TEXT, file_id INTEGER, content_id INTEGER, offset INTEGER, content TEXT, operation INTEGER, create_time INTEGER)");
        db.execSQL("CREATE TABLE preference (user_id TEXT PRIMARY KEY, style INTEGER, text_level INTEGER, brightness INTEGER, font_zh TEXT, font_en TEXT, page_style INTEGER)");
        // The composite key gives one reading record per user and book.
        db.execSQL("CREATE TABLE reading_record (user_id TEXT, book_id TEXT, id INTEGER, mark TEXT, time INTEGER, PRIMARY KEY (user_id, book_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null becomes the empty string, so a mark saved without a user id is found by a lookup that
     * also passes null.
     */
    private static String nn(String s) {
        return s == null ? "" : s;
    }

    /**
     * Values come straight from the mark, and only the book and user ids go through nn, so other
     * text columns such as content can still be stored as NULL.
     */
    private static ContentValues values(PageMark m) {
        ContentValues v = new ContentValues();
        v.put("uuid", m.getUuid());
        v.put("id", m.getId());
        v.put("book_id", nn(m.getBookId()));
        v.put("user_id", nn(m.getUserId()));
        v.put("file_id", m.getFileId());
        v.put("content_id", m.getContentId());
        v.put("offset", m.getOffset());
        v.put("end_offset", m.getEndOffset());
        v.put("content", m.getContent());
        v.put("note_cid", m.getNoteCid());
        v.put("operation", m.getOperation());
        v.put("create_time", m.getCreateTime());
        v.put("modify_time", m.getModifyTime());
        return v;
    }

    private static ContentValues values(BookMarks m) {
        ContentValues v = new ContentValues();
        v.put("uuid", m.getUuid());
        v.put("id", m.getId());
        v.put("book_id", nn(m.getBookId()));
        v.put("user_id", nn(m.getUserId()));
        v.put("file_id", m.getFileId());
        v.put("content_id", m.getContentId());
        v.put("offset", m.getOffset());
        v.put("content", m.getContent());
        v.put("operation", m.getOperation());
        v.put("create_time", m.getCreateTime());
        return v;
    }

    public void insertPageMark(PageMark m) {
        // CONFLICT_REPLACE makes this an upsert on uuid, so it serves both for a new mark and for
        // rewriting an existing one.
        getWritableDatabase().insertWithOnConflict("page_mark", null, values(m), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePageMark(PageMark m) {
        // Matches by uuid only; when no row has that uuid, nothing is written.
        getWritableDatabase().update("page_mark", values(m), "uuid = ?", new String[]{m.getUuid()});
    }

    public void insertBookMarks(BookMarks m) {
        getWritableDatabase().insertWithOnConflict("book_mark", null, values(m), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateBookMarks(BookMarks m) {
        getWritableDatabase().update("book_mark", values(m), "uuid = ?", new String[]{m.getUuid()});
    }

    /** The book's page marks of the user that are not deleted. */
    public List<PageMark> getPageMarks(String bookId, String userId) {
        List<PageMark> list = new ArrayList<>();
        // Rows whose operation equals the DELETE ordinal are skipped, and results come sorted by
        // file id and then by offset within the file.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT uuid, id, file_id, content_id, offset, end_offset, content, note_cid, operation, create_time, modify_time FROM page_mark WHERE book_id = ? AND user_id = ? AND operation != ? ORDER BY file_id, offset",
                new String[]{nn(bookId), nn(userId), String.valueOf(PageMark.OPERATION.DELETE.ordinal())})) {
            while (c.moveToNext()) {
                PageMark m = new PageMark();
                m.setUuid(c.getString(0));
                m.setId(c.getLong(1));
                // Book and user ids are set from the arguments, not read from the row, so a null
                // argument yields marks with null ids even though the row holds empty strings.
                m.setBookId(bookId);
                m.setUserId(userId);
                m.setFileId(c.getInt(2));
                m.setContentId(c.getInt(3));
                m.setOffset(c.getInt(4));
                m.setEndOffset(c.getInt(5));
                m.setContent(c.getString(6));
                m.setNoteCid(c.getString(7));
                m.setOperation(c.getInt(8));
                m.setCreateTime(c.getLong(9));
                m.setModifyTime(c.getLong(10));
                list.add(m);
            }
        }
        return list;
    }

    /** The book's bookmarks of the user that are not deleted. */
    public List<BookMarks> getBookMarks(String bookId, String userId) {
        List<BookMarks> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT uuid, id, file_id, content_id, offset, content, operation, create_time FROM book_mark WHERE book_id = ? AND user_id = ? AND operation != ? ORDER BY file_id, offset",
                new String[]{nn(bookId), nn(userId), String.valueOf(BookMarks.OPERATION.DELETE.ordinal())})) {
            while (c.moveToNext()) {
                BookMarks m = new BookMarks();
                m.setUuid(c.getString(0));
                m.setId(c.getLong(1));
                m.setBookId(bookId);
                m.setUserId(userId);
                m.setFileId(c.getInt(2));
                m.setContentId(c.getInt(3));
                m.setOffset(c.getInt(4));
                m.setContent(c.getString(5));
                m.setOperation(c.getInt(6));
                m.setCreateTime(c.getLong(7));
                list.add(m);
            }
        }
        return list;
    }

    /** The highest cloud id in a table for a book, 0 when none. */
    public long getMaxId(String table, String bookId) {
        // MAX returns one row even when no row matches, so moveToFirst succeeds. The table name
        // goes into the SQL text directly, so it must name a table with id and book_id columns.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(id) FROM " + table + " WHERE book_id = ?", new String[]{nn(bookId)})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public Preference getPreference(String userId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT style, text_level, brightness, font_zh, font_en, page_style FROM preference WHERE user_id = ?", new String[]{nn(userId)})) {
            // Returns null, not a default preference, when the user has no saved row.
            if (!c.moveToFirst()) {
                return null;
            }
            Preference p = new Preference();
            p.setUserId(userId);
            p.setStyle(c.getInt(0));
            p.setTextLevel(c.getInt(1));
            p.setBrightness(c.getInt(2));
            p.setFontId_ZH(c.getString(3));
            p.setFontId_EN(c.getString(4));
            p.setPageStyle(c.getInt(5));
            return p;
        }
    }

    public void savePreference(Preference p) {
        ContentValues v = new ContentValues();
        v.put("user_id", nn(p.getUserId()));
        v.put("style", p.getStyle());
        v.put("text_level", p.getTextLevel());
        v.put("brightness", p.getBrightness());
        v.put("font_zh", p.getFontId_ZH());
        v.put("font_en", p.getFontId_EN());
        v.put("page_style", p.getPageStyle());
        // Replaces any earlier row for the same user, so at most one preference is kept per user.
        getWritableDatabase().insertWithOnConflict("preference", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ReadingRecord getReadingRecord(String userId, String bookId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, mark, time FROM reading_record WHERE user_id = ? AND book_id = ?", new String[]{nn(userId), nn(bookId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            ReadingRecord r = new ReadingRecord();
            r.setUserId(userId);
            r.setBookId(bookId);
            r.setId(c.getLong(0));
            r.setMark(c.getString(1));
            r.setTime(c.getLong(2));
            return r;
        }
    }

    public void saveReadingRecord(ReadingRecord r) {
        ContentValues v = new ContentValues();
        v.put("user_id", nn(r.getUserId()));
        v.put("book_id", nn(r.getBookId()));
        v.put("id", r.getId());
        v.put("mark", r.getMark());
        v.put("time", r.getTime());
        // Replaces the row for the same user and book, so only the latest record per book is kept.
        getWritableDatabase().insertWithOnConflict("reading_record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
