/*
 * Launches the example activity against the stub server and checks the whole UI path. The test
 * waits for a feed dialog built from server content, then checks the banner, the panel and the app
 * assets downloaded to storage. Last, it opens the parental lock dialog from a banner's asset
 * view. The choreographer is paused in setUp, so frames advance only when the test moves the
 * looper clock.
 */
package com.dorlebex.example;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.ui_views.ContentItemView;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBanner1;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;
import com.dorlebex.sdk.api.ui_views.panel_view.StandardPanelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    private SdkStubServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        // While paused, frame callbacks run only as the looper clock advances, so animations move
        // only under idleFor or idleFrames.
        ShadowChoreographer.setPaused(true);
        server = new SdkStubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects every view in the tree that is an instance of type, the root included. The walk is
     * pre-order, so get(0) is the first match in layout order.
     */
    private static List<View> find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void theExampleShowsBannerPanelAndFeedFromTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_SERVER_ADDRESS, server.getBaseUrl());
        View root = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get().getWindow().getDecorView();
        // Each check advances the looper clock by 100 ms so delayed posts run. The wait ends once
        // the latest dialog, the feed, holds four content item views.
        SdkTestSupport.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog feed = ShadowDialog.getLatestDialog();
            return feed != null && find(feed.getWindow().getDecorView(), ContentItemView.class, new ArrayList<View>()).size() == 4;
        });

        List<View> banners = find(root, DorlebexBanner1.class, new ArrayList<View>());
        assertEquals(1, banners.size());
        assertEquals(View.VISIBLE, banners.get(0).getVisibility());
        assertEquals(1, find(root, StandardPanelView.class, new ArrayList<View>()).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the app's assets reply brought the promoted badge, the panel handle and the lock icons
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(ImageAssetsUtils.getAssetFile(app, ImageAssetsUtils.APP_ASSET_TYPE.PROMOTED_INDICATION).length() > 0);
        assertTrue(ImageAssetsUtils.getAssetFile(app, ImageAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_HANDLE).length() > 0);
        // Clicking the banner's first AssetView opens the parental lock; 400 ms of frames let its
        // animation finish before the dialog is read.
        find(banners.get(0), AssetView.class, new ArrayList<View>()).get(0).performClick();
        SdkTestSupport.idleFrames(400);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof ParentalLockDialog && lock.isShowing());
        RecyclerView icons = (RecyclerView) find(lock.getWindow().getDecorView(), RecyclerView.class, new ArrayList<View>()).get(0);
        // One adapter row per lock icon, so three icons.
        assertEquals(3, icons.getAdapter().getItemCount());
    }
}
