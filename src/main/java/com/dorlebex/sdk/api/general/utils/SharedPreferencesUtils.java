/*
 * Wraps one preference file. Saves and removes commit each change synchronously, and loads fall
 * back to a default on any error.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes String values in the SDK's preference file. The mode argument is passed to
 * getSharedPreferences; the forms without it use Context.MODE_PRIVATE.
 */
public class SharedPreferencesUtils {

    private static final String PREFS_NAME = "sdk_shared_preferences";

    public static void saveSharedPreferencesData(Context context, String key, String value) {
        saveSharedPreferencesData(context, key, value, Context.MODE_PRIVATE);
    }

    public static void saveSharedPreferencesData(Context context, String key, String value, int mode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, mode).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, so a load right after sees the value. The call
        // blocks while it writes, and its success result is ignored.
        editor.commit();
    }

    public static void removeSharedPreferencesData(Context context, String key) {
        // Removing a key that is absent changes nothing.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Returns null when the key is absent or the value cannot be read.
     */
    public static String loadSharedPreferencesData(Context context, String key) {
        return loadSharedPreferencesData(context, key, null, Context.MODE_PRIVATE);
    }

    public static String loadSharedPreferencesData(Context context, String key, String defValue, int mode) {
        try {
            // getString throws when the value stored under key is not a String, and that case is
            // caught below.
            return context.getSharedPreferences(PREFS_NAME, mode).getString(key, defValue);
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error when trying to load preference " + key + ": " + e.getMessage());
            // An absent key also gives defValue, so absence and a read error look the same to the
            // caller.
            return defValue;
        }
    }
}
