/*
 * Records analytics events and sends them to a server in bulks. A singleton holds the log level,
 * developer id and session id. init sets them either from a JSON object, which it also saves to
 * shared preferences, or from those preferences. Each log method builds an AnalyticsEvent and
 * passes it to logEvent, which drops events whose code is above the log level, adds the common
 * fields, and either keeps the event in memory or inserts it into the event database table. Timed
 * activity events wait in an in-memory list until they are closed. scheduleSync posts a runnable
 * on the main looper that starts an EventSyncTask, which sends bulks using collectBulk and stores
 * failed ones again with saveBulkPayload.
 */
package com.dorlebex.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class EventManager {

    /**
     * Name of the private preferences file: init writes log_level, DeveloperID and serveraddress
     * into it, and init and buildDeviceInfo read them back.
     */
    private static final String SHARED_PREFS_NAME = "events_shared_preferences";
    private static String TAG = EventManager.class.getSimpleName();

    /**
     * Created on the first getInstance call; the private constructor means callers reach the
     * object only through getInstance.
     */
    private static EventManager instance;
    /**
     * Static, so it is shared across instances; scheduleSync creates it once on the main looper
     * and reuses it for every later post.
     */
    private static Utils.StaticHandler mainHandler;

    /**
     * Created by getEventDb or init, whichever runs first; every read and write of stored events
     * goes through its table.
     */
    private EventDatabase eventDb;

    /**
     * Threshold used by logEvent: an event is kept only when its code is at most this value. With
     * 1, events with code 0 or 1 are kept and a code 2 event is dropped. It is 0 when neither the
     * init params nor the preferences supply it.
     */
    private int logLevel;
    /**
     * Copied into every event as SessionID; init sets it from the SessionID param, or to -1 when
     * it initialises from preferences.
     */
    private long sessionId;
    private long lastInitTime;
    /**
     * Events logged with eventMandatory true; they stay in memory and are never inserted into the
     * database, so hasPendingEvents and collectBulk do not see them.
     */
    private ArrayList<AnalyticsEvent> pendingEvents = new ArrayList<AnalyticsEvent>();
    /**
     * Activity events opened by startActivityEvent that wait here until a later call closes them
     * with a duration.
     */
    private ArrayList<AnalyticsEvent> openEvents = new ArrayList<AnalyticsEvent>();
    private String developerId;
    public static int sessionCount;

    /**
     * Values compared against event codes in logEvent; DEFAULT_LEVEL holds the same value as
     * CLICK_LEVEL.
     */
    public static int SILENT_LEVEL = 0;
    public static int CLICK_LEVEL = 1;
    public static int DEFAULT_LEVEL = 1;


    private EventManager() {
    }

    /**
     * Adds the fields that every logged event carries. Category, Action, Label, WidgetType and
     * StyleId are added only when they are non-null, so a caller that passes null leaves any
     * earlier value in the event untouched. ActivityName, ActivityID, SessionID and SdkVersion are
     * put on every call. The method always returns 0.
     */
    private int setCommonParams(AnalyticsEvent event, String category, String action, String label,
                                String widgetType, String styleId) {

        if (category != null) {
            event.putString("Category", category);
        }

        if (action != null) {
            event.putString("Action", action);
        }

        if (label != null) {
            event.putString("Label", label);
        }

        event.putString("ActivityName", null);
        event.putLong("ActivityID", 0);
        event.putLong("SessionID", sessionId);


        if (widgetType != null) {
            event.putString("WidgetType", widgetType);
        }
        if (styleId != null) {
            event.putString("StyleId", styleId);
        }

        event.putString("SdkVersion", "0.5.4");


        return 0;
    }

    /**
     * On first use, creates the singleton and runs init without params, so the log level and
     * developer id come from preferences and sessionId stays -1 until init is called again with
     * params. Later calls return the same object and ignore their context.
     */
    public static EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager();
            instance.init(context, null);
        }

        return instance;
    }

    /**
     * Single path for storing an event; widgetType and styleId fill the WidgetType and StyleId
     * fields, and a null event is replaced by an empty one. With logLevel 0, only code 0 passes.
     * So the sponsored methods, which pass code 0, are recorded at any level of 0 or more, while
     * logContentClick, which passes 1, needs a level of at least 1. The method returns 0 even when
     * the event is dropped.
     */
    private int logEvent(Context context, String widgetType, String styleId, int eventCode,
                         AnalyticsEvent event, String category, String action,
                         String label, boolean eventMandatory) {

        if (eventCode <= logLevel) {

            if (event == null) {
                event = new AnalyticsEvent();
            }

            setCommonParams(event, category, action, label, widgetType, styleId);

            SDKLogger.printInfoLog("Event sent to DB: " + event.getParams().toString());
            // Mandatory events go only to the in-memory list; all other events are written to the
            // database table at once.
            if (eventMandatory) {
                pendingEvents.add(event);
            } else {
                getEventDb(context).getTable().insert(event);
            }
        }

        return 0;
    }

    /**
     * Returns the shared database and creates it with the given context on the first call; later
     * calls do not use their context.
     */
    private EventDatabase getEventDb(Context context) {

        if (eventDb == null) {
            eventDb = new EventDatabase(context);
        }

        return eventDb;
    }


    /**
     * Builds the device description that is sent with each bulk. A null context gives an empty
     * object. An exception inside the try stops the filling, so the object keeps only the keys put
     * before the failure, and the error is logged instead of thrown.
     */
    private JSONObject buildDeviceInfo(Context context) {

        JSONObject jsonParams = new JSONObject();
        if (context != null) {
            try {

                // The developer id is loaded from preferences only when no earlier call has set
                // it.
                if (developerId == null) {
                    SharedPreferences sharedPrefs = context.getSharedPreferences(EventManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                    developerId = sharedPrefs.getString("DeveloperID", "");
                }
                
                jsonParams.put("DeviceHash", Utils.generateUniqeDeviceID(context.getPackageName(), developerId));
                jsonParams.put("UserRefferal", DeviceUtils.getReferralCode(context));

                jsonParams.put("PackageID", context.getPackageName());
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // String.valueOf turns a null versionName into the text null instead of leaving
                // the key out.
                jsonParams.put("AppVersion", String.valueOf(pInfo.versionName));
                jsonParams.put("AppID", String.valueOf(pInfo.packageName));
                jsonParams.put("DeveloperID", developerId);
                jsonParams.put("EventVersion", 0);


                jsonParams.put("DeviceType", String.valueOf(Build.DEVICE));
                jsonParams.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
                jsonParams.put("DeviceModel", String.valueOf(Build.MODEL));


                // The mask keeps only the screen-size bits of screenLayout, so the value is one of
                // the Configuration SCREENLAYOUT_SIZE constants, written as a string.
                jsonParams.put("ScreenType", String.valueOf(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
                jsonParams.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));

                // Density comes from the metrics of the default display; width and height come
                // from DeviceUtils.
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);

                jsonParams.put("DpiFactor", String.valueOf(metrics.densityDpi));

                jsonParams.put("ScreenW", String.valueOf(DeviceUtils.getDisplayDimension(context, true)));
                jsonParams.put("ScreenH", String.valueOf(DeviceUtils.getDisplayDimension(context, false)));


                jsonParams.put("OsType", "Android");
                jsonParams.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));

                jsonParams.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));
                // Signed offset from UTC in whole hours, formatted by TimeZoneUtils.
                jsonParams.put("TimeZone", TimeZoneUtils.getTimeZoneOffset());
                jsonParams.put("Country", String.valueOf(Locale.getDefault().getCountry()));

                jsonParams.put("EventType", "Device Info");
                jsonParams.put("SdkVersion", "0.5.4");

                jsonParams.put("ExtensionType", ConstantDef.SDK_EXTENSION_TYPE);

            } catch (Exception e) {
                SDKLogger.printErrorLog("Error when trying to create device params: " + e.getMessage());
            }
        }

        return jsonParams;
    }

    /**
     * Passes everything to logEvent unchanged. In every public log method here, adType becomes the
     * WidgetType field and placementId becomes the StyleId field.
     */
    public final int logAnalyticsEvent(Context context, String adType, String placementId,
                                       int eventCode, AnalyticsEvent analyticsEvent, String category,
                                       String action, String label, boolean eventMandatory) {
        return logEvent(context, adType, placementId, eventCode, analyticsEvent, category, action, label, eventMandatory);
    }

    /**
     * Stores intParam under intField before logging; the event is written to the database table.
     */
    public final int logIntEvent(Context context, String adType, String placementId,
                                 int eventCode, String category, String action, String label, int intParam,
                                 boolean eventMandatory) {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.putInt("intField", intParam);

        return logEvent(context, adType, placementId, eventCode, analyticsEvent, category, action, label, false);
    }


    /**
     * Logs an event that carries only the common fields, written to the database table.
     */
    public final int logSimpleEvent(Context context, String adType,
                                    String placementId, int eventCode, String category, String action,
                                    String label, boolean eventMandatory) {

        logEvent(context, adType, placementId, eventCode, null, category, action, label, false);

        return 0;
    }

    /**
     * Closes the open activity events and opens a new one. For each open event with sub code 1,
     * Duration becomes the time since its timestamp: opened at 10000 ms and closed at 13500 ms
     * gives 3500. ItemID becomes this call's styleId, and the event is then logged under its own
     * stored code and removed from the list. The new event gets its common fields now, eventCode
     * as its code and sub code 1, and it is recorded only when a later call closes it.
     */
    public final int startActivityEvent(Context context, String adType, String placementId,
                                        int logLevel, int eventCode, int eventSubCode,
                                        String category, String action, String label,
                                        String styleId, boolean eventMandatory) {

        try {
            Iterator<AnalyticsEvent> it = openEvents.iterator();
            while (it.hasNext()) {
                AnalyticsEvent tempEvent = it.next();
                // sub code 1 marks an open activity event
                if (tempEvent.getSubCode() == 1) {
                    tempEvent.putLong("Duration", System.currentTimeMillis() - tempEvent.getTimestamp());
                    tempEvent.putString("ItemID", styleId);

                    // With null category, action and label, setCommonParams adds none of these, so
                    // the values set when the event was opened stay.
                    logEvent(context, adType, placementId, tempEvent.getCode(), tempEvent, null, null, null, false);
                    // Removing through the iterator lets the list shrink while it is walked;
                    // removing through openEvents directly would throw
                    // ConcurrentModificationException.
                    it.remove();
                }
            }
            SDKLogger.printInfoLog("activity end event called");
        } catch (Exception e) {
            // An exception stops the closing of the remaining events, but the new event below is
            // still opened.
            SDKLogger.printErrorLog("Error on EventManager logEventWithDuration " + e.getMessage());
        }

        //then open the new activity event
        AnalyticsEvent analytics = new AnalyticsEvent();
        setCommonParams(analytics, category, action, label, adType, placementId);

        analytics.setCode(eventCode);
        analytics.setSubCode(1);
        openEvents.add(analytics);
        return 0;
    }

    /**
     * Closes the open activity events the same way startActivityEvent does, but sets no ItemID and
     * opens no new event.
     */
    public final int endActivityEvents(Context context, String adType, String placementId, int eventCode,
                                       boolean eventMandatory) {

        try {
            Iterator<AnalyticsEvent> it = openEvents.iterator();
            while (it.hasNext()) {
                AnalyticsEvent tempEvent = it.next();
                if (tempEvent.getSubCode() == 1) {
                    tempEvent.putLong("Duration", System.currentTimeMillis() - tempEvent.getTimestamp());
                    logEvent(context, adType, placementId, tempEvent.getCode(), tempEvent, null, null, null, false);
                    it.remove();
                }
            }
            SDKLogger.printInfoLog("activity end event called");
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logEventWithDuration " + e.getMessage());
        }

        return 0;
    }

    /**
     * Fills an event supplied by the caller with the item, advertiser and index, with duration
     * under intField and content height under intField2. It then logs the event with code 0 under
     * Sponsored Content / Conversion. A null analyticsEvent makes the first put throw; that
     * exception is caught and the method returns -1, and it returns 0 on success.
     */
    public final int logSponsoredConversionEvent(Context context, String adtype, String placementId, AnalyticsEvent analyticsEvent, String label, String advertiserId,
                                                 String itemId, int itemIndex, boolean eventMandatory, int duration, int contentHeight) {
        int status;

        try {
            analyticsEvent.putString("ItemID", itemId);
            analyticsEvent.putString("AdvertiserID", advertiserId);
            analyticsEvent.putInt("ItemIndex", itemIndex);
            analyticsEvent.putInt("intField", duration);
            analyticsEvent.putInt("intField2", contentHeight);
            logEvent(context, adtype, placementId,
                    0, analyticsEvent, "Sponsored Content",
                    "Conversion", label, false);
            status = 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logSponsoredConversionEvent " + e.getMessage());
            status = -1;
        }

        return status;
    }

    /**
     * The category argument is stored as the Action field, while Category is fixed to Content
     * Click. Code CLICK_LEVEL means the event is dropped when logLevel is 0. Unlike the sponsored
     * methods, this method does not catch exceptions.
     */
    public final int logContentClick(Context context, String adType, String placementId, String category, String label, String itemId, int itemIndex, boolean eventMandatory) {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.putString("ItemID", itemId);
        analyticsEvent.putInt("ItemIndex", itemIndex);
        logEvent(context, adType, placementId,
                CLICK_LEVEL, analyticsEvent, "Content Click",
                category, label, eventMandatory);

        return 0;
    }

    /**
     * Builds a code 0 click event under Sponsored Content / Click; returns -1 if building or
     * storing throws and 0 otherwise.
     */
    public final int logSponsoredClickEvent(Context context, String adType, String placementId, String label, String advertiserId, String itemId,
                                            int itemIndex, boolean eventMandatory) {

        int status;

        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.putString("ItemID", itemId);
            analyticsEvent.putString("AdvertiserID", advertiserId);
            analyticsEvent.putInt("ItemIndex", itemIndex);
            logEvent(context, adType, placementId,
                    0, analyticsEvent, "Sponsored Content",
                    "Click", label, eventMandatory);
            status = 0;

        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + e.getMessage());
            status = -1;
        }

        return status;
    }


    /**
     * Same as the click event, except that the Action field comes from the caller.
     */
    public final int logImpressionEvent(Context context, String adType, String placementId, String action,
                                        String label, String advertiserId, String itemId, int itemIndex, boolean eventMandatory) {

        int status;

        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.putString("ItemID", itemId);
            analyticsEvent.putString("AdvertiserID", advertiserId);
            analyticsEvent.putInt("ItemIndex", itemIndex);
            logEvent(context, adType, placementId,
                    0, analyticsEvent, "Sponsored Content",
                    action, label, false);
            status = 0;

        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + e.getMessage());
            status = -1;
        }

        return status;
    }

    /**
     * Same layout as the impression event, with Action fixed to Install Completed.
     */
    public final int logInstallCompletedEvent(Context context, String adType, String placementId, String label, String advertiserId,
                                              String itemId, int itemIndex, boolean eventMandatory) {
        int status;

        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.putString("ItemID", itemId);
            analyticsEvent.putString("AdvertiserID", advertiserId);
            analyticsEvent.putInt("ItemIndex", itemIndex);
            logEvent(context, adType, placementId,
                    0, analyticsEvent, "Sponsored Content",
                    "Install Completed", label, false);
            status = 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + e.getMessage());
            status = -1;
        }

        return status;
    }

    /**
     * Empties the in-memory list of mandatory events without writing any of them to the database
     * first.
     */
    public final void clearPendingEvents() {

        if (pendingEvents != null) {
            pendingEvents.clear();
        }
    }

    /**
     * Counts only rows in the database table; events held in pendingEvents or openEvents do not
     * count.
     */
    public final boolean hasPendingEvents(Context context) {

        //check db for exists pending events to sync
        return !getEventDb(context).getTable().isEmpty();
    }

    /**
     * Builds one bulk from the device info and up to eventLimit events read from the table.
     */
    public final BulkEventPayload collectBulk(Context context) {

        BulkEventPayload payload = new BulkEventPayload();


        payload.setDeviceParams(buildDeviceInfo(context));

        EventTable table = getEventDb(context).getTable();

        // The limit is 30 during the day with the screen on. The hours 21 to 23 and 0 to 8 raise
        // it to 80, and a screen that is off adds 20. So 22:00 with the screen off gives 100, and
        // 14:00 with the screen off gives 50.
        int eventLimit = 30;

        // larger bulks at night and while the screen is off
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 21 || hour <= 8) {
            eventLimit = 80;
        }

        if (ScreenUtils.getIsScreenOff(context)) {
            eventLimit += 20;
        }

        payload.setEvents(table.getEvents(eventLimit));

        return payload;
    }

    /**
     * Writes the events of a bulk back into the table; EventSyncTask calls this when sending the
     * bulk fails.
     */
    public final void saveBulkPayload(Context context, BulkEventPayload payload) {

        EventTable table = getEventDb(context).getTable();

        table.insert(payload.getEvents());

    }

    /**
     * Sets logLevel, developerId and sessionId. With a JSON object, they are read from it, missing
     * keys fall back to defaults, and log_level, DeveloperID and serveraddress are saved to
     * preferences. Without one, the level and developer id are read from preferences and sessionId
     * becomes -1. The method also creates the database if it does not exist yet. Exceptions are
     * logged and not thrown, so fields set before a failure keep their new values.
     */
    public final void init(Context context, JSONObject initParams) {

        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        try {
            //first init
            if (initParams != null) {
                //get log level
                logLevel = initParams.optInt("log_level", 0);

                String serverAddress = initParams.optString("serveraddress", "event_server_address");

                //set developer id
                developerId = initParams.optString("DeveloperID", "");
                sessionId = initParams.optInt("SessionID", 0);

                //save params to shared prefrences for later use
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("log_level", logLevel);
                editor.putString("DeveloperID", developerId);
                editor.putString("serveraddress", serverAddress);
                // apply writes to disk asynchronously, but it updates the in-memory preferences at
                // once, so a later read in this process sees the new values.
                editor.apply();
            }
            //init without params
            else {
                //get params from shared prefrences and set them
                logLevel = sharedPrefs.getInt("log_level", 0);

                sharedPrefs.getString("serveraddress", "event_server_address");

                //set developer id
                developerId = sharedPrefs.getString("DeveloperID", "");
                sessionId = -1L;
            }

            lastInitTime = 0L;

            if (eventDb == null) {
                eventDb = new EventDatabase(context);
            }

            SDKLogger.printInfoLog("init Event manager");


        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager init " + e.getMessage());
        }
    }

    /**
     * Each call posts a new EventSyncRunnable to the main thread, and that runnable starts a sync
     * task only if none is running. The context passed here is held by the runnable and by the
     * task for the whole sync.
     */
    public void scheduleSync(Context context) {

        // the sync task is started from the main looper
        if (mainHandler == null) {
            mainHandler = new EventHandler(this, Looper.getMainLooper());
        }
        mainHandler.post(new EventSyncRunnable(this, context));
    }

    /**
     * The last sync task that was started; only EventSyncRunnable reads and replaces it, on the
     * main thread.
     */
    EventSyncTask syncTask;

}
