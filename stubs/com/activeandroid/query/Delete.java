// Stand-in for the ActiveAndroid library (not served by any registry here).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Delete().from(Type.class).where(...).execute() removes the matching rows.
 */
public final class Delete {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
