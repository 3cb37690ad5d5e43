/*
 * Robolectric tests that drive a banner view the way a host app does. setUp resets the SDK, starts
 * it against a local stub server, stores the "banner1" assets and attaches a banner to a fresh
 * activity, with a listener that records each callback's name in calls. start applies the stored
 * config, loads content and shows the banner, then waitForContent steps paused Choreographer
 * frames until "loaded" is recorded. The tests then check several things: the recorded calls, the
 * analytics events queued for each item (impressions), the intents the activity started
 * (nextOpened), and views found by a recursive walk (findAll). The stub server is stopped after
 * every test.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.sdk.api.DorlebexBanner;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.ui_views.one_item_view.InfinitePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DorlebexBanner1Test {

    private SdkStubServer server;
    private Application app;
    private Activity activity;
    private DorlebexBanner1 banner;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Clears SDK state from an earlier test before init runs again in the same process.
        SdkTestSupport.resetSdk();
        // The thumbnail animation loops until the banner stops it: frames run only as the clock
        // is advanced, or idling would never end (see waitForContent).
        ShadowChoreographer.setPaused(true);
        // Each paused frame moves the clock 16 ms, about 60 frames a second, so timed animations
        // and auto-scrolling advance only as fast as the tests step frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        server = new SdkStubServer();
        app = RuntimeEnvironment.getApplication();
        // The stub server's base URL is given to init, so every request the SDK makes below goes
        // to the local server.
        DorlebexSDK.init(app, 1, "dev-1", 1, server.getBaseUrl());
        // Assets are fetched synchronously and parsed into stored config and files; asserting here
        // makes a broken setup fail before any banner behaviour is tested.
        assertTrue(AssetUtil.parseAndSaveAssets(app, SdkAPIManager.getSdkApiInstance(app).getAssetsNotAsync("banner1")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new DorlebexBanner1(activity);
        // The banner is attached to the activity's window so that layout passes and frames reach
        // it.
        activity.setContentView(banner);
        // Each callback appends a fixed word, so tests can assert the exact order of events, e.g.
        // "[hide, show, loaded]".
        banner.setDorlebexBannerListener(new DorlebexBannerListener() {
            public void onBannerContentLoaded() { calls.add("loaded"); }
            public void onBannerContentLoadFailed() { calls.add("failed"); }
            public void onBannerShow() { calls.add("show"); }
            public void onBannerHide() { calls.add("hide"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject config() {
        // Reads the properties that parseAndSaveAssets stored in setUp under the banner's TAG;
        // every call loads them afresh.
        return DatabaseManager.getInstance(app).getConfigTable().loadProperties(DorlebexBanner.TAG);
    }

    /** What a host app does: properties from the stored config, content, then show. */
    private void start() throws Exception {
        banner.setProperties(config());
        banner.loadContent();
        banner.showBanner();
        waitForContent();
    }

    /** Like SdkTestSupport.waitFor, but frames (and the layout a window's traversal holds back) run. */
    private void waitForContent() throws Exception {
        // Up to 500 rounds of one frame plus a real 10 ms sleep, which gives background loading
        // threads time to finish; the loop stops as soon as "loaded" is recorded.
        for (int i = 0; i < 500 && !calls.contains("loaded"); i++) {
            SdkTestSupport.idleFrames(1);
            Thread.sleep(10);
        }
        // The assertion message is the list of calls, so a failed load shows what arrived instead,
        // e.g. "[hide, show, failed]".
        assertTrue(calls.toString(), calls.contains("loaded"));
    }

    /** Advances the clock frame by frame, so animations run through their frames. */
    private int impressions(String itemId) throws Exception {
        // Counts queued events whose Action is "Impression" and whose ItemID equals itemId; an
        // event that lacks either field gets an empty string from optString and never matches.
        int count = 0;
        for (JSONObject event : SdkTestSupport.queuedEvents(app)) {
            if ("Impression".equals(event.optString("Action")) && itemId.equals(event.optString("ItemID"))) {
                count++;
            }
        }
        return count;
    }

    private String nextOpened() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one and
        // null once none is left; tests rely on this to prove that a tap opened nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /**
     * Depth-first walk that adds the view itself before its children, in child index order, so
     * get(0) is the first match in layout order; found is the accumulator passed down and
     * returned.
     */
    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void theStoredBannerOpensFillsItsPagerAndAdvancesByItself() throws Exception {
        start();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.mParentalLockButton.getIsAssetLoaded() && banner.mNextButton.getIsAssetLoaded());
        // The banner reports hidden before it shows, and content is reported as loaded last.
        assertEquals("[hide, show, loaded]", calls.toString());
        InfinitePagerAdapter pages = (InfinitePagerAdapter) banner.mViewPager.getAdapter();
        // The pager holds three real items even though the infinite adapter reports far more
        // pages.
        assertEquals(3, pages.getRealCount());
        assertEquals(0, banner.mViewPager.getCurrentItem());

        // Each step of 5000 advances the auto-scroll by exactly one page, from 0 to 1 to 2.
        SdkTestSupport.idleFrames(5000);
        assertEquals(1, banner.mViewPager.getCurrentItem());
        SdkTestSupport.idleFrames(5000);
        assertEquals(2, banner.mViewPager.getCurrentItem());

        banner.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("hide", calls.get(calls.size() - 1));
    }

    @Test
    public void aBannerMissingOneOfItsAssetsNeverOpens() throws Exception {
        // Deleting the stored refresh-button file leaves one asset unloadable; the banner then
        // stays GONE and never reports show.
        assertTrue(AssetUtil.getAssetFile(app, config().optString(DorlebexBanner1.REFRESH_BUTTON)).delete());
        start();
        assertFalse(banner.mNextButton.getIsAssetLoaded());
        assertFalse(calls.contains("show"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aPromotedItemsImpressionIsLoggedOncePerContentSet() throws Exception {
        start();
        // b1 is the item on page 0, so it is logged as soon as the content is shown.
        assertEquals(1, impressions("b1"));
        SdkTestSupport.idleFrames(15000); // round the three pages back to the promoted one
        // Page 3 maps back to real item 0 (3 mod 3), the promoted item again, but showing it again
        // within the same content set logs no second impression.
        assertEquals(3, banner.mViewPager.getCurrentItem());
        assertEquals(1, impressions("b1"));
        assertEquals(0, impressions("b2"));

        calls.clear();
        // Reloading content starts a new content set, so the same item is logged again and the
        // count becomes 2.
        banner.loadContent();
        waitForContent();
        assertEquals(2, impressions("b1"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aTapOpensTheItemAndASecondTapBeforeTheRestoreIsDropped() throws Exception {
        start();
        View thumb = banner.mViewPager.findViewWithTag("BannerThumbnailNumber_0");
        // the thumbnail fills the pager's height less 8 dp
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        assertEquals(banner.mViewPager.getLayoutParams().height - padding, thumb.getLayoutParams().height);
        thumb.performClick();
        SdkTestSupport.idleFrames(200);
        assertEquals("market://details?id=org.example.spaceracer", nextOpened());
        // The second tap comes 200 into the guard window, before the clicks are restored, so no
        // intent is started.
        thumb.performClick();
        SdkTestSupport.idleFrames(200);
        assertNull(nextOpened());
        SdkTestSupport.idleFrames(2000); // ContentExecutionHandler has restored the clicks
        thumb.performClick();
        SdkTestSupport.idleFrames(200);
        assertEquals("market://details?id=org.example.spaceracer", nextOpened());
    }

    @Test
    public void theLockButtonAsksForTheRightIconAndOnlyThatSwitchesTheLock() throws Exception {
        // No lock icons are stored yet, so tapping the lock button must not open a dialog.
        start();
        banner.mParentalLockButton.performClick();
        SdkTestSupport.idleFrames(400);
        assertNull("no lock icons yet, no dialog", ShadowDialog.getLatestDialog());

        String files = server.getBaseUrl() + "/files/";
        // A header row ["name","icon"] comes first, then one row per icon; all three use the same
        // image, so only the question's wording tells them apart.
        JSONArray icons = new JSONArray().put(new JSONArray().put("name").put("icon"));
        for (String name : new String[]{"star", "moon", "sun"}) {
            icons.put(new JSONArray().put(name).put(files + "refresh.png"));
        }
        assertTrue(ImageAssetsUtils.parseLockIcons(app, new JSONObject().put("data", new JSONObject().put("lock_icons", icons)).toString()));

        // A wrong icon leaves the lock key unset, the right icon sets it, and the right icon again
        // clears it: the lock toggles only on a correct answer.
        tapLockIcon(false);
        assertNull(SharedPreferencesUtils.loadSharedPreferencesData(app, "PARENTAL_LOCK_ACTIVE_KEY"));
        tapLockIcon(true);
        assertTrue(SharedPreferencesUtils.loadSharedPreferencesData(app, "PARENTAL_LOCK_ACTIVE_KEY") != null);
        tapLockIcon(true);
        assertNull(SharedPreferencesUtils.loadSharedPreferencesData(app, "PARENTAL_LOCK_ACTIVE_KEY"));
    }

    /** Opens the lock dialog from the banner and taps the icon it asks for, or another one. */
    private void tapLockIcon(boolean right) {
        banner.mParentalLockButton.performClick();
        SdkTestSupport.idleFrames(400);
        ParentalLockDialog dialog = (ParentalLockDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        String question = findAll(root, TextView.class, new ArrayList<TextView>()).get(0).getText().toString();
        // The question's last word gives the row index, star 0, moon 1, sun 2, which is the order
        // the icons were added.
        int asked = question.endsWith("star") ? 0 : question.endsWith("moon") ? 1 : 2;
        RecyclerView list = findAll(root, RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        // Idling lets the RecyclerView lay out its rows before getChildAt reads them.
        SdkTestSupport.idleFrames(500);
        // A wrong pick is the next row, wrapping from sun (2) to star (0).
        list.getChildAt(right ? asked : (asked + 1) % 3).performClick();
        SdkTestSupport.idleFrames(300);
        // The dialog closes after any pick, right or wrong.
        assertFalse(dialog.isShowing());
    }
}
