/*
 * Stores analytics events in one SQLite table and hands them out in insertion order. Callers
 * insert single events or lists. getEvents reads the oldest rows and deletes them in the same
 * transaction, so an event is gone from disk once it is returned. isEmpty lets a caller check
 * before taking. Every instance method opens the database through EventDatabase and closes it in a
 * finally block, so each open is paired with one close even on errors. createTable and
 * upgradeTable work on a raw SQLiteDatabase instead.
 */
package com.dorlebex.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The SQLite table of queued analytics events, oldest first. Reading events takes them out of the
 * table; a bulk that could not be sent is inserted again. No method throws: errors are logged.
 */
public class EventTable {
    private static final String TAG = EventTable.class.getSimpleName();

    private static final String TABLE = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_CODE = "code";
    private static final String COLUMN_SUB_CODE = "sub_code";
    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_PARAMS = "params";

    private final EventDatabase db;

    public EventTable(EventDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase database) {
        // AUTOINCREMENT makes ids only grow and never be reused, even after rows are deleted.
        // Ascending id order is therefore insertion order, and a re-inserted bulk lands behind
        // events queued in the meantime.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CODE + " INTEGER, "
                + COLUMN_SUB_CODE + " INTEGER, "
                + COLUMN_CATEGORY + " TEXT, "
                + COLUMN_TIMESTAMP + " INTEGER, "
                + COLUMN_PARAMS + " TEXT)");
    }

    /**
     * Queued events of an older layout are dropped with the old table.
     */
    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
        createTable(database);
    }

    public void insert(AnalyticsEvent event) {
        // Wrapped in a one-element list so that a single event goes through the same transaction
        // path.
        ArrayList events = new ArrayList();
        events.add(event);
        insert(events);
    }

    /**
     * Inserts the events in list order, all or none.
     */
    public void insert(ArrayList events) {
        // Null or empty input returns before the database is opened.
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase database = db.openDatabase();
            try {
                // If any element fails (it is not an AnalyticsEvent, a getter throws, or the
                // insert throws), setTransactionSuccessful is never reached and endTransaction
                // rolls back every row of the list.
                database.beginTransaction();
                try {
                    for (Object object : events) {
                        AnalyticsEvent event = (AnalyticsEvent) object;
                        ContentValues values = new ContentValues();
                        values.put(COLUMN_CODE, event.getCode());
                        values.put(COLUMN_SUB_CODE, event.getSubCode());
                        values.put(COLUMN_CATEGORY, event.getCategory());
                        values.put(COLUMN_TIMESTAMP, event.getTimestamp());
                        // params is stored as its JSON text, and getEvents parses it back with new
                        // JSONObject.
                        values.put(COLUMN_PARAMS, event.getParams().toString());
                        // insertOrThrow throws on failure where insert would only return -1, and
                        // that throw is what triggers the rollback.
                        database.insertOrThrow(TABLE, null, values);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } finally {
                db.closeDatabase();
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to insert events: " + e.getMessage());
        }
    }

    public boolean isEmpty() {
        try {
            SQLiteDatabase database = db.openDatabase();
            try {
                // Limit "1" reads at most one id, which is enough to tell an empty table from a
                // non-empty one.
                Cursor cursor = database.query(TABLE, new String[]{COLUMN_ID}, null, null, null, null, null, "1");
                try {
                    return cursor.getCount() == 0;
                } finally {
                    cursor.close();
                }
            } finally {
                db.closeDatabase();
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to read events: " + e.getMessage());
            // On an error the table is reported as empty, so a caller that checks first takes
            // nothing.
            return true;
        }
    }

    /**
     * Takes the oldest limit events out of the table and returns them, oldest first. On an error
     * the table is left as it was and the list is empty.
     */
    public ArrayList getEvents(int limit) {
        ArrayList events = new ArrayList();
        try {
            SQLiteDatabase database = db.openDatabase();
            try {
                database.beginTransaction();
                try {
                    // Stays -1 when no row is read. AUTOINCREMENT ids start at 1, so the delete
                    // then matches nothing, and a limit of 0 also deletes nothing.
                    long lastId = -1;
                    // Ascending id with a LIMIT selects the oldest rows: with 250 rows queued and
                    // a limit of 100, this reads the 100 smallest ids.
                    Cursor cursor = database.query(TABLE, null, null, null, null, null,
                            COLUMN_ID + " ASC", String.valueOf(limit));
                    try {
                        while (cursor.moveToNext()) {
                            AnalyticsEvent event = new AnalyticsEvent();
                            event.setCode(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CODE)));
                            event.setSubCode(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SUB_CODE)));
                            event.setCategory(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY)));
                            // A row whose params is not valid JSON throws here, which rolls back
                            // both the read and the delete.
                            event.setParams(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PARAMS))));
                            events.add(event);
                            lastId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                        }
                    } finally {
                        cursor.close();
                    }
                    // The rows read are exactly those with the smallest ids, up to lastId.
                    database.delete(TABLE, COLUMN_ID + " <= ?", new String[]{String.valueOf(lastId)});
                    // Read and delete commit together. Without the transaction, a failure between
                    // them could return events that are still stored, or delete events that were
                    // never returned.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } finally {
                db.closeDatabase();
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to take events: " + e.getMessage());
            events = new ArrayList();
        }
        return events;
    }
}
