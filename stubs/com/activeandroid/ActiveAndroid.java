// Stand-in for the ActiveAndroid library (not served by any registry here).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the app's one database. Tables are created on first use of each Model class (see
 * TableInfo), so initialize needs no list of models.
 */
public final class ActiveAndroid {

    static final String DATABASE_NAME = "renrezo.db";

    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    /**
     * Opens (or reopens, for a new context) the database file of the app.
     */
    public static synchronized void initialize(Context context) {
        String path = context.getDatabasePath(DATABASE_NAME).getPath();
        if (database != null && database.isOpen() && database.getPath().equals(path)) {
            TableInfo.forgetCreatedTables();
            return;
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        database.setForeignKeyConstraintsEnabled(true);
        TableInfo.forgetCreatedTables();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return database;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    /**
     * A rolled back transaction also drops the tables created inside it, so the record of
     * created tables is cleared first and each table is checked again on its next use.
     */
    public static void endTransaction() {
        TableInfo.forgetCreatedTables();
        getDatabase().endTransaction();
    }
}
