package com.elnoren.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates a table on first use, from the columns its description gives.
 */
public class TableHelper {

    public interface Table {
        /** The column definitions, e.g. "id INTEGER, name TEXT". */
        String getColumns();
    }

    public static void ensureTable(SQLiteDatabase db, Table table, String name) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + table.getColumns() + ")");
    }
}
