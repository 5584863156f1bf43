// Stand-in for the ActiveAndroid library (not served by any registry here).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Select().from(Type.class).where(...).orderBy(...).execute() / executeSingle().
 */
public final class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
