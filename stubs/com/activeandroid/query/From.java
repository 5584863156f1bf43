// Stand-in for the ActiveAndroid library (not served by any registry here).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The table part of a Select or Delete. Arguments are bound as text (so a number finds the
 * same digits stored as text): a Boolean as 1 or 0, a Model as its row id, a Date as its
 * milliseconds, null as SQL NULL.
 */
public final class From<T extends Model> {

    private final Class<T> type;
    private final boolean delete;
    private final List<String> clauses = new ArrayList<String>();
    private final List<Object> arguments = new ArrayList<Object>();
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /**
     * Adds a condition; several where calls are joined with AND.
     */
    public From<T> where(String clause, Object... args) {
        clauses.add(clause);
        Collections.addAll(arguments, args);
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The matching rows (a Delete removes them and returns an empty list).
     */
    public List<T> execute() {
        return run(null);
    }

    /**
     * The first matching row, or null.
     */
    public T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> run(String limit) {
        TableInfo info = TableInfo.get(type);
        StringBuilder sql = new StringBuilder(delete ? "DELETE FROM " : "SELECT * FROM ").append(info.quotedName());
        for (int i = 0; i < clauses.size(); i++) {
            sql.append(i == 0 ? " WHERE (" : " AND (").append(clauses.get(i)).append(')');
        }
        if (orderBy != null && !delete) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null && !delete) {
            sql.append(" LIMIT ").append(limit);
        }
        List<String> bound = new ArrayList<String>();
        String text = bind(sql.toString(), bound);
        if (delete) {
            ActiveAndroid.getDatabase().execSQL(text, bound.toArray());
            return new ArrayList<T>();
        }
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(text, bound.toArray(new String[bound.size()]));
        try {
            return info.read(cursor, new HashMap<String, Model>());
        } finally {
            cursor.close();
        }
    }

    /**
     * Fills bound with the text of each argument; a null argument's '?' becomes NULL in the SQL.
     */
    private String bind(String sql, List<String> bound) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (char c : sql.toCharArray()) {
            if (c == '?' && next < arguments.size()) {
                String value = text(arguments.get(next++));
                if (value == null) {
                    out.append("NULL");
                    continue;
                }
                bound.add(value);
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String text(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        if (arg instanceof Model) {
            Long id = ((Model) arg).getId();
            return id == null ? null : id.toString();
        }
        if (arg instanceof Date) {
            return String.valueOf(((Date) arg).getTime());
        }
        return arg == null ? null : String.valueOf(arg);
    }
}
