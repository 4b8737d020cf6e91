/*
 * A single shared instance that hands out a new database configuration on each call: name
 * "recordereditor.db", version 1.
 */
package com.selnevio.utils;

import android.content.Context;

import com.selnevio.core.xutils.DbManager;

/**
 * The configuration of the notes database.
 */
public class DatabaseProvider {
    private static final DatabaseProvider INSTANCE = new DatabaseProvider();

    public static DatabaseProvider getInstance() {
        return INSTANCE;
    }

    public DbManager.DaoConfig getDaoConfig(Context context) {
        return new DbManager.DaoConfig(context).setDbName("recordereditor.db").setDbVersion(1);
    }
}
