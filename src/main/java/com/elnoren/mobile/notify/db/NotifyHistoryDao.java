/*
 * Reads and writes table tb_notify_history in its own database, which NotifyHistoryDbHelper opens.
 * A record is found by user_id, id, target_type and notify_type. A row whose notify_type is NULL
 * matches whatever type is asked for. findOne, update2 and deleteOne all use this key, and save
 * combines exists with update2 or insert2. Every method catches exceptions, prints them and
 * returns -1, null or a possibly partial list instead of throwing.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.notify.NotifyHistory;

import java.util.ArrayList;
import java.util.List;

public class NotifyHistoryDao {

    /**
     * Each NotifyHistoryDao builds its own helper, so separate DAO instances open the database
     * through separate SQLiteOpenHelper objects.
     */
    private NotifyHistoryDbHelper dbHelper;

    public NotifyHistoryDao(Context context) {
        dbHelper = new NotifyHistoryDbHelper(context);
    }

    /**
     * Returns the new row id, or -1 when the insert fails or any exception is caught.
     */
    public long insert2(NotifyHistory o) {
        long ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", o.getUserId());
            values.put("id", o.getId());
            values.put("target_type", o.getTargetType());
            values.put("json", o.getJson());
            values.put("update_time", o.getUpdateTime());
            values.put("use_type", o.getUseType());
            values.put("notify_type", o.getNotifyType());

            ret = db.insert("tb_notify_history", "user_id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the number of changed rows, or -1 on an exception. A row with NULL notify_type also
     * matches and has the given notify_type written into it. A null user id or id makes the string
     * binding throw, which is caught, so the result is -1.
     */
    public long update2(NotifyHistory o) {
        long ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", o.getUserId());
            values.put("id", o.getId());
            values.put("target_type", o.getTargetType());
            values.put("json", o.getJson());
            values.put("update_time", o.getUpdateTime());
            values.put("use_type", o.getUseType());
            values.put("notify_type", o.getNotifyType());
            ret = db.update("tb_notify_history", values, "user_id = ? AND id = ? AND target_type = ? AND (notify_type = ? OR notify_type IS NULL)",
                    new String[] { o.getUserId(), o.getId(), o.getTargetType() + "", o.getNotifyType() + "" });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Rows come back in no fixed order. Asking for type 2 returns rows with notify_type 2 and
     * those with NULL notify_type.
     */
    public List<NotifyHistory> queryByUserAndType(String userId, int type) {
        List<NotifyHistory> notifyHistoryList = new ArrayList<NotifyHistory>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("tb_notify_history",
                    NotifyHistoryContract.History.COLUMNS,
                    "user_id = ? AND (notify_type = ? OR notify_type IS NULL)",
                    new String[] { userId, type + "" }, null,
                    null, null);
            while (cursor.moveToNext()) {
                NotifyHistory o = new NotifyHistory();

                o.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                o.setId(cursor.getString(cursor.getColumnIndex("id")));
                o.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
                o.setJson(cursor.getString(cursor.getColumnIndex("json")));
                o.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                o.setUseType(cursor.getInt(cursor.getColumnIndex("use_type")));
                o.setNotifyType(cursor.getInt(cursor.getColumnIndex("notify_type")));

                notifyHistoryList.add(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notifyHistoryList;
    }

    /**
     * If several rows match, the loop overwrites o each time, so the last row returned wins. The
     * result is null when nothing matches or an error is caught.
     */
    public NotifyHistory findOne(String userId, String id, int targetType, int type) {
        NotifyHistory o = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("tb_notify_history",
                    NotifyHistoryContract.History.COLUMNS,
                    "user_id = ? AND id = ? AND target_type = ? AND (notify_type = ? OR notify_type IS NULL)",
                    new String[] { userId, id, targetType + "",
                            type + "" }, null,
                    null, null);
            while (cursor.moveToNext()) {
                o = new NotifyHistory();

                o.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                o.setId(cursor.getString(cursor.getColumnIndex("id")));
                o.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
                o.setJson(cursor.getString(cursor.getColumnIndex("json")));
                o.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                o.setUseType(cursor.getInt(cursor.getColumnIndex("use_type")));
                o.setNotifyType(cursor.getInt(cursor.getColumnIndex("notify_type")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return o;
    }

    /**
     * Returns the number of deleted rows, or -1 on an exception. Rows with NULL notify_type for
     * the same user, id and target type are deleted too.
     */
    public int deleteOne(String userId, String id, int targetType, int type) {
        int ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ret = db.delete("tb_notify_history",
                    "user_id = ? AND id = ? AND target_type = ? AND (notify_type = ? OR notify_type IS NULL)",
                    new String[] { userId, id, targetType + "",
                            type + "" });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 按 update_time 升序查询该用户指定类型的记录
     */
    public List<NotifyHistory> queryByUserOrdered(String userId, int type) {
        List<NotifyHistory> notifyHistoryList = new ArrayList<NotifyHistory>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("tb_notify_history",
                    NotifyHistoryContract.History.COLUMNS,
                    "user_id = ? AND (notify_type = ? OR notify_type IS NULL)", new String[] { userId, type + "" }, null,
                    null, "update_time asc");
            // Uses the same row mapping as queryByUserAndType. An exception partway through
            // returns the rows already read.
            while (cursor.moveToNext()) {
                NotifyHistory o = new NotifyHistory();
                o.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                o.setId(cursor.getString(cursor.getColumnIndex("id")));
                o.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
                o.setJson(cursor.getString(cursor.getColumnIndex("json")));
                o.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                o.setUseType(cursor.getInt(cursor.getColumnIndex("use_type")));
                o.setNotifyType(cursor.getInt(cursor.getColumnIndex("notify_type")));
                notifyHistoryList.add(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notifyHistoryList;
    }

    /**
     * True whenever findOne finds a row, including one whose stored notify_type is NULL.
     */
    public Boolean exists(NotifyHistory o) {
        return findOne(o.getUserId(), o.getId(), o.getTargetType(), o.getNotifyType()) != null;
    }

    /**
     * A null record is ignored. The results of update2 and insert2 are thrown away, so a failed
     * write shows only in the printed stack trace.
     */
    public void save(NotifyHistory o) {
        if (o == null) {
            return;
        }
        if (exists(o)) {
            update2(o);
        } else {
            insert2(o);
        }
    }

}
