// Stand-in for the ActiveAndroid library (not served by any registry here).
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Base of the stored classes: one row of the table named by the subclass's @Table. Its only
 * state, the row id, is transient so Gson, parcels and reflective toString skip it.
 */
public abstract class Model {

    private transient Long id;

    /**
     * The row id, null until the first save.
     */
    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /**
     * Inserts the row the first time, updates it afterwards; returns the row id.
     */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ContentValues values = info.toValues(this);
        if (id != null) {
            if (db.update(info.quotedName(), values, TableInfo.ID + " = ?", new String[]{id.toString()}) > 0) {
                return id;
            }
            // the row was deleted meanwhile: store it again under the same id
            values.put(TableInfo.ID, id);
        }
        id = db.insertOrThrow(info.quotedName(), null, values);
        return id;
    }

    /**
     * Removes this row; the object keeps its id, so a later save stores it again.
     */
    public final void delete() {
        if (id == null) {
            return;
        }
        TableInfo info = TableInfo.get(getClass());
        ActiveAndroid.getDatabase().delete(info.quotedName(), TableInfo.ID + " = ?", new String[]{id.toString()});
    }

    /**
     * Rows of type whose column foreignKey holds this row's id.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
