/*
 * Builds a SELECT on one entity's table from chained conditions, order, limit and offset, and runs
 * it through DbManager, which turns each row into an object. Conditions collect in a WhereBuilder,
 * whose text and bind args are added when findAll runs.
 */
package com.selnevio.core.xutils.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.selnevio.core.xutils.DbManager;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.db.table.TableEntity;
import com.selnevio.core.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one table: conditions, order, offset and limit.
 */
public class Selector<T> {
    private final DbManager db;
    private final TableEntity<T> table;
    private final WhereBuilder where = WhereBuilder.b();
    private final List<String> orders = new ArrayList<>();
    /**
     * -1 means no limit, since SQLite treats a negative LIMIT as none.
     */
    private int limit = -1;
    private int offset;

    public Selector(DbManager db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    /**
     * Calls where.and just like the and method: each condition joins the earlier ones with AND.
     */
    public Selector<T> where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector<T> and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector<T> or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        // The column name is quoted, and sort keys apply in the order they were added.
        orders.add("\"" + column + "\"" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public T findFirst() throws DbException {
        int oldLimit = limit;
        // Uses limit 1 only for this query; the finally block restores the old limit so the
        // selector can be reused.
        limit = 1;
        try {
            List<T> all = findAll();
            return all.isEmpty() ? null : all.get(0);
        } finally {
            limit = oldLimit;
        }
    }

    public List<T> findAll() throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"" + table.getName() + "\"");
        // Empty condition text means no WHERE clause.
        if (where.toString().length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ").append(TextUtils.join(",", orders));
        }
        // Always written; for example, LIMIT -1 OFFSET 0 when neither value was set.
        sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        List<T> result = new ArrayList<>();
        SqlInfo sqlInfo = new SqlInfo(sql.toString());
        // Binds args in the order the WhereBuilder lists them.
        for (Object arg : where.getArgs()) {
            sqlInfo.addBindArg(arg);
        }
        Cursor cursor = db.execQuery(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                result.add(db.read(table, cursor));
            }
        } finally {
            // Closes the cursor even if reading a row fails.
            cursor.close();
        }
        return result;
    }
}
