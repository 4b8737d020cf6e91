/*
 * Static access point: http hands out HttpManager.HTTP, and getDb caches one DbManager per
 * database name. It makes a new one when none is cached or when the config's context is a
 * different object. The synchronization keeps two threads from building the same name twice.
 */
package com.selnevio.core.xutils;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the HTTP client and of the SQLite databases.
 */
public final class x {
    private static final Map<String, DbManager> DBS = new HashMap<>();

    private x() {
    }

    public static HttpManager http() {
        return HttpManager.HTTP;
    }

    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        DbManager db = DBS.get(config.getDbName());
        if (db == null || db.getContext() != config.getContext()) {
            db = new DbManager(config);
            DBS.put(config.getDbName(), db);
        }
        return db;
    }
}
