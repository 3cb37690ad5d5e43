/*
 * Gives each Robolectric test a fresh SDK and ways to wait on its background work. resetSdk clears
 * the SDK's static singletons by reflection and belongs in setUp, before any SDK call. waitFor and
 * idleFrames drive the main looper so that callbacks posted by background work run on the test
 * thread. queuedEvents reads back the events table that the SDK writes, so tests can check what
 * was logged.
 */
package com.dorlebex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** Test helper: a fresh SDK for each Robolectric test, and waiting on background work. */
public final class SdkTestSupport {

    /** Drops the SDK's singletons of an earlier test, whose application is gone. */
    public static void resetSdk() throws Exception {
        set(EventManager.class, "instance", null);
        set(EventManager.class, "mainHandler", null);
        set(SdkAPIManager.class, "instance", null);
        set(DatabaseManager.class, "instance", null);
        set(DorlebexSDK.class, "isInitialised", false);
        // Storage is reported as mounted in every test, so any code that checks Environment's
        // storage state sees usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until condition holds, for at most 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, not the looper's clock, so a condition that waits on
        // a real background thread (an HTTP call to the stub server, say) still gets the full 10
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop ends here on timeout.
                fail("timed out");
            }
            // Idling runs whatever background tasks posted to the main thread; the 10 ms sleep
            // then lets those threads make progress before the next check.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper frame by frame (16 ms each) for ms of the app's time, so animations end. */
    public static void idleFrames(int ms) {
        // Steps in 16 ms slices and rounds up: 400 gives 25 steps of 16 ms each, and 20 gives two
        // steps, so 32 ms pass.
        for (int t = 0; t < ms; t += 16) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The params of the analytics events queued in the events table, oldest first. */
    public static List<JSONObject> queuedEvents(Context context) throws Exception {
        List<JSONObject> params = new ArrayList<JSONObject>();
        // The database is opened by the SDK's name for it; if the SDK never created it, an empty
        // file is made and the query below throws because the events table is missing.
        SQLiteDatabase db = context.openOrCreateDatabase("DORLEBEX_SDK_EVENT_DATABASE", Context.MODE_PRIVATE, null);
        // Ordering by _id gives insertion order, which the tests' index-based checks depend on.
        Cursor cursor = db.rawQuery("SELECT params FROM events ORDER BY _id", null);
        while (cursor.moveToNext()) {
            params.add(new JSONObject(cursor.getString(0)));
        }
        cursor.close();
        db.close();
        return params;
    }

    /**
     * Writes a static field: the null target works only for static fields, and a renamed field
     * throws NoSuchFieldException.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
