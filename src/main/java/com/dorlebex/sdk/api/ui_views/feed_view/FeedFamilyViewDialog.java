/*
 * Passes the family feed's properties to AssetUtil.loadAssetsAndSaveProperties under FeedView's
 * tag and this class's name, with six asset keys: the feed button, exit, both lock states and both
 * bar backgrounds. "feedButton" is written as a literal here, while the other five keys come from
 * FeedViewDialog's constants.
 */
package com.dorlebex.sdk.api.ui_views.feed_view;

import android.content.Context;

import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.general.utils.AssetUtil;

import org.json.JSONObject;

/**
 * The family variant of the feed; it takes the assets of FeedViewDialog. Only its assets parse is here.
 */
public class FeedFamilyViewDialog {

    private static final String[] ASSET_KEYS = {"feedButton", FeedViewDialog.EXIT_BUTTON, FeedViewDialog.LOCK_ACTIVE_BUTTON, FeedViewDialog.LOCK_NOT_ACTIVE_BUTTON, FeedViewDialog.BOTTOM_BAR_BACKGROUND, FeedViewDialog.TOP_BAR_BACKGROUND};

    /**
     * Stores the properties under FeedView's tag once all their assets loaded.
     */
    public static boolean parseFamilyFeed(Context context, JSONObject properties) {
        return AssetUtil.loadAssetsAndSaveProperties(context, FeedView.TAG, FeedFamilyViewDialog.class.getSimpleName(), properties, ASSET_KEYS);
    }
}
