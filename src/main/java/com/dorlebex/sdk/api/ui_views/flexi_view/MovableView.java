/*
 * Forwards the flexi view's properties to AssetUtil.loadAssetsAndSaveProperties with the single
 * "imageURL" key. TAG serves as both the storage tag and the name argument, since both are this
 * class's simple name.
 */
package com.dorlebex.sdk.api.ui_views.flexi_view;

import android.content.Context;

import com.dorlebex.sdk.api.general.utils.AssetUtil;

import org.json.JSONObject;

/**
 * The draggable flexi view; its one asset is its image. Only its assets parse is here.
 */
public class MovableView {

    public static final String TAG = MovableView.class.getSimpleName();

    private static final String[] ASSET_KEYS = {"imageURL"};

    /**
     * Stores the properties under its own tag once all their assets loaded.
     */
    public static boolean parseFlexiViewData(Context context, JSONObject properties) {
        return AssetUtil.loadAssetsAndSaveProperties(context, TAG, MovableView.class.getSimpleName(), properties, ASSET_KEYS);
    }
}
