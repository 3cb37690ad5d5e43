/*
 * Reads the default display's pixel size and density through one shared helper. From them it
 * derives a screen size, a scale factor for design sizes and the diagonal in inches, and it also
 * reports whether the device is interactive. Each reader calls getMetrics afresh, so the results
 * follow rotation.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen measures of the default display.
 */
public class ScreenUtils {

    /**
     * Design sizes (e.g. 852x801 for the onboarding cloud) are for a screen whose short side is
     * this many pixels.
     */
    private static final float DESIGN_SHORT_SIDE_PX = 1080f;

    /**
     * Package-private so that Utils.getScreenSize can share it. On failure the metrics come back
     * unfilled and the error is only logged.
     */
    static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error when trying to get the display metrics: " + e.getMessage());
        }
        return metrics;
    }

    public static int getScreenSize(Context context, boolean isWidth) {
        DisplayMetrics metrics = getMetrics(context);
        return isWidth ? metrics.widthPixels : metrics.heightPixels;
    }

    /**
     * The factor that turns a design size in pixels into a size for this screen.
     */
    public static float getScaleFactor(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        // Using the short side keeps the factor the same in both orientations. For example, a
        // 1440x2560 screen gives 1440 / 1080 = 1.33, so the 852x801 design becomes about
        // 1136x1068.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_SHORT_SIDE_PX;
    }

    /**
     * The diagonal of the screen in inches, to two decimals.
     */
    public static double getDeviceScreenSizeInInches(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        // Guards the divisions below, so unfilled metrics give 0.
        if (metrics.xdpi <= 0 || metrics.ydpi <= 0) {
            return 0;
        }
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;
        // For example, 1080x1920 at 400 dpi each way is 2.7 by 4.8 inches, and sqrt(30.33) =
        // 5.507, which rounds to 5.51.
        return Math.round(Math.sqrt(x * x + y * y) * 100) / 100.0;
    }

    /**
     * True while the device is not interactive (screen off).
     */
    public static boolean getIsScreenOff(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return !pm.isInteractive();
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error when trying to read the screen state: " + e.getMessage());
            // On failure the screen counts as on.
            return false;
        }
    }
}
