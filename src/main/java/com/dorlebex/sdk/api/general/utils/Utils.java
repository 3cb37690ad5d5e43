/*
 * Collects static view, screen and device helpers: dp to px conversion, screen size and tablet
 * checks, a derived device id, and a one-shot layout callback. Screen size reuses
 * ScreenUtils.getMetrics.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.UUID;

/**
 * General static helpers of the SDK.
 */
public class Utils {

    /**
     * A Handler bound to the given looper. It is static, so it keeps no reference to an outer
     * object; subclasses override handleMessage when they receive messages.
     */
    public static class StaticHandler extends Handler {
        public StaticHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Called once, after the first global layout that follows the registration.
     */
    public interface OnGlobalLayoutFinishedListener {
        void onLayoutFinished();
    }

    public static int generateViewId() {
        // Delegates to View.generateViewId, whose ids never clash with ids from resources.
        return View.generateViewId();
    }

    public static int dpTOpx(Context context, float dp) {
        // Converts with the display density and rounds: 20 dp at density 3 gives 60 px, and 15 dp
        // at density 1.5 gives 22.5, which rounds to 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The size of the default display in pixels, x the width and y the height.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = ScreenUtils.getMetrics(context);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A large or xlarge screen counts as a tablet.
     */
    public static boolean getIsDeviceTablet(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE pass, while SMALL, NORMAL and an
        // undefined size count as a phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Animated WebP images are decoded from Android 9 (API 28) on.
     */
    public static boolean checkIfDeviceSupportWebPAnimations(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * A stable id for this device, app and developer: the same inputs on the same build always give
     * the same id.
     */
    public static String generateUniqeDeviceID(String packageName, String developerId) {
        // nameUUIDFromBytes makes an MD5-based UUID, so the same seed always maps to the same id.
        // Any change in build fingerprint, model, package or developer id gives a new one.
        String seed = Build.FINGERPRINT + Build.MODEL + packageName + developerId;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    public static void setOnGlobalLayoutFinishListener(final View view, final OnGlobalLayoutFinishedListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The observer is fetched again because the one seen at registration may no longer
                // be alive. Removing the listener first means later layouts never call it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (listener != null) {
                    listener.onLayoutFinished();
                }
            }
        });
    }
}
