/*
 * Holds no view. The static parse hands the properties and the two keys to AssetUtil, which saves
 * them under PanelView's tag with this class's simple name.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;

import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.utils.AssetUtil;

import org.json.JSONObject;

/**
 * The family variant of the panel; it takes the handle images of StandardPanelView. Only its assets parse is here.
 */
public class FamilyPanelView {

    /**
     * Property keys passed to AssetUtil along with the properties.
     */
    private static final String[] ASSET_KEYS = {"btnOpenedUrl", "btnClosedUrl"};

    /**
     * Stores the properties under PanelView's tag once all their assets loaded.
     */
    public static boolean parseFamilyPanelData(Context context, JSONObject properties) {
        return AssetUtil.loadAssetsAndSaveProperties(context, PanelView.TAG, FamilyPanelView.class.getSimpleName(), properties, ASSET_KEYS);
    }
}
