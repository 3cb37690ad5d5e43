/*
 * Single process-wide client for the SDK server. Each call reads the stored server address, strips
 * a trailing slash, appends an endpoint path and hands the URL to BaseConnectionClient.request.
 * The event post turns the reply into a ResultData, while the other calls return the raw reply
 * text and let IOException reach the caller. The address is read again on every call, so a value
 * stored after the instance was created is still used.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.Context;

import com.dorlebex.events.BulkEventPayload;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The calls to the SDK's server, at the address that EventManager.init stored. Every call blocks,
 * so it runs off the main thread. Endpoints: POST /events (a bulk), GET /content?widgetType=&styleId=
 * (the items of a widget's style), GET /assets?widget= (the assets reply of a widget key) and
 * GET /app-assets (the app's own images, lock icons and sounds).
 */
public class SdkAPIManager {
    private static final String TAG = SdkAPIManager.class.getSimpleName();

    /** The file and key under which EventManager.init keeps the server address. */
    private static final String EVENTS_PREFS_NAME = "events_shared_preferences";
    private static final String SERVER_ADDRESS_KEY = "serveraddress";

    /**
     * Created by the first getSdkApiInstance call and shared afterwards; the synchronized getter
     * keeps two threads from building two instances.
     */
    private static SdkAPIManager instance;

    private final Context context;

    private SdkAPIManager(Context context) {
        // Keeping the application context rather than the caller's lets the singleton outlive an
        // activity without holding on to it.
        this.context = context.getApplicationContext();
    }

    public static synchronized SdkAPIManager getSdkApiInstance(Context context) {
        if (instance == null) {
            instance = new SdkAPIManager(context);
        }
        return instance;
    }

    private String getServerAddress() {
        String address = context.getSharedPreferences(EVENTS_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SERVER_ADDRESS_KEY, "");
        // A stored "host/" becomes "host", so appending "/events" gives "host/events" rather than
        // a double slash.
        return address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
    }

    /**
     * Posts a bulk of events. Returns the parsed reply, or null when the server could not be
     * reached or sent no reply.
     */
    public ResultData sendDorlebexEventsToServerNotAsync(String bulkJson) {
        try {
            String reply = BaseConnectionClient.request(getServerAddress() + "/events", bulkJson);
            // A null reply means the error stream was empty; only IOException is caught here.
            return reply == null ? null : BulkEventPayload.parseResponse(reply);
        } catch (IOException e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to send events: " + e.getMessage());
            return null;
        }
    }

    /**
     * The content reply of a widget type and style: a JSON object with its "items".
     */
    public String getContentNotAsync(String widgetType, String styleId) throws IOException {
        // String.valueOf turns a null argument into the text "null" before encoding, so URLEncoder
        // never receives null.
        return BaseConnectionClient.request(getServerAddress() + "/content?widgetType="
                + URLEncoder.encode(String.valueOf(widgetType), "UTF-8")
                + "&styleId=" + URLEncoder.encode(String.valueOf(styleId), "UTF-8"), null);
    }

    /**
     * The assets reply of a widget key (e.g. "banner1"), as AssetUtil.parseAndSaveAssets takes it.
     */
    public String getAssetsNotAsync(String widgetKey) throws IOException {
        // The key is percent-encoded so that spaces or "&" in it cannot break the query string.
        return BaseConnectionClient.request(getServerAddress() + "/assets?widget="
                + URLEncoder.encode(widgetKey, "UTF-8"), null);
    }

    /**
     * The app's own assets reply: {"data": {"assets": …, "lock_icons": …, "sounds": …}}, as
     * ImageAssetsUtils.parseAssets, ImageAssetsUtils.parseLockIcons and SoundAssetsUtils.parseSounds
     * take it.
     */
    public String getAppAssetsNotAsync() throws IOException {
        return BaseConnectionClient.request(getServerAddress() + "/app-assets", null);
    }
}
