/*
 * Keeps each widget's config JSON as text in a SQLite table keyed by widget tag, reached through
 * the DatabaseManager singleton. DatabaseManager calls createTable when the database is first made
 * or upgraded. Reads parse the text back into a JSONObject, and writes overwrite by tag.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * The stored JSON config of each widget, one row per widget tag. No method throws: errors are
 * logged.
 */
public class ConfigTable {
    private static final String TAG = ConfigTable.class.getSimpleName();

    private static final String TABLE = "widget_config";
    private static final String COLUMN_TAG = "tag";
    private static final String COLUMN_PROPERTIES = "properties";

    private final DatabaseManager db;

    /**
     * The constructor is package-private: only DatabaseManager builds this table, once, and hands
     * it out through getConfigTable.
     */
    ConfigTable(DatabaseManager db) {
        this.db = db;
    }

    static void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS lets both onCreate and onUpgrade run this without failing on an existing
        // table, and the tag primary key allows one row per tag.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + COLUMN_TAG + " TEXT PRIMARY KEY, "
                + COLUMN_PROPERTIES + " TEXT)");
    }

    /**
     * Returns the config stored under tag, or null when there is none.
     */
    public JSONObject loadProperties(String tag) {
        try {
            Cursor cursor = db.getWritableDatabase().query(TABLE, new String[]{COLUMN_PROPERTIES},
                    COLUMN_TAG + " = ?", new String[]{tag}, null, null, null);
            try {
                // No row gives null. Text that is not valid JSON throws, is logged below, and also
                // gives null.
                return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
            } finally {
                // The cursor is closed in finally, so it is released even when parsing fails.
                cursor.close();
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load properties of " + tag + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores props under tag, replacing what was there.
     */
    public void insertProperties(String tag, JSONObject props) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TAG, tag);
            values.put(COLUMN_PROPERTIES, props.toString());
            // CONFLICT_REPLACE removes the row holding the same tag before inserting, so a second
            // save overwrites the first. A null props fails at toString and is only logged.
            db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to save properties of " + tag + ": " + e.getMessage());
        }
    }
}
