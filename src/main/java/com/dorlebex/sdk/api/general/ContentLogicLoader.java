/*
 * Fetches one widget style's content with a blocking server call on a pool thread and builds a
 * ContentItem for each entry of the reply's items array. A ContentData is handed back on the main
 * thread through the callback. Every failure becomes a null result, so each load with a callback
 * ends in exactly one of the callback's two methods.
 */
package com.dorlebex.sdk.api.general;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the content of a widget style from the SDK's server off the main thread, and reports it on
 * the main thread.
 */
public class ContentLogicLoader {
    private static final String TAG = ContentLogicLoader.class.getSimpleName();

    public interface IOnContentDataReadyCallback {
        void onDataReady(ContentData contentData);

        void onLoadContentFailed();
    }

    private final IOnContentDataReadyCallback mCallback;

    public ContentLogicLoader(IOnContentDataReadyCallback callback) {
        mCallback = callback;
    }

    /**
     * Calls onDataReady with the items in the server's order, or onLoadContentFailed when the
     * server cannot be reached, its reply is not content, or it holds no items.
     */
    public void loadContent(final Context context, final String widgetType, final String styleId) {
        // THREAD_POOL_EXECUTOR lets loads run alongside other AsyncTasks instead of queueing on
        // the serial default executor.
        new AsyncTask<Void, Void, ContentData>() {
            @Override
            protected ContentData doInBackground(Void... voids) {
                try {
                    String reply = SdkAPIManager.getSdkApiInstance(context).getContentNotAsync(widgetType, styleId);
                    JSONObject json = new JSONObject(reply);
                    // getJSONArray throws when items is missing or is not an array, which ends in
                    // onLoadContentFailed.
                    JSONArray itemsJson = json.getJSONArray("items");
                    ArrayList<ContentItem> items = new ArrayList<ContentItem>();
                    for (int i = 0; i < itemsJson.length(); i++) {
                        items.add(new ContentItem(itemsJson.getJSONObject(i)));
                    }
                    if (items.isEmpty()) {
                        // An empty items array counts as a failure, so onDataReady always receives
                        // at least one item.
                        return null;
                    }
                    // itemCornerRadius is read in dp, defaults to 0, and is stored in pixels.
                    int cornerRadiusPx = Utils.dpTOpx(context, json.optInt("itemCornerRadius", 0));
                    return new ContentData(widgetType, styleId, cornerRadiusPx, items);
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to load content of " + widgetType + "/" + styleId + ": " + e.getMessage());
                    // Every error, a malformed or null reply included, is logged with the widget
                    // type and style and turned into null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ContentData contentData) {
                // A loader made without a callback still fetches, but reports nothing.
                if (mCallback == null) {
                    return;
                }
                if (contentData != null) {
                    mCallback.onDataReady(contentData);
                } else {
                    mCallback.onLoadContentFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
