/*
 * Builds a WHERE condition text with quoted column names and ? placeholders, collecting the values
 * in a list that matches the placeholders one to one; callers read the two through toString and
 * getArgs.
 */
package com.selnevio.core.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause; the values go as bound arguments.
 */
public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        // The joining word goes only between terms, so the first term's join is dropped: b("a",
        // "=", 1).or("b", "=", 2) gives "a" = ? OR "b" = ? with args [1, 2].
        if (clause.length() > 0) {
            clause.append(' ').append(join).append(' ');
        }
        clause.append('"').append(column).append("\" ");
        // A null value adds no argument; "=" becomes IS NULL and any other operator becomes IS NOT
        // NULL.
        if (value == null) {
            clause.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            clause.append(op).append(" ?");
            args.add(SqlInfo.toDb(value));
        }
        return this;
    }

    public String toString() {
        return clause.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
