package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

import android.content.Context;

import com.dorlebex.sdk.api.DorlebexBanner;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * The second banner layout; it takes the assets of DorlebexBanner1. Only its assets parse is here.
 */
public class DorlebexBanner2 {

    private static final String[] ASSET_KEYS = {DorlebexBanner1.LOCK_ACTIVE, DorlebexBanner1.LOCK_NOT_ACTIVE, DorlebexBanner1.PROMOTION_ANIMATION, DorlebexBanner1.REFRESH_BUTTON};

    /**
     * Loads the assets the properties name, in order, and stops at the first failure. The
     * properties, with this class's name under the widget tag, are stored under that tag only when
     * all assets loaded.
     */
    public static boolean parseDorlebexBanner(Context context, JSONObject properties) {
        boolean isSuccess = false;
        if (properties != null) {
            try {
                properties.put(DorlebexBanner.TAG, DorlebexBanner2.class.getSimpleName());
                JSONObject oldProperties = DatabaseManager.getInstance(context).getConfigTable().loadProperties(DorlebexBanner.TAG);

                isSuccess = true;
                for (int i = 0; i < ASSET_KEYS.length && isSuccess; i++) {
                    isSuccess = AssetUtil.loadAsset(context, oldProperties, properties, ASSET_KEYS[i]);
                }

                if (isSuccess) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(DorlebexBanner.TAG, properties);
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(DorlebexBanner.TAG, "Error when trying to parse DorlebexBanner2 properties: " + e.getMessage());
                isSuccess = false;
            }
        }
        return isSuccess;
    }
}
