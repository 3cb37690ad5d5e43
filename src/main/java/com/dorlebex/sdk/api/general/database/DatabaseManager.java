/*
 * Opens the SDK's SQLite config database through SQLiteOpenHelper and owns the single ConfigTable
 * that reads and writes it. Callers reach the table with getInstance(context).getConfigTable().
 */
package com.dorlebex.sdk.api.general.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database of widget configs. One instance per process; its connection stays open.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;

    private final ConfigTable configTable;

    private DatabaseManager(Context context) {
        super(context, "SDK_CONFIG_DATABASE", null, 1);
        configTable = new ConfigTable(this);
    }

    /**
     * Synchronized, so two threads racing on the first call still create a single instance.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from retaining an activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public ConfigTable getConfigTable() {
        return configTable;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only makes sure the table exists, and stored rows are kept.
        ConfigTable.createTable(db);
    }
}
