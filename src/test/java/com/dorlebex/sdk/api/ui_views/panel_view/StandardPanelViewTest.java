/*
 * Robolectric tests of the standard sliding panel. setUp starts the SDK against a stub server,
 * stores the "panel" assets and gives the activity an empty RelativeLayout as its root. panel()
 * builds a panel from the stored config with optional key/value overrides, replaces any earlier
 * panel in the root, and steps the main looper so the panel lays out. Geometry is checked in
 * screen coordinates through onScreen and inView. expand taps the handle and waits until the
 * adapter holds the server's three items. Tests cover where each panel type puts its handle,
 * expanding and collapsing, guarding against repeated clicks, the lock and about dialogs, and
 * fallbacks for bad config.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandardPanelViewTest {

    private SdkStubServer server;
    private Application app;
    private Activity activity;
    private RelativeLayout root;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = new SdkStubServer();
        app = RuntimeEnvironment.getApplication();
        DorlebexSDK.init(app, 1, "dev-1", 1, server.getBaseUrl());
        assertTrue(AssetUtil.parseAndSaveAssets(app, SdkAPIManager.getSdkApiInstance(app).getAssetsNotAsync("panel")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A panel built from the stored config, with the given keys changed, shown in the activity. */
    private StandardPanelView panel(String... keysAndValues) throws Exception {
        JSONObject config = DatabaseManager.getInstance(app).getConfigTable().loadProperties(PanelView.TAG);
        // Arguments are read as key, value pairs, e.g. ("panelType", "TOP") replaces panelType
        // with TOP; values are always put as strings.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Emptying the root first means a loop that builds several panels measures only the newest
        // one.
        root.removeAllViews();
        StandardPanelView panel = new StandardPanelView(activity, config);
        root.addView(panel);
        // Stepping the looper lets the panel lay out before any positions are read.
        run(100);
        return panel;
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Rect onScreen(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        // Builds a rectangle from the view's position on screen and its current width and height.
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    private static boolean inView(View view, Rect area) {
        // Any overlap counts, so a view that is only partly on screen still counts as in view.
        return Rect.intersects(onScreen(view), area);
    }

    /** Expands the panel and waits for the server's items to be clickable. */
    private RecyclerView expand(StandardPanelView panel) throws Exception {
        panel.mPanelHandle.performClick();
        // The first run lets the slide finish, the wait lets the items arrive, and the second run
        // gives them time to become clickable.
        run(1000);
        final RecyclerView list = panel.mPanelSliderView.mCustomRecyclerView;
        SdkTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        run(2000);
        return list;
    }

    @Test
    public void eachPanelTypeShowsOnlyItsHandleAtItsSide() throws Exception {
        // For every type the handle must overlap the screen and the content must lie fully outside
        // it; LEFT and TOP are also checked to be centred within 1 px, while RIGHT and BOTTOM are
        // checked only at their edge.
        for (PANEL_TYPE type : PANEL_TYPE.values()) {
            StandardPanelView panel = panel("panelType", type.name());
            Rect screen = onScreen(root);
            Rect handle = onScreen(panel.mPanelHandle);
            assertTrue(type + " handle " + handle, Rect.intersects(handle, screen));
            assertFalse(type + " content is hidden", inView(panel.mInnerContainer, screen));
            switch (type) {
                case LEFT:
                    assertEquals(screen.left, handle.left);
                    assertEquals(screen.centerY(), handle.centerY(), 1);
                    break;
                case TOP:
                    assertEquals(screen.top, handle.top);
                    assertEquals(screen.centerX(), handle.centerX(), 1);
                    break;
                case RIGHT:
                    assertEquals(screen.right, handle.right);
                    break;
                case BOTTOM:
                    assertEquals(screen.bottom, handle.bottom);
                    break;
            }
        }
    }

    @Test
    public void handleExpandsWithTheServerItemsAndCollapses() throws Exception {
        StandardPanelView panel = panel();
        Rect screen = onScreen(root);
        RecyclerView list = expand(panel);

        assertEquals(View.VISIBLE, panel.mShadowLine.getVisibility());
        assertTrue(inView(panel.mInnerContainer, screen));
        // The default panel slides up from the bottom, so its content ends at the screen's bottom
        // edge.
        assertEquals(screen.bottom, onScreen(panel.mInnerContainer).bottom);
        assertEquals("Ocean Quiz", ((ContentItem) panel.mPanelSliderView.mPanelAdapter.mContent.get(0)).getName());
        assertTrue(((ViewGroup) list.getChildAt(0)).getChildAt(0) instanceof OneContentItemView);
        // Passing null while the panel is expanded leaves the three items in place.
        panel.mPanelSliderView.mPanelAdapter.setContent(null);
        assertEquals(3, list.getAdapter().getItemCount());

        panel.mPanelHandle.performClick();
        run(1000);
        assertEquals(View.INVISIBLE, panel.mShadowLine.getVisibility());
        assertFalse(inView(panel.mInnerContainer, screen));
        // Collapsing empties the adapter and brings the handle back to the bottom edge.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(screen.bottom, onScreen(panel.mPanelHandle).bottom);
    }

    @Test
    public void anItemClickOpensTheItemOnce() throws Exception {
        StandardPanelView panel = panel();
        RecyclerView list = expand(panel);

        View card = list.getChildAt(0);
        card.performClick();
        // Two clicks before the looper runs open the item only once.
        card.performClick();
        run(1000);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://games.example.org/ocean", opened.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The handler has restored clicks, so the next click opens the item again.
        card.performClick();
        run(1000);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theLockAndAboutButtonsOpenTheirDialogs() throws Exception {
        StandardPanelView panel = panel();

        // Without lock icons the lock dialog cannot ask, so it does not open.
        panel.mParentalLockButton.performClick();
        run(1000);
        assertNull(ShadowDialog.getLatestDialog());

        // A header row ['name','icon'] comes first, then one icon row; JSONArray accepts the
        // single-quoted form.
        JSONArray icons = new JSONArray().put(new JSONArray("['name','icon']"))
                .put(new JSONArray().put("star").put(server.getBaseUrl() + "/files/lock_on.png"));
        assertTrue(ImageAssetsUtils.parseLockIcons(app, new JSONObject()
                .put("data", new JSONObject().put("lock_icons", icons)).toString()));
        panel.mParentalLockButton.performClick();
        run(1000);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof ParentalLockDialog);
        assertTrue(lock.isShowing());

        panel.mAboutDorlebexButton.performClick();
        run(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDorlebexDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void configFallsBackAndPlacesTheHandle() throws Exception {
        // An unknown panel type and a bad colour give a bottom panel with a white slider.
        StandardPanelView panel = panel("panelType", "DIAGONAL", "panelBgColor", "sea", "handlePosition", "START");
        Rect screen = onScreen(root);
        Rect handle = onScreen(panel.mPanelHandle);
        assertEquals(PANEL_TYPE.BOTTOM, panel.mPanelType);
        assertEquals(Color.WHITE, panel.mPanelBgColor);
        assertEquals(screen.bottom, handle.bottom);
        // With START the handle sits left of centre by more than its own width; END below mirrors
        // this to the right.
        assertTrue(handle.left < screen.centerX() - handle.width());

        panel = panel("handlePosition", "END");
        handle = onScreen(panel.mPanelHandle);
        assertTrue(handle.right > screen.centerX() + handle.width());

        // A second tap while the panel slides out does not turn it back.
        panel.mPanelHandle.performClick();
        panel.mPanelHandle.performClick();
        run(2000);
        // After the two taps the panel is still expanded, with its shadow line visible and no
        // vertical offset.
        assertEquals(View.VISIBLE, panel.mShadowLine.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0f);
    }
}
