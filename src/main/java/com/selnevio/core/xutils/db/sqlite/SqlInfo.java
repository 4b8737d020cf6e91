/*
 * Holds one SQL text and the values to bind to its placeholders, in the order they are added. Each
 * value passes through toDb first, so booleans are stored as numbers.
 */
package com.selnevio.core.xutils.db.sqlite;

import com.selnevio.core.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * An SQL statement with its bound values.
 */
public class SqlInfo {
    private String sql;
    private final List<Object> bindArgs = new ArrayList<>();

    public SqlInfo() {
    }

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void addBindArg(KeyValue kv) {
        bindArgs.add(toDb(kv.value));
    }

    public void addBindArg(Object value) {
        bindArgs.add(toDb(value));
    }

    public String[] getBindArgsAsStrArray() {
        String[] args = new String[bindArgs.size()];
        for (int i = 0; i < args.length; i++) {
            // Null stays null rather than becoming the text "null"; other values go through
            // String.valueOf, so a bound true, already turned into 1, becomes "1".
            args[i] = bindArgs.get(i) == null ? null : String.valueOf(bindArgs.get(i));
        }
        return args;
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }

    /**
     * Booleans are kept as 1 and 0.
     */
    public static Object toDb(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value;
    }
}
