package com.elnoren.core.dao;

import android.database.Cursor;

/**
 * A row mapper that reads columns by name; a column the row lacks reads as null or 0.
 */
public abstract class BaseRowMapper<T> implements RowMapper<T> {

    protected String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    protected long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
