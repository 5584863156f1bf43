// Stand-in for the ActiveAndroid library (not served by any registry here).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table of one Model class, read from its annotations: creates the table on first use,
 * turns objects into column values and rows back into objects. Used by Model and the queries.
 */
public final class TableInfo {

    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();
    private static final Set<Class<?>> CREATED = Collections.synchronizedSet(new HashSet<Class<?>>());

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != Model.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())
                        && !Collection.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
    }

    private static TableInfo info(Class<? extends Model> type) {
        synchronized (INFOS) {
            TableInfo info = INFOS.get(type);
            if (info == null) {
                info = new TableInfo(type);
                INFOS.put(type, info);
            }
            return info;
        }
    }

    /**
     * The table of type, created in the database (with the tables it references) if this is
     * its first use. No lock is held while SQL runs: CREATE ... IF NOT EXISTS may run twice.
     */
    public static TableInfo get(Class<? extends Model> type) {
        TableInfo info = info(type);
        // Tables are created lazily here, one Model class at a time on its first use.
        // ActiveAndroid instead creates the tables of all its models when the database file is
        // first created.
        if (!CREATED.contains(type)) {
            info.create();
            CREATED.add(type);
            for (Field f : info.fields) {
                if (modelType(f) != null) {
                    get(modelType(f));
                }
            }
        }
        return info;
    }

    static void forgetCreatedTables() {
        CREATED.clear();
    }

    public String quotedName() {
        return quote(name);
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private static String columnName(Field f) {
        String n = f.getAnnotation(Column.class).name();
        return n.length() > 0 ? n : f.getName();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Model> modelType(Field f) {
        return Model.class.isAssignableFrom(f.getType()) ? (Class<? extends Model>) f.getType() : null;
    }

    private void create() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName())
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(quote(columnName(f))).append(' ').append(sqlType(f.getType()));
            Class<? extends Model> ref = modelType(f);
            Column.ForeignKeyAction action = f.getAnnotation(Column.class).onDelete();
            // A Model column whose action is NO_ACTION gets no REFERENCES clause in this stub.
            // ActiveAndroid declares the foreign key for every Model column, with the chosen ON
            // DELETE action.
            if (ref != null && action != Column.ForeignKeyAction.NO_ACTION) {
                sql.append(" REFERENCES ").append(quote(info(ref).name)).append('(').append(ID)
                        .append(") ON DELETE ").append(action.name().replace('_', ' '));
            }
        }
        sql.append(')');
        ActiveAndroid.getDatabase().execSQL(sql.toString());
        for (Field f : fields) {
            if (f.getAnnotation(Column.class).index()) {
                String column = columnName(f);
                ActiveAndroid.getDatabase().execSQL("CREATE INDEX IF NOT EXISTS " + quote("index_" + name + "_" + column)
                        + " ON " + quotedName() + " (" + quote(column) + ")");
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class
                || t == Date.class || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        // Enum, byte array and other field types throw here. ActiveAndroid stores enums as their
        // name text and byte arrays as BLOB.
        throw new IllegalArgumentException("ActiveAndroid stand-in: unsupported column type " + t.getName());
    }

    /**
     * The column values of model: booleans as 1/0, Model fields as their row id (null when
     * not saved), dates as milliseconds.
     */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (Field f : fields) {
            String column = columnName(f);
            Object v;
            try {
                v = f.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (v instanceof Model) {
                v = ((Model) v).getId();
            } else if (v instanceof Boolean) {
                v = (Boolean) v ? 1 : 0;
            } else if (v instanceof Date) {
                v = ((Date) v).getTime();
            }
            if (v == null) {
                values.putNull(column);
            } else if (v instanceof String) {
                values.put(column, (String) v);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(column, ((Number) v).doubleValue());
            } else {
                values.put(column, ((Number) v).longValue());
            }
        }
        return values;
    }

    /**
     * Builds one object per row of cursor. Model fields are loaded by id; seen holds the
     * objects loaded so far (key "table:id"), so a row met twice, or in a cycle, is one object.
     */
    public <T extends Model> List<T> read(Cursor cursor, Map<String, Model> seen) {
        List<T> result = new ArrayList<T>();
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            @SuppressWarnings("unchecked")
            T model = (T) seen.get(name + ":" + id);
            // seen lasts only for one query, so two queries give separate objects for the same
            // row. ActiveAndroid keeps a shared cache of loaded objects keyed by table and id.
            if (model == null) {
                model = newInstance();
                model.setId(id);
                seen.put(name + ":" + id, model);
                fill(model, cursor, seen);
            }
            result.add(model);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> T newInstance() {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (T) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("ActiveAndroid stand-in: " + type.getName() + " needs a no-argument constructor", e);
        }
    }

    private void fill(Model model, Cursor cursor, Map<String, Model> seen) {
        for (Field f : fields) {
            int i = cursor.getColumnIndex(columnName(f));
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            Object v;
            if (t == String.class) {
                v = cursor.getString(i);
            } else if (t == int.class || t == Integer.class) {
                v = cursor.getInt(i);
            } else if (t == long.class || t == Long.class) {
                v = cursor.getLong(i);
            } else if (t == short.class || t == Short.class) {
                v = cursor.getShort(i);
            } else if (t == boolean.class || t == Boolean.class) {
                v = cursor.getLong(i) != 0;
            } else if (t == float.class || t == Float.class) {
                v = cursor.getFloat(i);
            } else if (t == double.class || t == Double.class) {
                v = cursor.getDouble(i);
            } else if (t == Date.class) {
                v = new Date(cursor.getLong(i));
            } else {
                v = load(modelType(f), cursor.getLong(i), seen);
            }
            try {
                f.set(model, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Model load(Class<? extends Model> type, long id, Map<String, Model> seen) {
        TableInfo info = get(type);
        Model known = seen.get(info.name + ":" + id);
        if (known != null) {
            return known;
        }
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + info.quotedName() + " WHERE " + ID + " = ?",
                new String[]{String.valueOf(id)});
        try {
            List<Model> rows = info.read(cursor, seen);
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            cursor.close();
        }
    }
}
