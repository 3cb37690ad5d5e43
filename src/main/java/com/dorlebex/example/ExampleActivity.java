/*
 * Sets up the SDK for a demo screen in three steps. First, init runs on the main thread. Next, a
 * background task fetches and saves the app's assets and then each widget's assets. Finally, back
 * on the main thread, the banner, panel and feed are built from configs loaded by each widget's
 * TAG. The feed is tracked in mFeed so that content arriving after it closes can be dropped.
 */
package com.dorlebex.example;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.DorlebexBanner;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.database.ConfigTable;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBanner1;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedViewDialog;
import com.dorlebex.sdk.api.ui_views.panel_view.StandardPanelView;

import org.json.JSONObject;

/**
 * An example of a host app using the SDK: it starts the SDK with the server address it is given,
 * applies the server's assets reply of the app (images, lock icons, sounds) and of each widget,
 * then shows a banner at the top, the sliding panel, and the feed dialog with its content.
 */
public class ExampleActivity extends Activity {

    /**
     * Intent extra holding the server address. When it is absent, getStringExtra gives null and
     * init receives null.
     */
    public static final String EXTRA_SERVER_ADDRESS = "server_address";

    /**
     * One assets request is sent per key, in this order.
     */
    private static final String[] WIDGET_KEYS = {"banner1", "panel", "feed"};

    private RelativeLayout mRoot;
    /**
     * The open feed dialog, or null once it is dismissed or closed; content that arrives later
     * checks it.
     */
    FeedViewDialog mFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = new RelativeLayout(this);
        setContentView(mRoot);

        // The developer id and both 1s are fixed here, and init runs on the main thread before the
        // task below sends any request.
        DorlebexSDK.init(this, 1, "example-developer", 1, getIntent().getStringExtra(EXTRA_SERVER_ADDRESS));

        // The NotAsync calls block, so they run on a pool thread; onPostExecute brings control
        // back to the main thread for the views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // A failure of the app assets is logged, and the widget keys are still
                    // fetched.
                    String appAssets = SdkAPIManager.getSdkApiInstance(ExampleActivity.this).getAppAssetsNotAsync();
                    ImageAssetsUtils.parseAssets(ExampleActivity.this, appAssets);
                    ImageAssetsUtils.parseLockIcons(ExampleActivity.this, appAssets);
                    SoundAssetsUtils.parseSounds(ExampleActivity.this, appAssets);
                } catch (Exception e) {
                    SDKLogger.printErrorLog("Example: no app assets: " + e.getMessage());
                }
                for (String key : WIDGET_KEYS) {
                    // Each key has its own try block, so one failing widget does not stop the
                    // others.
                    try {
                        String reply = SdkAPIManager.getSdkApiInstance(ExampleActivity.this).getAssetsNotAsync(key);
                        AssetUtil.parseAndSaveAssets(ExampleActivity.this, reply);
                    } catch (Exception e) {
                        SDKLogger.printErrorLog("Example: no assets for " + key + ": " + e.getMessage());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Widgets are built only after every assets request has finished or failed.
                showWidgets();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showWidgets() {
        ConfigTable configs = DatabaseManager.getInstance(this).getConfigTable();

        DorlebexBanner1 banner = new DorlebexBanner1(this);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRoot.addView(banner, bannerParams);
        banner.setProperties(configs.loadProperties(DorlebexBanner.TAG));
        banner.loadContent();
        banner.showBanner();

        // The panel is added after the banner and fills the whole root, so it is drawn above the
        // banner, since RelativeLayout draws later children on top.
        mRoot.addView(new StandardPanelView(this, configs.loadProperties(PanelView.TAG)),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // May be null. It is passed as is to the dialog, and the style id below falls back to
        // null.
        JSONObject feedConfig = configs.loadProperties(FeedView.TAG);
        mFeed = new FeedViewDialog(this, new IOnFeedViewEventListener() {
            @Override
            public void onDismissView() {
                // Clearing mFeed makes onDataReady ignore content that arrives after the user has
                // dismissed the feed.
                mFeed = null;
            }
        }, false, feedConfig);
        mFeed.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFeed.closeDialog();
                mFeed = null;
            }
        });
        // The dialog opens empty and gets its content when ContentLogicLoader reports back; a
        // failed load leaves it open with no content.
        mFeed.openDialog();
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                if (mFeed != null) {
                    mFeed.setContentData(contentData);
                }
            }

            @Override
            public void onLoadContentFailed() {
                SDKLogger.printErrorLog("Example: the feed has no content");
            }
        }).loadContent(this, WidgetType.WIDGET_TYPE_FEED.getStringValue(), feedConfig == null ? null : feedConfig.optString("style_id"));
    }
}
