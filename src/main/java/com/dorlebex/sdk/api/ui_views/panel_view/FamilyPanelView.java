package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;

import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * The family variant of the panel; it takes the handle images of StandardPanelView. Only its assets parse is here.
 */
public class FamilyPanelView {

    private static final String[] ASSET_KEYS = {"btnOpenedUrl", "btnClosedUrl"};

    /**
     * Loads the assets the properties name, in order, and stops at the first failure. The
     * properties, with this class's name under the widget tag, are stored under that tag only when
     * all assets loaded.
     */
    public static boolean parseFamilyPanelData(Context context, JSONObject properties) {
        boolean isSuccess = false;
        if (properties != null) {
            try {
                properties.put(PanelView.TAG, FamilyPanelView.class.getSimpleName());
                JSONObject oldProperties = DatabaseManager.getInstance(context).getConfigTable().loadProperties(PanelView.TAG);

                isSuccess = true;
                for (int i = 0; i < ASSET_KEYS.length && isSuccess; i++) {
                    isSuccess = AssetUtil.loadAsset(context, oldProperties, properties, ASSET_KEYS[i]);
                }

                if (isSuccess) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(PanelView.TAG, properties);
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(PanelView.TAG, "Error when trying to parse FamilyPanelView properties: " + e.getMessage());
                isSuccess = false;
            }
        }
        return isSuccess;
    }
}
