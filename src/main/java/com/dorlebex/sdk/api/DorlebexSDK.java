/*
 * Packs the host's settings into one JSON object for EventManager and records whether that
 * hand-off succeeded.
 */
package com.dorlebex.sdk.api;

import android.content.Context;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * The SDK's entry point. A host app calls init once, with its application context, before it shows
 * any widget.
 */
public class DorlebexSDK {

    /**
     * Set only after EventManager.init returns. A later failing init leaves an earlier true in
     * place.
     */
    private static boolean isInitialised;

    /**
     * Starts the SDK: the events manager keeps the log level (events whose code is above it are
     * dropped), the developer and session ids, and the address of the SDK's server.
     */
    public static void init(Context context, int logLevel, String developerId, int sessionId, String serverAddress) {
        try {
            // EventManager gets the application context, not the caller's context, so an activity
            // passed in is never handed on.
            Context appContext = context.getApplicationContext();
            JSONObject initParams = new JSONObject();
            initParams.put("log_level", logLevel);
            initParams.put("DeveloperID", developerId);
            initParams.put("SessionID", sessionId);
            initParams.put("serveraddress", serverAddress);
            EventManager.getInstance(appContext).init(appContext, initParams);
            isInitialised = true;
        } catch (Exception e) {
            // Any failure, including a null context, is logged and leaves isInitialised unchanged.
            SDKLogger.printErrorLog("Error when trying to start the SDK: " + e.getMessage());
        }
    }

    public static boolean isInitialised() {
        return isInitialised;
    }
}
