/*
 * Gives DAOs the shared NoticeDatabase helper and three cursor readers: every row mapped into a
 * list, the first row mapped or null, and whether any row exists. Each reader treats a null cursor
 * as having no rows. Each one closes the cursor in finally, even when the mapper throws, so a
 * caller must not use the cursor after handing it over.
 */
package com.elnoren.mobile.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.notify.db.NoticeDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's DAOs: the database helper and reading rows through a mapper. Each read
 * closes its cursor.
 */
public class BaseDao {

    protected NoticeDatabase dbHelper;

    public BaseDao(Context context) {
        dbHelper = NoticeDatabase.getInstance(context);
    }

    /**
     * Returns an empty list, never null, for a null or empty cursor.
     */
    protected <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Rows after the first are ignored.
     */
    protected <T> T get(Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    protected boolean exist(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
