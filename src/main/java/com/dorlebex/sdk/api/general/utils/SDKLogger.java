/*
 * Routes SDK messages to android.util.Log at error, info, warning or debug level. The tagless
 * error and info forms delegate to their tagged forms with SDK_TAG.
 */
package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

/**
 * Static log helpers of the SDK. A call without a tag logs under the SDK's own tag. A null message
 * is logged as "null", so no call throws.
 */
public class SDKLogger {

    private static final String SDK_TAG = "SDK";

    public static void printErrorLog(String msg) {
        printErrorLog(SDK_TAG, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void printInfoLog(String msg) {
        printInfoLog(SDK_TAG, msg);
    }

    public static void printInfoLog(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Warnings have no tagged form and always use SDK_TAG.
     */
    public static void printWarningLog(String msg) {
        Log.w(SDK_TAG, String.valueOf(msg));
    }

    /**
     * Debug has only the tagged form.
     */
    public static void printDebbugLog(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }
}
