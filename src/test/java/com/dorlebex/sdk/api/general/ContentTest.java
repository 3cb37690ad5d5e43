/*
 * Checks ContentLogicLoader and ContentExecutionHandler against the stub server. It covers loading
 * a widget style's items, failing on an unknown style or a dead server, and the click path. A
 * click opens an item by its content type, queues a click event and later calls back to restore
 * clicks. load turns the asynchronous callback into a return value: results collects callback
 * outcomes while waitFor runs the main looper.
 */
package com.dorlebex.sdk.api.general;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private Application app;
    private SdkStubServer server;
    /**
     * Filled by the load callbacks; load removes the head so each call returns only its own
     * result.
     */
    private final List<Object> results = new ArrayList<Object>();
    /**
     * Counts onRestoreClick calls made for any click in the test.
     */
    private int restored;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        server = new SdkStubServer();
        DorlebexSDK.init(app, 1, "dev-1", 1, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads the content and returns the ContentData, or "failed". */
    private Object load(String widgetType, String styleId) throws Exception {
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                results.add(contentData);
            }

            @Override
            public void onLoadContentFailed() {
                results.add("failed");
            }
        }).loadContent(app, widgetType, styleId);
        // The callback can arrive only after a background request and a main-thread post, so a
        // single idle would not be enough.
        SdkTestSupport.waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void contentOfAWidgetStyleLoadsInOrder() throws Exception {
        ContentData data = (ContentData) load(WidgetType.WIDGET_TYPE_BANNER.getStringValue(), "1");
        assertEquals("banner", data.getSourceWidgetType());
        assertEquals("1", data.getStyleID());
        // The corner radius comes back in pixels, so it is compared with 6 dp converted for this
        // device.
        assertEquals(Utils.dpTOpx(app, 6), data.getViewItemCorenrRadiusPx());
        ArrayList<ContentItem> items = data.getContentDataItems();
        assertEquals(3, items.size());
        assertEquals("Space Racer", items.get(0).getName());
        assertTrue(items.get(0).isPromoted());
        assertEquals("b3", items.get(2).getId());
        // The expected thumb carries the stub server's base URL, so the check holds whatever port
        // the server got.
        assertEquals(server.getBaseUrl() + "/files/thumb_web.png", items.get(2).getThumb());
    }

    @Test
    public void loadingFailsForAnUnknownStyleOrWithTheServerDown() throws Exception {
        assertEquals("failed", load("banner", "9"));
        server.stop();
        assertEquals("failed", load("banner", "1"));
    }

    private void click(ContentItem item, int position) {
        ContentExecutionHandler.handleContentItemClick(app, item, "banner", "1", position, true, false,
                new ContentExecutionHandler.IOnHandleClickListener() {
                    @Override
                    public void onRestoreClick() {
                        restored++;
                    }
                });
    }

    @Test
    public void aClickOpensTheItemByItsTypeAndLogsIt() throws Exception {
        ArrayList<ContentItem> items = ((ContentData) load("banner", "1")).getContentDataItems();

        click(items.get(1), 1);
        // getNextStartedActivity pops one intent at a time, so each check sees only the click just
        // before it.
        Intent store = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.puzzlehill", store.getDataString());

        click(items.get(2), 2);
        Intent site = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("https://club.example.org/draw", site.getDataString());

        click(items.get(0), 0);
        assertEquals("market://details?id=org.example.spaceracer", Shadows.shadowOf(app).getNextStartedActivity().getDataString());

        // One event per click, in click order. The second item's click is a Content Click, b3 is
        // the third item's id, and the promoted first item is logged as Sponsored Content with
        // action Click.
        List<JSONObject> events = SdkTestSupport.queuedEvents(app);
        assertEquals(3, events.size());
        assertEquals("Content Click", events.get(0).getString("Category"));
        assertEquals("b3", events.get(1).getString("ItemID"));
        assertEquals("Sponsored Content", events.get(2).getString("Category"));
        assertEquals("Click", events.get(2).getString("Action"));
        assertEquals(0, restored);
        // Restores arrive later: none right after the clicks, all three after a second of looper
        // time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, restored);
    }

    @Test
    public void anItemWithoutATypeOpensNothingButRestoresClicks() throws Exception {
        // A contentType of -1 and a null item both start no activity and queue no event, yet each
        // still leads to a restore.
        click(new ContentItem(new JSONObject("{\"id\":\"n\",\"contentType\":-1,\"target\":\"https://x.example\"}")), 0);
        click(null, 0);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertFalse(EventManager.getInstance(app).hasPendingEvents(app));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, restored);
    }
}
