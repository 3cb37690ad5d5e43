/*
 * Owns the SQLite file for stored events and shares one writable connection among callers by
 * reference counting. Schema creation and upgrades are delegated to EventTable's static methods,
 * at database version 1.
 */
package com.dorlebex.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB for saving events
 *
 */
public final class EventDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    private int openCount;
    private EventTable table;

    public EventDatabase(Context context) {
        super(context, "DORLEBEX_SDK_EVENT_DATABASE", null, 1);
        this.table = new EventTable(this);
    }

    public final EventTable getTable() {
        return this.table;
    }

    /**
     * Each openDatabase must be matched by exactly one closeDatabase. The first open obtains the
     * connection, and the close that brings the count back to zero closes it; the next open then
     * obtains a new one.
     */
    public final synchronized SQLiteDatabase openDatabase() {
        ++this.openCount;
        if (this.openCount == 1) {
            this.database = this.getWritableDatabase();
        }
        return this.database;
    }

    public final synchronized void closeDatabase() {
        --this.openCount;
        if (this.openCount == 0) {
            this.database.close();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        EventTable.createTable(database);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EventTable.upgradeTable(db, oldVersion, newVersion);
    }
}
