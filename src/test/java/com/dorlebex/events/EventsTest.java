/*
 * Exercises the analytics pipeline against a local stub server. Events logged through EventManager
 * land in the SQLite events table, and scheduleSync sends them as one bulk and empties the table
 * on success. collectBulk picks a batch size from the hour and the screen state. Each test resets
 * the SDK and starts a fresh server; tearDown restores the default time zone and locale because
 * some tests change them for the whole process. Smaller tests cover the reply parser, the cached
 * advertising id, the referral code and the time zone offset string.
 */
package com.dorlebex.events;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.server_connect.ResultData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import host.AdvertisingIdServiceStub;
import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private Application app;
    private SdkStubServer server;
    /**
     * Saved in setUp so tearDown can restore them; setHour and the offset test change process-wide
     * defaults that would otherwise leak into later tests.
     */
    private TimeZone timeZone;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        server = new SdkStubServer();
        timeZone = TimeZone.getDefault();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(timeZone);
        Locale.setDefault(locale);
    }

    private EventManager start(int logLevel, String developerId) {
        // The 7 passed here is read back later as the SessionID of each sent entry.
        DorlebexSDK.init(app, logLevel, developerId, 7, server.getBaseUrl());
        return EventManager.getInstance(app);
    }

    private List<JSONObject> queued() throws Exception {
        return SdkTestSupport.queuedEvents(app);
    }

    private void sync(final EventManager events) throws Exception {
        events.scheduleSync(app);
        // syncTask is the AsyncTask that scheduleSync starts. Waiting for FINISHED, rather than
        // for a server hit, also covers syncs that are refused or fail.
        SdkTestSupport.waitFor(() -> events.syncTask != null && events.syncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void loggedEventsAreStoredThenSentInOneBulk() throws Exception {
        EventManager events = start(1, "dev-1");
        events.logSimpleEvent(app, "banner", "1", 0, "Sponsored Content", "Widget View", "Banner View", false);
        events.logContentClick(app, "panel", "1", "WEBSITE_URL", "Site", "p1", 2, false);
        events.logImpressionEvent(app, "banner", "1", "Impression", "Game", "adv-7", "b1", 0, false);
        events.startActivityEvent(app, "feed", "1", 0, 0, 0, "Sponsored Content", "Feed", "Open", null, false);
        events.endActivityEvents(app, "feed", "1", 0, false);
        // Five calls make four rows: starting an activity event queues nothing, and ending it
        // writes one event that carries a Duration.
        assertEquals(4, queued().size());

        sync(events);

        assertEquals(1, server.bulks.size());
        JSONObject bulk = server.bulks.get(0);
        assertEquals("dev-1", bulk.getJSONObject("DeviceParams").getString("DeveloperID"));
        assertEquals("1.0", bulk.getJSONObject("DeviceParams").getString("AppVersion"));
        JSONArray entries = bulk.getJSONArray("Entries");
        assertEquals(4, entries.length());
        // Entries keep logging order: index 1 is the content click, 2 is the impression and 3 is
        // the finished activity.
        assertEquals("Content Click", entries.getJSONObject(1).getJSONObject("EventParams").getString("Category"));
        assertEquals("b1", entries.getJSONObject(2).getJSONObject("EventParams").getString("ItemID"));
        assertTrue(entries.getJSONObject(3).getJSONObject("EventParams").has("Duration"));
        assertEquals(7, entries.getJSONObject(0).getJSONObject("EventParams").getLong("SessionID"));
        // A successful send leaves the events table empty.
        assertTrue(queued().isEmpty());
    }

    @Test
    public void logLevelZeroDropsClicks() throws Exception {
        EventManager events = start(0, "dev-1");
        events.logContentClick(app, "panel", "1", "WEBSITE_URL", "Site", "p1", 2, false);
        events.logSimpleEvent(app, "banner", "1", 0, "Sponsored Content", "Widget View", "Banner View", false);
        // an activity event keeps its own code, here a click's, whatever level it is opened at
        events.startActivityEvent(app, "feed", "1", 0, 1, 0, "Sponsored Content", "Feed", "Open", null, false);
        events.endActivityEvents(app, "feed", "1", 0, false);
        List<JSONObject> params = queued();
        // Only the simple view event survives level 0.
        assertEquals(1, params.size());
        assertEquals("Widget View", params.get(0).getString("Action"));
    }

    @Test
    public void eventsStayWhenTheServerRefusesOrIsDown() throws Exception {
        // the server refuses a bulk without a developer id
        EventManager events = start(1, "");
        events.logSimpleEvent(app, "banner", "1", 0, "Sponsored Content", "Widget View", "Banner View", false);
        sync(events);
        assertTrue(server.bulks.isEmpty());
        assertEquals(1, queued().size());

        // With the server stopped the request fails outright. The re-init gives a valid developer
        // id but the same dead address, and the event must still stay queued.
        server.stop();
        DorlebexSDK.init(app, 1, "dev-1", 7, server.getBaseUrl());
        sync(events);
        assertEquals(1, queued().size());
    }

    private static void setHour(int hour) {
        // Picks a whole-hour GMT offset that makes the local hour equal hour right now. floorMod
        // keeps the offset in -12..+11. For example, hour 23 at 14 UTC gives floorMod(21, 24) - 12
        // = 9, so GMT+09:00; hour 12 at 20 UTC gives 4 - 12 = -8, so GMT-08:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d writes a sign and two digits, such as +09 or -08.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void bulkSizeGrowsAtNightAndWithTheScreenOff() throws Exception {
        EventManager events = start(1, "dev-1");
        ArrayList<AnalyticsEvent> many = new ArrayList<AnalyticsEvent>();
        for (int i = 0; i < 210; i++) {
            many.add(new AnalyticsEvent());
        }
        BulkEventPayload stored = new BulkEventPayload();
        stored.setEvents(many);
        // The 210 stored events are exactly three batches: 30 + 80 + 100 = 210. Each collectBulk
        // removes the events it returns, which is why the table is empty at the end.
        events.saveBulkPayload(app, stored);

        setHour(12);
        assertEquals(30, events.collectBulk(app).getEvents().size());
        setHour(23);
        assertEquals(80, events.collectBulk(app).getEvents().size());
        // With the screen off the batch rises to 100, here while the night hour is still set.
        Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertEquals(100, events.collectBulk(app).getEvents().size());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void replyStatusReadsMessageCodeThenErrorMessage() {
        // The reply is a JSON array whose first object's success flag sets the status. On refusal,
        // errorMessage becomes the error code. A body that is not JSON gives a failed status with
        // no code.
        ResultData ok = BulkEventPayload.parseResponse("[{\"success\":true,\"messageCode\":\"1000\"}]");
        assertTrue(ok.getResponseStatus().getIsSuccessful());
        assertEquals(true, ok.getData());

        ResultData refused = BulkEventPayload.parseResponse("[{\"success\":false,\"errorMessage\":\"bad bulk\"}]");
        assertFalse(refused.getResponseStatus().getIsSuccessful());
        assertEquals("bad bulk", refused.getResponseStatus().getErrorCode());
        assertEquals(false, refused.getData());

        ResultData junk = BulkEventPayload.parseResponse("<html>");
        assertFalse(junk.getResponseStatus().getIsSuccessful());
        assertNull(junk.getResponseStatus().getErrorCode());
    }

    @Test
    public void advertisingIdIsSavedAfterTheFirstRequest() throws Exception {
        AdvertisingIdServiceStub service = AdvertisingIdServiceStub.install(app);
        // The first call returns null while the id is fetched in the background and saved to
        // preferences; a later call returns the saved id.
        assertNull(DeviceUtils.getAdvertisingId(app));
        SdkTestSupport.waitFor(() -> SharedPreferencesUtils.loadSharedPreferencesData(app, "GOOGLE_ADVERTISING_ID_KEY") != null);
        assertEquals(service.getId(), DeviceUtils.getAdvertisingId(app));
    }

    @Test
    public void referralCodeAndTimeZoneOffsetForms() {
        SharedPreferencesUtils.saveSharedPreferencesData(app, "PUBLISHER_ID", "42");
        // The referral code joins SDK, the package name and the saved PUBLISHER_ID with
        // underscores.
        assertEquals("SDK_" + app.getPackageName() + "_42", DeviceUtils.getReferralCode(app));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // With a Persian default locale, the expected strings still use ASCII digits. The half
        // hour is dropped, so +05:30 gives +05 and -03:30 gives -03.
        Locale.setDefault(Locale.forLanguageTag("fa-IR"));
        assertEquals("+05", TimeZoneUtils.getTimeZoneOffset());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        assertEquals("-03", TimeZoneUtils.getTimeZoneOffset());
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("+00", TimeZoneUtils.getTimeZoneOffset());
    }
}
