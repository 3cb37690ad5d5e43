package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

import com.dorlebex.events.DeviceUtils;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedFamilyViewDialog;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedViewDialog;
import com.dorlebex.sdk.api.ui_views.flexi_view.MovableView;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBanner1;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBanner2;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBanner3;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.StandardPanelView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class AssetUtil {

    private static final String TAG = AssetUtil.class.getSimpleName();

    /**
     * Top-level keys of an assets response. parseAndSaveAssets handles only one of them per
     * response.
     */
    private static final String BANNER_1_ASSETS = "banner1";
    private static final String BANNER_2_ASSETS = "banner2";
    private static final String BANNER_3_ASSETS = "banner3";
    private static final String FEED_ASSETS = "feed";
    private static final String FEED_FAMILY_ASSETS = "feedFamily";
    private static final String PANEL_ASSETS = "panel";
    private static final String PANEL_FAMILY_ASSETS = "panelFamily";
    private static final String FLEXI_VIEW_ASSETS = "flexiView";

    private static final String ANIMATION_KEY = "animationKey";
    private static final String COLOR = "color";
    private static final String IMAGE_URL = "imageURL";
    private static final String IMAGE_RATIO = "imageRatio";
    private static final String TEXT = "text";


    /**
     * Download and save asset from url.
     *
     * @return true if asset was downloaded or already in local storage.
     */
    public static boolean createAssetFile(Context context, String assetURL) {
        // A null url counts as success, since there is nothing to fetch.
        boolean result = true;
        if (assetURL != null) {
            // create asset file
            String assetFileName = createAssetFileName(assetURL);
            File internalStorage = DeviceUtils.getStorageDirectory(context);
            File assetFile = new File(internalStorage, assetFileName);

            // An existing file is reused without checking its contents. Any other url with the
            // same last path segment also gets this file.
            if (!assetFile.exists()) {
                // file does not exists in local storage.
                result = BaseConnectionClient.downloadAndSaveFile(assetURL, assetFile);
            }
        }
        return result;
    }

    /**
     * Create a normalized file name from the last path segment of the url.
     */
    private static String createAssetFileName(String assetURL) {
        if (assetURL != null) {
            // Keeps everything after the last '/', e.g. "img/icons/star.png" gives "star.png".
            // With no '/', lastIndexOf returns -1 and the whole string is kept.
            return assetURL.substring(assetURL.lastIndexOf("/") + 1, assetURL.length());
        }
        return null;
    }

    /**
     * Delete asset from local storage.
     */
    public static void deleteAssetFile(Context context, String assetURL) {
        if (assetURL != null) {
            String assetFileName = createAssetFileName(assetURL);
            File internalStorage = DeviceUtils.getStorageDirectory(context);
            File assetFile = new File(internalStorage, assetFileName);
            // A missing file is ignored, and the result of delete is not checked.
            if (assetFile.exists()) {
                assetFile.delete();
            }
        }
    }

    /**
     * Build the list of image urls for a key: the alternative extensions listed under key + "Arr",
     * or the main image url as fallback.
     */
    public static ArrayList generateAssetFileImageList(Context context, JSONObject jsonObject, final String key) {
        ArrayList result = new ArrayList();

        // main image url
        final String mainImageUrl = jsonObject.optString(key);

        if (jsonObject.has(key + "Arr")) {
            JSONArray alternativeImagesArr = jsonObject.optJSONArray(key + "Arr");
            if ((alternativeImagesArr != null) && (alternativeImagesArr.length() > 0) && (mainImageUrl != null)) {

                // build base image url
                // Keeps the trailing dot so an extension can be appended. "img/star.png" gives
                // "img/star.", which becomes "img/star.webp" for "webp".
                String baseImageUrl = mainImageUrl.substring(0, mainImageUrl.lastIndexOf(".") + 1);

                // concat
                for (int idx = 0; idx < alternativeImagesArr.length(); idx++) {
                    // Array order is preference order, and loadAsset tries the urls in this order.
                    String imageType = alternativeImagesArr.optString(idx, "");

                    // verify image support - webP
                    if (imageType.equals("webp")
                            || imageType.equals("webP")
                            || imageType.equals("WEBP")) {
                        // WebP entries are dropped on devices without WebP animation support. If
                        // that empties the list, the main url is used instead.
                        if (Utils.checkIfDeviceSupportWebPAnimations(context)) {
                            result.add(baseImageUrl + imageType);
                        }
                    } else {
                        result.add(baseImageUrl + imageType);
                    }
                }
            }
        }

        // main image url fall back
        if (result.isEmpty()) {
            result.add(mainImageUrl);
        }

        return result;
    }

    /**
     * Get the asset file.
     *
     * @param context  Context
     * @param assetURL The asset url
     * @return The File object.
     */
    public static File getAssetFile(final Context context, final String assetURL) {
        // Existence is never checked here; callers test exists() themselves. Returns null only for
        // a null url or when building the path throws.
        File assetFile = null;
        if (assetURL != null) {
            try {
                // asset filename - the actual file return for download from the web
                // and stored in the directory
                String assetFileName = createAssetFileName(assetURL);
                File internalStorage = DeviceUtils.getStorageDirectory(context);
                assetFile = new File(internalStorage, assetFileName);

            } catch (Exception e) {
            }
        }
        return assetFile;
    }

    /**
     * Load asset from storage for specific key in root json.
     * Load supported asset or next alternative.
     *
     * @return true if an asset was found or downloaded
     * @throws JSONException
     */
    public static boolean loadAsset(Context context, JSONObject groupJson, JSONObject mainJson, final String key)
            throws JSONException {
        boolean result = false;

        // build alternative asset list to support different devices.
        ArrayList assetFilesList = AssetUtil.generateAssetFileImageList(context, mainJson, key);

        if (!assetFilesList.isEmpty()) {
            // try to load main asset
            int assetListIdx = 0;
            // Tries the candidates in preference order and stops at the first one that is already
            // stored or downloads successfully.
            while (assetListIdx < assetFilesList.size()) {

                // sync with json
                if (groupJson != null) {
                    // groupJson holds the url stored earlier for this key. That file is reused
                    // only if the url equals the current candidate and the file exists with
                    // non-zero length. Otherwise the stored file is deleted before the candidate
                    // is fetched.
                    String assetFileGroupName = groupJson.optString(key);
                    if ((assetFileGroupName != null)
                            && (assetFileGroupName.equals(assetFilesList.get(assetListIdx)))
                            && (AssetUtil.getAssetFile(context, assetFileGroupName).exists())
                            && (AssetUtil.getAssetFile(context, assetFileGroupName).length() != 0)) {

                        // added as permitted group object
                        result = true;

                    } else {
                        // delete old asset from storage
                        AssetUtil.deleteAssetFile(context, assetFileGroupName);

                        // if asset type is supported and download
                        result = AssetUtil.createAssetFile(context, (String) assetFilesList.get(assetListIdx));
                    }

                } else {

                    // if asset type is supported and download
                    result = AssetUtil.createAssetFile(context, (String) assetFilesList.get(assetListIdx));
                }

                if (result) {
                    // Writes the chosen url back into mainJson, so later readers use the variant
                    // that is on disk. If every candidate fails, mainJson keeps its original
                    // value.
                    mainJson.put(key, assetFilesList.get(assetListIdx));
                    // break the loop !!!
                    break;
                }
                // continue loop !!!
                assetListIdx++;
            }
        }
        return result;
    }

    /**
     * Loads the assets of the given keys, in order, and stops at the first failure. The
     * properties, with widgetName under the tag, are stored under the tag only when all loaded.
     */
    public static boolean loadAssetsAndSaveProperties(Context context, String tag, String widgetName, JSONObject properties, String... keys) {
        boolean isSuccess = false;
        if (properties != null) {
            try {
                properties.put(tag, widgetName);
                JSONObject oldProperties = DatabaseManager.getInstance(context).getConfigTable().loadProperties(tag);

                isSuccess = true;
                for (int i = 0; i < keys.length && isSuccess; i++) {
                    isSuccess = loadAsset(context, oldProperties, properties, keys[i]);
                }

                if (isSuccess) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(tag, properties);
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(tag, "Error when trying to parse " + widgetName + " properties: " + e.getMessage());
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Parse and save assets to local storage
     */
    public static boolean parseAndSaveAssets(final Context context, final String backendResponse) {
        boolean result = false;

        // Only the first key present, in the order below, is parsed; any other keys in the same
        // response are ignored. A parse exception is logged and yields false.
        if ((context != null) && (backendResponse != null)) {
            try {
                JSONObject responseJson = new JSONObject(backendResponse);
                // banner 1
                if (responseJson.has(BANNER_1_ASSETS)) {
                    JSONObject bannerJson = responseJson.getJSONObject(BANNER_1_ASSETS);
                    result = DorlebexBanner1.parseDorlebexBanner(context, bannerJson);
                    // banner 2
                } else if (responseJson.has(BANNER_2_ASSETS)) {
                    JSONObject bannerJson = responseJson.getJSONObject(BANNER_2_ASSETS);
                    result = DorlebexBanner2.parseDorlebexBanner(context, bannerJson);
                    // banner 3
                } else if (responseJson.has(BANNER_3_ASSETS)) {
                    JSONObject bannerJson = responseJson.getJSONObject(BANNER_3_ASSETS);
                    result = DorlebexBanner3.parseDorlebexBanner(context, bannerJson);
                    // feed
                } else if (responseJson.has(FEED_ASSETS)) {
                    JSONObject configJson = responseJson.getJSONObject(FEED_ASSETS);
                    result = FeedViewDialog.parseFeedData(context, configJson);
                    // feed - family
                } else if (responseJson.has(FEED_FAMILY_ASSETS)) {
                    JSONObject configJson = responseJson.getJSONObject(FEED_FAMILY_ASSETS);
                    result = FeedFamilyViewDialog.parseFamilyFeed(context, configJson);
                    // panel
                } else if (responseJson.has(PANEL_ASSETS)) {
                    JSONObject configJson = responseJson.getJSONObject(PANEL_ASSETS);
                    result = StandardPanelView.parsePanelData(context, configJson);
                    // panel - family
                } else if (responseJson.has(PANEL_FAMILY_ASSETS)) {
                    JSONObject configJson = responseJson.getJSONObject(PANEL_FAMILY_ASSETS);
                    result = FamilyPanelView.parseFamilyPanelData(context, configJson);

                    // flexi view
                } else if (responseJson.has(FLEXI_VIEW_ASSETS)) {
                    JSONObject configJson = responseJson.getJSONObject(FLEXI_VIEW_ASSETS);
                    result = MovableView.parseFlexiViewData(context, configJson);
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to parse assets: " + e.getMessage());
            }
        }
        return result;
    }
}
