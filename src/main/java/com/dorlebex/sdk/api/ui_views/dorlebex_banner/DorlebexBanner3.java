/*
 * Same parse as DorlebexBanner2, except that the name passed to
 * AssetUtil.loadAssetsAndSaveProperties is this class's simple name. Its private key list repeats
 * the four DorlebexBanner1 constants and has to be kept in step with them by hand.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

import android.content.Context;

import com.dorlebex.sdk.api.DorlebexBanner;
import com.dorlebex.sdk.api.general.utils.AssetUtil;

import org.json.JSONObject;

/**
 * The third banner layout; it takes the assets of DorlebexBanner1. Only its assets parse is here.
 */
public class DorlebexBanner3 {

    private static final String[] ASSET_KEYS = {DorlebexBanner1.LOCK_ACTIVE, DorlebexBanner1.LOCK_NOT_ACTIVE, DorlebexBanner1.PROMOTION_ANIMATION, DorlebexBanner1.REFRESH_BUTTON};

    /**
     * Stores the properties under DorlebexBanner's tag once all their assets loaded.
     */
    public static boolean parseDorlebexBanner(Context context, JSONObject properties) {
        return AssetUtil.loadAssetsAndSaveProperties(context, DorlebexBanner.TAG, DorlebexBanner3.class.getSimpleName(), properties, ASSET_KEYS);
    }
}
