/*
 * Stores download records for chapters in the tb_cc_chapter SQLite table through one shared DAO,
 * whose constructor prepares the table before any query runs. toContentValues turns an entity into
 * columns and the static rowMapper rebuilds entities from them, so the two must use the same
 * column names. Every single-row operation finds a row by the three values puid, id and course_id.
 * saveChapter checks that key with exists and then either updates or inserts. queryChapters takes
 * a raw selection string and returns a list that is never null.
 */
package com.elnoren.mobile.rklive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.BaseRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.db.TableHelper;
import com.elnoren.mobile.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class RkChapterDao extends BaseDao {

    /**
     * Lazily created shared instance, built from the application context rather than from whatever
     * context the first caller passes.
     */
    private static RkChapterDao instance;

    /**
     * The first call creates the instance and later calls return that same object, so their
     * context argument is ignored.
     */
    public static RkChapterDao getInstance(Context context) {
        if (null == instance) {
            instance = new RkChapterDao(context.getApplicationContext());
        }
        return instance;
    }

    private RkChapterDao(Context context) {
        // Passes the writable database, the table definition and the table name to TableHelper
        // once, when the shared instance is built, so the later methods can query tb_cc_chapter.
        super(context);
        TableHelper.ensureTable(dbHelper.getWritableDatabase(), new RkChapterTable(),
            "tb_cc_chapter");
    }

    /**
     * Column names here must match the ones rowMapper reads back. The key columns puid, id and
     * course_id are written too, so an update rewrites them with the same values it matched on.
     */
    private ContentValues toContentValues(RkChapterEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("course_id", entity.getCourseId());
        values.put("live_id", entity.getLiveId());
        values.put("record_id", entity.getRecordId());
        values.put("room_id", entity.getRoomId());
        values.put("teacher", entity.getTeacher());
        values.put("classify", entity.getClassify());
        values.put("time_stamp", entity.getTimeStamp());
        values.put("chapter_name", entity.getChapterName());
        values.put("download_status", entity.getDownloadStatus());
        values.put("chapter_index", entity.getChapterIndex());
        values.put("current_size", entity.getCurrentSize());
        values.put("total_size", entity.getTotalSize());
        values.put("file_path", entity.getFilePath());
        values.put("course_name", entity.getCourseName());
        values.put("share", entity.getShare());
        values.put("expiry_time", entity.getExpiryTime());
        values.put("is_start_download", entity.isStartDownload());
        values.put("download_url", entity.getDownloadUrl());
        values.put("puid", entity.getPuid());
        values.put("sub_room_id", entity.getSubRoomId());
        values.put("unzip_status", entity.getUnzipStatus());
        return values;
    }

    public long saveChapter(RkChapterEntity entity) {
        // The numeric ids are turned into strings by concatenation so they can be bound as
        // selection arguments. For example, course 12 and chapter 3 become "12" and "3".
        boolean exists = exists(entity.getPuid(), "" + entity.getCourseId(), "" + entity.getId());
        // Returns the number of rows that update changed, or the row id from insert, which
        // SQLiteDatabase reports as -1 on failure.
        return exists ? updateChapter(entity) : insertChapter(entity);
    }

    public boolean exists(String puid, String courseId, String id) {
        boolean exist = false;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // The arguments are bound in the order puid, id, course_id to match the placeholders,
        // although the method's parameters arrive as puid, courseId, id.
        Cursor cursor = readableDatabase.query("tb_cc_chapter", null,
            "puid=? and id=? and course_id=?", new String[]{puid, id, courseId}, null, null, null);
        try {
            if (cursor != null) {
                // Only the row count is used; no column is read.
                exist = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            // 读取失败时按不存在处理
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released even if reading the count throws.
                cursor.close();
            }
        }
        return exist;
    }

    private long updateChapter(RkChapterEntity entity) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = toContentValues(entity);
        // Uses the same key and argument order as exists. The result is 0 when no row matches.
        return writableDatabase.update("tb_cc_chapter", contentValues,
            "puid=? and id=? and course_id=?",
            new String[]{entity.getPuid(), entity.getId() + "",entity.getCourseId() + ""});
    }

    public long insertChapter(RkChapterEntity entity) {
        ContentValues values = toContentValues(entity);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // Does not check for an existing row; saveChapter is the caller that checks exists first.
        return writableDatabase.insert("tb_cc_chapter", null, values);
    }

    public long deleteChapter(String puid, String courseId, String chapterId) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // Returns the number of deleted rows, which is 0 when no row has this key.
        return writableDatabase.delete("tb_cc_chapter", "puid=? and id=? and course_id=?",
            new String[]{puid, chapterId, courseId});
    }

    /** The row of that chapter, or null. */
    public RkChapterEntity getChapter(String puid, String courseId, String id) {
        // Cursor handling and mapping are left to the inherited get helper, which is given the
        // shared rowMapper.
        return get(dbHelper.getReadableDatabase().query("tb_cc_chapter", null, "puid=? and id=? and course_id=?",
            new String[]{puid, id, courseId}, null, null, null), rowMapper);
    }

    public List<RkChapterEntity> queryChapters(String selection) {
        // The selection is put into the SQL exactly as given, with no bound arguments, so any
        // values in it must be written inline.
        return queryChapters(selection, null);
    }

    public List<RkChapterEntity> queryChapters(String selection, String orderBy) {
        List<RkChapterEntity> entities = new ArrayList<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // A closed database gives an empty list instead of an exception.
        if (!readableDatabase.isOpen()) {
            return entities;
        }
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query("tb_cc_chapter", null, selection, null, null, null, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                // moveToNext starts before the first row, so each row is mapped once, in cursor
                // order.
                while (cursor.moveToNext()) {
                    RkChapterEntity mapRow = rowMapper.mapRow(cursor);
                    entities.add(mapRow);
                }
            }
        } catch (Exception e) {
            // 出错时返回已读取的记录
        } finally {
            if (cursor != null) {
                // Closed in finally whether mapping succeeded or threw.
                cursor.close();
            }
        }
        // Never null: it is empty when the database is closed or when no row matched.
        return entities;
    }

    /**
     * Shared, stateless mapper used by getChapter and queryChapters. It reads each column by name,
     * so the order of columns in the table does not matter.
     */
    public static final RowMapper<RkChapterEntity> rowMapper = new BaseRowMapper<RkChapterEntity>() {

        @Override
        public RkChapterEntity mapRow(Cursor rs) throws SQLiteException {
            RkChapterEntity s = new RkChapterEntity();

            s.setId(getInt(rs, "id"));
            s.setCourseId(getInt(rs, "course_id"));
            s.setLiveId(getString(rs, "live_id"));
            s.setRecordId(getString(rs, "record_id"));
            s.setRoomId(getString(rs, "room_id"));
            s.setTeacher(getString(rs, "teacher"));
            s.setClassify(getString(rs, "classify"));
            s.setTimeStamp(getString(rs, "time_stamp"));
            s.setChapterName(getString(rs, "chapter_name"));
            s.setDownloadStatus(getInt(rs, "download_status"));
            s.setChapterIndex(getInt(rs, "chapter_index"));
            s.setCurrentSize(getInt(rs, "current_size"));
            s.setTotalSize(getLong(rs, "total_size"));
            s.setFilePath(getString(rs, "file_path"));
            s.setCourseName(getString(rs, "course_name"));
            s.setShare(getString(rs, "share"));
            s.setExpiryTime(getString(rs, "expiry_time"));
            // Stored as an int. saveDownloadRecords in the selection screen writes 1 when a
            // download is queued.
            s.setStartDownload(getInt(rs, "is_start_download"));
            s.setDownloadUrl(getString(rs, "download_url"));
            s.setPuid(getString(rs, "puid"));
            s.setSubRoomId(getString(rs, "sub_room_id"));
            s.setUnzipStatus(getInt(rs, "unzip_status"));
            return s;
        }
    };
}
