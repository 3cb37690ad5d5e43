package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is a helper responsible of writing cookies and getting the cookies
 */
public class CookieManager {

    public static final String TAG = CookieManager.class.getSimpleName();

    /**
     * Preference file names. The SESSION and APP files are shared by all widgets, while WIDGET
     * files are per widget id.
     */
    private static final String WIDGET_STORAGE = "widget";
    private static final String SESSION_STORAGE = "session";
    private static final String APP_STORAGE = "app";

    private static CookieManager instance = null;

    /**
     * Every other method is static, so the instance holds no state. All methods lock
     * CookieManager.class, which serializes loads, saves and resets.
     */
    public static CookieManager getInstance() {
        if (instance == null) {
            synchronized (CookieManager.class) {
                if (instance == null) {
                    instance = new CookieManager();
                }
                return instance;
            }
        }
        return instance;
    }

    private static String getSharedPreferenceName(String widgetId, StorageLife storageLife) {

        String prefName = null;

        // A null storageLife makes the switch throw NullPointerException.
        switch (storageLife) {
            case APP:
                prefName = APP_STORAGE;
                break;

            case SESSION:
                prefName = SESSION_STORAGE;
                break;

            case WIDGET:
                // Widget id "7" gives the file "7widget". A null id gives "nullwidget" through
                // string concatenation.
                prefName = widgetId + WIDGET_STORAGE;
                break;
        }

        return prefName;
    }

    /**
     * Load a data from shared preferences, looking in widget, session and app storage in that order
     *
     * @param context Context
     * @param widgetId widget id of the widget
     * @param keyStorage key to save the data in the shared preferences
     * @param productKey the product key of the application
     * @return the data found in the shared prefenrences by key, null if not found
     */
    public static String loadData(final Context context, final String widgetId, final String keyStorage, final String productKey) {
        synchronized (CookieManager.class) {
            String result = null;
            try {
                // generate key...
                String key = EncoderUtils.SHA1(keyStorage + productKey);

                SharedPreferences prefs = context.getSharedPreferences(getSharedPreferenceName(widgetId, StorageLife.WIDGET), Context.MODE_PRIVATE);
                result = prefs.getString(key, null);

                // Lookup order is widget, then session, then app. Only null falls through, so a
                // value saved in a narrower scope, even "", hides the broader ones.
                if (result == null) {
                    prefs = context.getSharedPreferences(getSharedPreferenceName(widgetId, StorageLife.SESSION), Context.MODE_PRIVATE);
                    result = prefs.getString(key, null);

                    if (result == null) {
                        prefs = context.getSharedPreferences(getSharedPreferenceName(widgetId, StorageLife.APP), Context.MODE_PRIVATE);
                        result = prefs.getString(key, null);
                    }
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to load data to cookie \n" + e.getMessage());
                // Any failure, including a null context, returns null, the same as not found.
                result = null;
            }
            return result;
        }
    }

    /**
     * Reset the shared preferences by a the storage that holdes them
     *
     * @param context Context
     * @param widgetId widget id of the widget
     * @param storageLife storage from which we want to reset the data
     */
    public static void resetStorage(final Context context, final String widgetId, StorageLife storageLife) {
        synchronized (CookieManager.class) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(getSharedPreferenceName(widgetId, storageLife), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Clears the whole file for that scope, not only the entries of one product key.
                editor.clear();
                editor.commit();

            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to reset  cookie \n" + e.getMessage());
            }
        }
    }

    /**
     * Save a data to shared preferences
     *
     * @param context Context
     * @param widgetId widget id of the widget
     * @param keyStorage key to save the data in the shared preferences
     * @param productKey the product key of the application
     * @param value The data to save in the shared preferences
     * @param storageLife storage in which we want to save the data
     */
    public static void saveData(final Context context, final String widgetId, final String keyStorage, final String productKey, final String value, StorageLife storageLife) {
        synchronized (CookieManager.class) {
            try {
                // generate key
                String key = EncoderUtils.SHA1(keyStorage + productKey);

                SharedPreferences preferences = context.getSharedPreferences(getSharedPreferenceName(widgetId, storageLife), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, value);
                // commit writes synchronously while the class lock is still held.
                editor.commit();

            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to save data to cookie \n" + e.getMessage());
            }
        }
    }
}
