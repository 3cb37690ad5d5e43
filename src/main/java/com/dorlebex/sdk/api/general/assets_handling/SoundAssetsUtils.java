/*
 * Gives each sound type a fixed mp3 file in the app's internal files directory and fills those
 * files from a backend response. In the response, data.sounds is a table: the first row lists the
 * column names, and each later row holds one sound's values. For each row, the value in the
 * "action" column chooses the target file, and the "soundURL" value is downloaded into that file
 * through BaseConnectionClient. The returned flag is overwritten on each row, so it reflects only
 * the last row handled.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundAssetsUtils {
    private static final String TAG = SoundAssetsUtils.class.getSimpleName();

    private static final String DATA = "data";
    private static final String SOUNDS = "sounds";

    public static final String SOUND_ASSETS_SYNCED_FLAG = "SOUND_ASSETS_SYNCED_FLAG";

    /**
     * Type of sound file that app can hold
     */
    public enum SOUND_ASSET_TYPE {
        ITEM_CLICK,
        FAMILY_PANEL_VIEW
    }

    /**
     * Get the file of the sound according to the SOUND_ASSET_TYPE
     *
     * @param context Context
     * @param soundAssetType SOUND_ASSET_TYPE
     * @return the sound file, or null if the type has no file
     */
    public static File getSoundAssetFile(final Context context, SOUND_ASSET_TYPE soundAssetType) {
        // Stays null for a null type; getFilesDir is called only when a type is given.
        File assetFile = null;
        if(soundAssetType != null) {
            File internalStorage = context.getFilesDir();
            switch (soundAssetType) {
                case ITEM_CLICK:
                    assetFile = new File(internalStorage, "ItemClick.mp3");
                    break;
                case FAMILY_PANEL_VIEW:
                    assetFile = new File(internalStorage, "FamilyPanelView.mp3");
                    break;

                default:
                    break;
            }
        }
        return assetFile;
    }

    /**
     * Returns false for a null response, a missing data object or sounds array, a header-only
     * table, or any thrown exception.
     */
    public static boolean parseSounds(final Context context, final String soundsBackendResponse) {
        boolean result = false;
        if (soundsBackendResponse != null) {
            try {
                JSONObject responseJson = new JSONObject(soundsBackendResponse);
                JSONObject dataJson = responseJson.optJSONObject(DATA);
                if (dataJson == null) {
                    return result;
                }
                JSONArray soundsArray = dataJson.optJSONArray(SOUNDS);
                if (soundsArray == null) {
                    return result;
                }

                JSONArray rowJson = null;

                // the first row holds the column names; map each name to its column index
                HashMap<String, Integer> index = new HashMap<String, Integer>();
                // An empty sounds array makes this throw, and the catch below turns that into
                // false.
                rowJson = soundsArray.getJSONArray(0);
                for (int ind = 0; ind < rowJson.length(); ind++) {
                    index.put(rowJson.getString(ind), ind);
                }
                rowJson = new JSONArray();

                String soundKey = null;
                // Starts at 1 to skip the header row. For
                // [["action","soundURL"],["ItemClick","u1"]], the index is {action:0, soundURL:1},
                // so row 1 downloads u1 into ItemClick.mp3.
                int rowIdx = 1;
                while (rowIdx < soundsArray.length()) {
                    rowJson = soundsArray.getJSONArray(rowIdx++);

                    // If the header has no "action" or "soundURL" column, index.get returns null
                    // and unboxing it throws, which ends parsing with false.
                    soundKey = rowJson.getString(index.get("action"));
                    String soundUrl = rowJson.getString(index.get("soundURL"));

                    if (soundKey.equals("ItemClick")) {
                        // ItemClick sound url from the json
                        result = BaseConnectionClient.downloadAndSaveFile(soundUrl, getSoundAssetFile(context, SOUND_ASSET_TYPE.ITEM_CLICK));
                    } else if(soundKey.equals("FamilyPanelView")) {
                        // FamilyPanelView sound url from the json
                        result = BaseConnectionClient.downloadAndSaveFile(soundUrl, getSoundAssetFile(context, SOUND_ASSET_TYPE.FAMILY_PANEL_VIEW));

                    } else {
                        // An unknown action gives false, but a later matching row can overwrite
                        // it.
                        result = false;
                    }
                }
            } catch (Exception e) {
                result = false;
                SDKLogger.printErrorLog(TAG, "Error when trying to parse lock icons: " + e.getMessage());
            }
        }
        return result;
    }
}
