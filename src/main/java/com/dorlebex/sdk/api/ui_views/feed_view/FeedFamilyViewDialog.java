package com.dorlebex.sdk.api.ui_views.feed_view;

import android.content.Context;

import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * The family variant of the feed; it takes the assets of FeedViewDialog. Only its assets parse is here.
 */
public class FeedFamilyViewDialog {

    private static final String[] ASSET_KEYS = {"feedButton", FeedViewDialog.EXIT_BUTTON, FeedViewDialog.LOCK_ACTIVE_BUTTON, FeedViewDialog.LOCK_NOT_ACTIVE_BUTTON, FeedViewDialog.BOTTOM_BAR_BACKGROUND, FeedViewDialog.TOP_BAR_BACKGROUND};

    /**
     * Loads the assets the properties name, in order, and stops at the first failure. The
     * properties, with this class's name under the widget tag, are stored under that tag only when
     * all assets loaded.
     */
    public static boolean parseFamilyFeed(Context context, JSONObject properties) {
        boolean isSuccess = false;
        if (properties != null) {
            try {
                properties.put(FeedView.TAG, FeedFamilyViewDialog.class.getSimpleName());
                JSONObject oldProperties = DatabaseManager.getInstance(context).getConfigTable().loadProperties(FeedView.TAG);

                isSuccess = true;
                for (int i = 0; i < ASSET_KEYS.length && isSuccess; i++) {
                    isSuccess = AssetUtil.loadAsset(context, oldProperties, properties, ASSET_KEYS[i]);
                }

                if (isSuccess) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(FeedView.TAG, properties);
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(FeedView.TAG, "Error when trying to parse FeedFamilyViewDialog properties: " + e.getMessage());
                isSuccess = false;
            }
        }
        return isSuccess;
    }
}
