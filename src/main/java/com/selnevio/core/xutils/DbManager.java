/*
 * Stores plain objects in SQLite, one table per class, described by TableEntity's column map of
 * fields. getTable builds and caches that description and issues CREATE TABLE IF NOT EXISTS the
 * first time each class is used, and every public method goes through it before writing SQL.
 * Writes turn an entity's fields into an ordered name-to-value map, build SQL with ? marks and
 * bind the values in that same order. Reads turn each cursor row back into a new object by field
 * type. Selector builds queries and calls execQuery and read here.
 */
package com.selnevio.core.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.Selector;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.db.table.TableEntity;
import com.selnevio.core.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An SQLite database that keeps entity objects in the tables of their classes, made on first use.
 */
public class DbManager {

    /**
     * Settings for the database file: the name and version that the SQLiteOpenHelper in the
     * DbManager constructor receives.
     */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            // Keeps the application context rather than the one passed in.
            this.context = context.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }
    }

    private final Context context;
    private final SQLiteDatabase db;
    /**
     * Cache of table descriptions per class, filled by getTable.
     */
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();
    /**
     * Classes whose CREATE TABLE has already run on this manager.
     */
    private final Set<Class<?>> created = new HashSet<>();

    DbManager(DaoConfig config) {
        context = config.getContext();
        // getWritableDatabase opens or creates the file during construction. onCreate and
        // onUpgrade do nothing, because tables are made lazily in getTable.
        db = new SQLiteOpenHelper(context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    Context getContext() {
        return context;
    }

    /**
     * Synchronized so that the cache and the created set are filled once per class even when
     * several threads call it.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> TableEntity<T> getTable(Class<T> type) throws DbException {
        TableEntity<T> table = (TableEntity<T>) tables.get(type);
        if (table == null) {
            table = new TableEntity<>(type);
            tables.put(type, table);
        }
        // Set.add returns true only the first time, so the CREATE statement runs once per class
        // per manager.
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table.getName() + "\" (");
            for (Map.Entry<String, Field> c : table.getColumnMap().entrySet()) {
                // Example: a long auto id "id" and a String "name" build CREATE TABLE IF NOT
                // EXISTS "t" ("id" INTEGER PRIMARY KEY AUTOINCREMENT,"name" TEXT, at this point,
                // with a comma still trailing.
                sql.append('"').append(c.getKey()).append("\" ").append(typeOf(c.getValue().getType()));
                if (c.getValue() == table.getId()) {
                    sql.append(table.isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                sql.append(',');
            }
            // Turns the trailing comma after the last column into the closing parenthesis.
            sql.setCharAt(sql.length() - 1, ')');
            exec(sql.toString());
        }
        return table;
    }

    /**
     * Maps a field type to a column type: integer and boolean types to INTEGER, double and float
     * to REAL, and anything else to TEXT.
     */
    private static String typeOf(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class || t == Boolean.class) {
            return "INTEGER";
        }
        return t == double.class || t == float.class || t == Double.class || t == Float.class ? "REAL" : "TEXT";
    }

    public <T> Selector<T> selector(Class<T> type) throws DbException {
        return new Selector<>(this, getTable(type));
    }

    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, true);
    }

    private void insert(Object entity, boolean replace) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        try {
            Object idValue = table.getId().get(entity);
            // An auto id that is null or 0 marks a new row, whose id SQLite assigns.
            boolean newAuto = table.isAutoId() && (idValue == null || ((Number) idValue).longValue() == 0);
            Map<String, Object> values = values(table, entity, null);
            if (newAuto) {
                // Leaving the id column out lets SQLite pick the next row id.
                values.remove(table.getIdName());
            }
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            SqlInfo sql = new SqlInfo();
            for (Map.Entry<String, Object> v : values.entrySet()) {
                // names and marks come from the same ordered map as the bind args, so each ? lines
                // up with its column.
                names.append(names.length() > 0 ? "," : "").append('"').append(v.getKey()).append('"');
                marks.append(marks.length() > 0 ? ",?" : "?");
                sql.addBindArg(v.getValue());
            }
            // With replace, a row that has the same primary key is replaced instead of the insert
            // failing.
            sql.setSql((replace ? "INSERT OR REPLACE" : "INSERT") + " INTO \"" + table.getName() + "\" (" + names + ") VALUES (" + marks + ")");
            execNonQuery(sql);
            if (newAuto) {
                // Reads the row id of this insert on the same connection and writes it back into
                // the entity.
                Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
                c.moveToFirst();
                long row = c.getLong(0);
                c.close();
                Field id = table.getId();
                // The row id is cast to int for int or Integer id fields, and kept as long
                // otherwise.
                id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) row : (Object) (int) row);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the given columns (all when none is given) of the entity to its row.
     */
    public void update(Object entity, String... columns) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        try {
            // The row is matched by the entity's id value; with no columns named, every column,
            // the id included, is written.
            WhereBuilder where = WhereBuilder.b(table.getIdName(), "=", table.getId().get(entity));
            set(table, values(table, entity, columns.length == 0 ? null : columns), where);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public int update(Class<?> type, WhereBuilder where, KeyValue... values) throws DbException {
        // LinkedHashMap keeps the given order so that the SET names and the bind args line up.
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValue kv : values) {
            map.put(kv.key, SqlInfo.toDb(kv.value));
        }
        return set(getTable(type), map, where);
    }

    private int set(TableEntity<?> table, Map<String, Object> values, WhereBuilder where) throws DbException {
        StringBuilder sets = new StringBuilder();
        SqlInfo sql = new SqlInfo();
        for (Map.Entry<String, Object> v : values.entrySet()) {
            sets.append(sets.length() > 0 ? "," : "").append('"').append(v.getKey()).append("\"=?");
            sql.addBindArg(v.getValue());
        }
        // Where args are bound after the SET values because their ? marks come later in the
        // statement.
        for (Object arg : where.getArgs()) {
            sql.addBindArg(arg);
        }
        sql.setSql("UPDATE \"" + table.getName() + "\" SET " + sets + " WHERE " + where);
        execNonQuery(sql);
        // Returns the number of rows this UPDATE touched.
        return changes();
    }

    public int delete(Class<?> type, WhereBuilder where) throws DbException {
        TableEntity<?> table = getTable(type);
        SqlInfo sql = new SqlInfo("DELETE FROM \"" + table.getName() + "\" WHERE " + where);
        for (Object arg : where.getArgs()) {
            sql.addBindArg(arg);
        }
        execNonQuery(sql);
        return changes();
    }

    /**
     * SQLite's changes() gives the row count of the last INSERT, UPDATE or DELETE on this
     * connection.
     */
    private int changes() {
        Cursor c = db.rawQuery("SELECT changes()", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Runtime failures from SQLite come back as DbException; the caller must close the returned
     * cursor.
     */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return db.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    private static Map<String, Object> values(TableEntity<?> table, Object entity, String[] columns) throws IllegalAccessException {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> c : table.getColumnMap().entrySet()) {
            // A null list takes every column; otherwise only the named ones are taken, in the
            // column map's order.
            if (columns == null || Arrays.asList(columns).contains(c.getKey())) {
                values.put(c.getKey(), SqlInfo.toDb(c.getValue().get(entity)));
            }
        }
        return values;
    }

    /**
     * Reads the current row of the cursor into a new entity.
     */
    public <T> T read(TableEntity<T> table, Cursor cursor) throws DbException {
        try {
            // The entity class needs a no-argument constructor that newInstance can call.
            T entity = table.getEntityType().newInstance();
            for (Map.Entry<String, Field> c : table.getColumnMap().entrySet()) {
                int i = cursor.getColumnIndex(c.getKey());
                // A missing or NULL column leaves the field at whatever value the new instance
                // holds.
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Field f = c.getValue();
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(entity, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Booleans are stored as integers, so only 1 reads as true.
                    f.set(entity, cursor.getInt(i) == 1);
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, cursor.getFloat(i));
                } else {
                    // Any other field type is read as text.
                    f.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
