package com.dorlebex.sdk.api.ui_views.flexi_view;

import android.content.Context;

import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * The draggable flexi view; its one asset is its image. Only its assets parse is here.
 */
public class MovableView {

    public static final String TAG = MovableView.class.getSimpleName();

    private static final String[] ASSET_KEYS = {"imageURL"};

    /**
     * Loads the assets the properties name, in order, and stops at the first failure. The
     * properties, with this class's name under the widget tag, are stored under that tag only when
     * all assets loaded.
     */
    public static boolean parseFlexiViewData(Context context, JSONObject properties) {
        boolean isSuccess = false;
        if (properties != null) {
            try {
                properties.put(TAG, MovableView.class.getSimpleName());
                JSONObject oldProperties = DatabaseManager.getInstance(context).getConfigTable().loadProperties(TAG);

                isSuccess = true;
                for (int i = 0; i < ASSET_KEYS.length && isSuccess; i++) {
                    isSuccess = AssetUtil.loadAsset(context, oldProperties, properties, ASSET_KEYS[i]);
                }

                if (isSuccess) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(TAG, properties);
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to parse MovableView properties: " + e.getMessage());
                isSuccess = false;
            }
        }
        return isSuccess;
    }
}
