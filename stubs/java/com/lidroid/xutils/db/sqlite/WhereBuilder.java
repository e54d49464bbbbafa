package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the xUtils 2 where clause (library not served): "column op ?" with the value kept
 * as a bound parameter.
 */
public class WhereBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.sql.append(columnName).append(' ').append(op).append(" ?");
        builder.args.add(value);
        return builder;
    }

    public String toSql() {
        return sql.toString();
    }

    public String[] toArgs() {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            Object value = args.get(i);
            result[i] = value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value);
        }
        return result;
    }
}
