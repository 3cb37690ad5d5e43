/*
 * Robolectric tests of the feed dialog. setUp starts the SDK against a stub server, stores the
 * "feed" assets and builds a dialog from the stored config, whose dismiss callback adds to
 * dismissed. open shows the dialog first, then loads content with ContentLogicLoader and passes
 * the result to setContentData, and waits until the list has four children. Tests find views with
 * a recursive depth-first search, step the main looper with idle, and read the started intents to
 * see what a tap opened. They cover the layouts, guarding against repeated clicks, closing, the
 * about page's link handling, restoring from saved state, and opening before init.
 */
package com.dorlebex.sdk.api.ui_views.feed_view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AboutDorlebexView;
import com.dorlebex.sdk.api.ui_views.ContentItemView;
import com.dorlebex.sdk.api.ui_views.ContentPanelView;
import com.dorlebex.sdk.api.ui_views.DorlebexBottomBar;
import com.dorlebex.sdk.api.ui_views.DorlebexTopBar;
import com.dorlebex.sdk.api.ui_views.ExitButton;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;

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
import java.util.ArrayList;

import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedViewDialogTest {

    private SdkStubServer server;
    private Activity activity;
    private FeedViewDialog dialog;
    /**
     * Incremented both by the listener's onDismissView and by the exit-button listener that one
     * test installs, so the count covers both ways of closing.
     */
    private int dismissed;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = new SdkStubServer();
        DorlebexSDK.init(RuntimeEnvironment.getApplication(), 1, "dev-1", 1, server.getBaseUrl());
        AssetUtil.parseAndSaveAssets(RuntimeEnvironment.getApplication(),
                SdkAPIManager.getSdkApiInstance(RuntimeEnvironment.getApplication()).getAssetsNotAsync("feed"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = newDialog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FeedViewDialog newDialog() {
        // Loads the config that parseAndSaveAssets stored under FeedView.TAG; each new dialog
        // reads it again from the database.
        JSONObject config = DatabaseManager.getInstance(activity).getConfigTable().loadProperties(FeedView.TAG);
        return new FeedViewDialog(activity, new IOnFeedViewEventListener() {
            @Override
            public void onDismissView() {
                dismissed++;
            }
        }, false, config);
    }

    /** Opens the dialog and gives it the server's content, as a host app does. */
    private RecyclerView open() throws Exception {
        // The dialog is shown before its content arrives, as a host app does, and is filled when
        // the loader calls back.
        dialog.openDialog();
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                dialog.setContentData(contentData);
            }

            @Override
            public void onLoadContentFailed() {
            }
        }).loadContent(activity, "feed", "1");
        final RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        // Four is the number of items the stub serves; children exist only once the list has laid
        // them out.
        SdkTestSupport.waitFor(() -> list.getChildCount() == 4);
        return list;
    }

    /**
     * Returns the first match in depth-first order, checking the view itself before its children,
     * or null if there is none; find(topBar, TextView.class) therefore gives the first text view
     * inside the top bar.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(int ms) {
        // Moves the main looper's clock forward by ms and runs the tasks posted or delayed up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String nextOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void openDialogShowsTheServersItemsInAStaggeredList() throws Exception {
        RecyclerView list = open();
        assertTrue(dialog.isShowing());
        // The staggered grid is the layout the stored config gives by default.
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(4, list.getAdapter().getItemCount());
        ContentItemView first = (ContentItemView) list.getChildAt(0);
        assertEquals("Tiny Farm", first.getNameTextView().getText().toString());
        assertEquals("More fun", find(find(dialog.getWindow().getDecorView(), DorlebexTopBar.class), TextView.class).getText().toString());
        // While the feed is open, the dialog sets the activity to follow the sensor's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void gridAndLinearLayoutsListTheItemsToo() throws Exception {
        RecyclerView list = open();
        // The list's parent is the panel view that swaps its layout manager.
        ContentPanelView panel = (ContentPanelView) list.getParent();
        ContentPanelView.LayoutViewType[] types = {ContentPanelView.LayoutViewType.GRID,
                ContentPanelView.LayoutViewType.LINEAR_HORIZONTAL, ContentPanelView.LayoutViewType.LINEAR_VERTICAL};
        // Paired by index with types: GRID and LINEAR_VERTICAL scroll vertically and
        // LINEAR_HORIZONTAL scrolls horizontally; GridLayoutManager extends LinearLayoutManager,
        // so the cast below holds for all three.
        int[] orientations = {RecyclerView.VERTICAL, RecyclerView.HORIZONTAL, RecyclerView.VERTICAL};
        for (int i = 0; i < types.length; i++) {
            panel.setLayoutManagerView(types[i]);
            idle(100);
            LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
            assertEquals(orientations[i], manager.getOrientation());
            assertEquals(i == 0, manager instanceof GridLayoutManager);
            assertTrue(list.getChildCount() > 0);
            // The same first item heads the list after every switch, so the items are kept when
            // the layout changes.
            assertEquals("Tiny Farm", ((ContentItemView) list.getChildAt(0)).getNameTextView().getText().toString());
        }
    }

    @Test
    public void anItemClickOpensItOnceWhileTheDialogHasFocus() throws Exception {
        RecyclerView list = open();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick(); // dropped: the first click is still animating
        idle(500);
        assertEquals("market://details?id=org.example.tinyfarm", nextOpened());
        assertNull(nextOpened());

        // Without window focus, clicks on items open nothing.
        dialog.onWindowFocusChanged(false);
        list.getChildAt(1).performClick();
        idle(500);
        assertNull(nextOpened());

        // With focus back, the second item opens its own target.
        dialog.onWindowFocusChanged(true);
        list.getChildAt(1).performClick();
        idle(500);
        assertEquals("https://facts.example.org/animals", nextOpened());
    }

    @Test
    public void anItemOfTypeNoneDoesNothing() throws Exception {
        RecyclerView list = open();
        ArrayList<ContentItem> items = new ArrayList<ContentItem>();
        // An item whose contentType is -1 opens nothing, even though it has a target.
        items.add(new ContentItem(new JSONObject("{\"id\":\"n\",\"name\":\"Nothing\",\"contentType\":-1,\"target\":\"https://x.example\"}")));
        // Replaces the four items with this single one.
        dialog.setContentData(new ContentData("feed", "1", 0, items));
        SdkTestSupport.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        idle(500);
        assertNull(nextOpened());
    }

    @Test
    public void theBackKeyAndTheExitButtonCloseTheFeed() throws Exception {
        open();
        // A single ACTION_DOWN back key closes the feed, fires the dismiss callback once and
        // returns the activity to portrait.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // the exit button does what the host app sets, here as the example app does
        dialog = newDialog();
        // The listener both counts the dismissal and closes the dialog, so dismissed becomes 2
        // only if the button ran it.
        dialog.setOnCloseButtonClickListener(v -> {
            dismissed++;
            dialog.closeDialog();
        });
        open();
        // The first ExitButton found in the dialog's window.
        find(dialog.getWindow().getDecorView(), ExitButton.class).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(2, dismissed);
    }

    @Test
    public void theAboutButtonOpensThePageWhoseLinksOpenOutside() throws Exception {
        open();
        find(dialog.getWindow().getDecorView(), AboutDorlebexView.class).performClick();
        idle(100);
        AboutDorlebexDialog about = (AboutDorlebexDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        WebView page = find(about.getWindow().getDecorView(), DorlebexWebView.class);
        // The about dialog loads ABOUT_PAGE_URL into its own web view.
        assertEquals(AboutDorlebexDialog.ABOUT_PAGE_URL, shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // An http link returns true, so the web view does not load it, and an ACTION_VIEW intent
        // carries it outside the app.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://help.example.org/faq"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://help.example.org/faq", browser.getDataString());
        // A mailto link is sent as ACTION_SENDTO with the address as its data.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@example.org"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.org", mail.getDataString());
        // Any other scheme is still overridden, returning true, but starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(page, "ftp://files.example.org/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the bottom bar's own page opens its first link outside too
        WebView barPage = find(find(dialog.getWindow().getDecorView(), DorlebexBottomBar.class), DorlebexWebView.class);
        assertTrue(shadowOf(barPage).getWebViewClient().shouldOverrideUrlLoading(barPage, "http://help.example.org/faq"));
        assertEquals("http://help.example.org/faq", nextOpened());
        // a mail link on a device without a mail app is dropped
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@example.org"));
        assertTrue(shadowOf(barPage).getWebViewClient().shouldOverrideUrlLoading(barPage, "mailto:help@example.org"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRecreatedDialogKeepsItsItemsAndTheUsersOrientation() throws Exception {
        open();
        // State is saved before the dialog is dismissed and is restored below into a new dialog in
        // landscape, while the activity follows the sensor.
        Bundle state = dialog.onSaveInstanceState();
        dialog.dismiss();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        RuntimeEnvironment.setQualifiers("+land");

        dialog = newDialog();
        dialog.onRestoreInstanceState(state);
        final RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        SdkTestSupport.waitFor(() -> list.getChildCount() == 4);
        // The restored items are shown without the loading indicator.
        assertEquals(View.GONE, find(dialog.getWindow().getDecorView(), LoadingProgressView.class).getVisibility());
        dialog.closeDialog();
        idle(100);
        // Closing the restored dialog returns the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void theFeedDoesNotOpenBeforeTheSdkIsInitialised() throws Exception {
        // Resetting after setUp's init leaves the SDK uninitialised, so openDialog on the already
        // built dialog does not show it.
        SdkTestSupport.resetSdk();
        dialog.openDialog();
        assertFalse(dialog.isShowing());
    }
}
