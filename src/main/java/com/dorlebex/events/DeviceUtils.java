/*
 * Gathers device facts for the event SDK: screen size, a referral string, the advertising ID and a
 * directory for temporary files. The advertising ID is read from shared preferences. When it is
 * absent, an AdvertisingIdTask is started that writes the same key, so the value appears only on
 * calls made after that task finishes.
 */
package com.dorlebex.events;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.WindowManager;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;

import java.io.File;

public class DeviceUtils {
    static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Returns the display width in pixels when isWidth is true, else the height.
     */
    public static int getDisplayDimension(Context context, boolean isWidth) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (isWidth) {
            // From KitKat on, getRealSize gives the full display size without subtracting system
            // decorations; older releases fall back to the deprecated getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point size = new Point();
                display.getRealSize(size);
                return size.x;
            } else {
                return display.getWidth();
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point size = new Point();
                display.getRealSize(size);
                return size.y;
            } else {
                return display.getHeight();
            }

        }

    }

    /**
     * Builds "SDK_" + package name + "_" + publisher ID. For example, package com.example.app with
     * publisher 42 gives SDK_com.example.app_42; a missing publisher ID gives
     * SDK_com.example.app_, and a null context gives just SDK_.
     */
    public static String getReferralCode(Context context) {
        String publisherId = SharedPreferencesUtils.loadSharedPreferencesData(context, "PUBLISHER_ID");

        String code = "SDK_";
        if (context != null) {
            code += context.getPackageName();
            code += "_";
            if (publisherId != null) {
                code += publisherId;
            }

        }

        SDKLogger.printDebbugLog(TAG, "Device Referral>> " + code);
        return code;
    }
    @SuppressWarnings("deprecation")
    public static Point getDisplayPoint(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        return point;
    }

    /**
     * Take Advertising ID from SharedPreferences if exists, else - load it from
     * async task..
     */
    public static String getAdvertisingId(Context context) {
        String id = SharedPreferencesUtils.loadSharedPreferencesData(context, "GOOGLE_ADVERTISING_ID_KEY");

       
        // Both null and empty count as missing. Each such call with a context starts a new task,
        // and this call still returns the missing value rather than waiting.
        if (id == null || id.equals("")) {

            requestAdvertisingId(context);
        }

        SDKLogger.printDebbugLog(TAG, ">>>>Google advertising ID = " + id);

        return id;
    }

    /**
     * load google advertising id from async task
     */
    private synchronized static void requestAdvertisingId(Context context) {
        if (context != null)
            new AdvertisingIdTask(context)
                    .execute(null, null, null);
    }

    /**
     * Tries the first external files directory, then the second, appending a KsdkTemp subfolder
     * and creating it when absent.
     */
    public static File getStorageDirectory(Context context) {

        File storageDir = null;

        boolean writable = false;

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                File[] flist = ContextCompat.getExternalFilesDirs(context, null);
                if (flist.length > 0) {
                    storageDir = flist[0];
                    if (storageDir != null && storageDir.exists()) {
                        storageDir = new File(storageDir.getAbsolutePath()
                                + File.separator + "KsdkTemp");
                        if (!storageDir.exists())
                            storageDir.mkdirs();

                        if (storageDir.exists()) {
                            writable = true;
                        }
                    }

                    // The second entry is used only when the first did not yield an existing
                    // KsdkTemp folder, and it is returned whether or not mkdirs succeeds.
                    if (!writable && flist.length > 1) {
                        storageDir = flist[1];
                        if (storageDir != null && storageDir.exists()) {
                            storageDir = new File(storageDir.getAbsolutePath()
                                    + File.separator + "KsdkTemp");
                            if (!storageDir.exists())
                                storageDir.mkdirs();
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog("Problem initiating storage location: \n\n"
                    + e.getMessage());
        }
        // Null when storage is not mounted, the list is empty or the chosen entry is null; after
        // an exception, whatever storageDir held at that point is returned, so the result is not
        // guaranteed to exist.
        return storageDir;

    }

    

}
