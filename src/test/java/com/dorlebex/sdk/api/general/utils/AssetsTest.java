/*
 * Drives the asset parsers with replies from the stub server. Widget replies have their images
 * saved to the SDK's storage directory and their settings to the config table. Tabular replies
 * cover images, lock icons and sounds, and the last test covers the layered cookie store. Each
 * test starts from a reset SDK initialised against a new server.
 */
package com.dorlebex.sdk.api.general.utils;

import android.app.Application;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.events.DeviceUtils;
import com.dorlebex.sdk.api.DorlebexBanner;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.database.ConfigTable;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    private Application app;
    private SdkStubServer server;
    private String files;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        server = new SdkStubServer();
        // The base of the stub's file URLs, used both to build replies and to form expected config
        // values.
        files = server.getBaseUrl() + "/files/";
        DorlebexSDK.init(app, 1, "dev-1", 1, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File stored(String name) {
        // The directory the widget asset parser writes downloaded files into.
        return new File(DeviceUtils.getStorageDirectory(app), name);
    }

    @Test
    public void widgetAssetsAreDownloadedAndTheirConfigsStored() throws Exception {
        SdkAPIManager api = SdkAPIManager.getSdkApiInstance(app);
        // getAssetsNotAsync fetches on the calling thread, so the replies are ready without
        // running the looper.
        String banner = api.getAssetsNotAsync("banner1");
        String panel = api.getAssetsNotAsync("panel");
        String feed = api.getAssetsNotAsync("feed");
        assertTrue(AssetUtil.parseAndSaveAssets(app, banner));
        assertTrue(AssetUtil.parseAndSaveAssets(app, panel));
        assertTrue(AssetUtil.parseAndSaveAssets(app, feed));

        assertTrue(stored("refresh.png").length() > 0);
        assertTrue(stored("panel_closed.png").length() > 0);
        assertTrue(stored("top_bar.png").length() > 0);
        ConfigTable configs = DatabaseManager.getInstance(app).getConfigTable();
        // Each widget's config row is keyed by its view's TAG and holds, under that tag, the name
        // of the variant to use.
        assertEquals("DorlebexBanner1", configs.loadProperties(DorlebexBanner.TAG).getString(DorlebexBanner.TAG));
        assertEquals(files + "panel_open.png", configs.loadProperties(PanelView.TAG).getString("btnOpenedUrl"));
        assertEquals("FeedViewDialog", configs.loadProperties(FeedView.TAG).getString(FeedView.TAG));

        // a second parse of the same reply reuses the stored files
        server.stop();
        // This passes with the server stopped, so no image is fetched again.
        assertTrue(AssetUtil.parseAndSaveAssets(app, banner));
    }

    @Test
    public void aMissingAssetFailsTheParseAndKeepsTheOldConfig() throws Exception {
        String reply = SdkAPIManager.getSdkApiInstance(app).getAssetsNotAsync("banner1");
        assertTrue(AssetUtil.parseAndSaveAssets(app, reply));

        JSONObject broken = new JSONObject(reply);
        // Points one image at a file the server does not have.
        broken.getJSONObject("banner1").put("refreshBtn", files + "missing.png");
        assertFalse(AssetUtil.parseAndSaveAssets(app, broken.toString()));
        // The failed download leaves neither the target file nor a .part file behind.
        assertFalse(stored("missing.png").exists());
        assertFalse(stored("missing.png.part").exists());
        JSONObject config = DatabaseManager.getInstance(app).getConfigTable().loadProperties(DorlebexBanner.TAG);
        // The banner config keeps the earlier refresh URL, so a failed parse writes no banner
        // config.
        assertEquals(files + "refresh.png", config.getString("refreshBtn"));
        // No panel reply is parsed in this test, so PanelView has no config row.
        assertNull(DatabaseManager.getInstance(app).getConfigTable().loadProperties(PanelView.TAG));
    }

    /**
     * Builds the tabular reply shape. For example, table("sounds", "['action','soundURL']", row)
     * gives {"data":{"sounds":[["action","soundURL"],[...]]}}, with the header as the first row.
     */
    private static String table(String column, String... rows) throws Exception {
        JSONArray table = new JSONArray();
        for (String row : rows) {
            table.put(new JSONArray(row));
        }
        return new JSONObject().put("data", new JSONObject().put(column, table)).toString();
    }

    @Test
    public void imageAssetsAreSavedWithTheirSizes() throws Exception {
        String header = "['name','imageURL','width','height','animationType']";
        // The unknown name is skipped. The known ones have their width, height and animation type
        // saved to preferences, each under its own key.
        String reply = table("assets", header,
                "['someUnknownAsset','" + files + "exit.png','1','1','0']",
                "['lockNotActiveButton','" + files + "lock_off.png','60','40','3']",
                "['onBoardingBackground','" + files + "exit.png','60','40','5']",
                "['exitButton','" + files + "exit.png','60','40','2']");
        assertTrue(ImageAssetsUtils.parseAssets(app, reply));
        assertEquals("3", SharedPreferencesUtils.loadSharedPreferencesData(app, ImageAssetsUtils.LOCK_NOT_ACTIVE_BUTTON_ANIMATION_TYPE));
        assertEquals("5", SharedPreferencesUtils.loadSharedPreferencesData(app, ImageAssetsUtils.ON_BOARDING_BACKGROUND_ANIMATION_TYPE));
        assertTrue(ImageAssetsUtils.getAssetFile(app, ImageAssetsUtils.APP_ASSET_TYPE.EXIT_BUTTON).length() > 0);
        assertEquals("60", SharedPreferencesUtils.loadSharedPreferencesData(app, ImageAssetsUtils.EXIT_BUTTON_WIDTH));
        assertEquals("2", SharedPreferencesUtils.loadSharedPreferencesData(app, ImageAssetsUtils.EXIT_BUTTON_ANIMATION_TYPE));

        String headerless = table("assets", "['backButton','" + files + "exit.png','60','40','2']",
                "['exitButton','" + files + "exit.png','60','40','2']");
        // Rows without the leading header row make parseAssets return false.
        assertFalse(ImageAssetsUtils.parseAssets(app, headerless));
    }

    @Test
    public void lockIconsAreSavedAndListedButNotOutsideTheFilesDir() throws Exception {
        // The name ../x would point outside the files directory; it gets no file and no list
        // entry, while star is saved as LockIcon_star.png.
        String reply = table("lock_icons", "['name','icon']",
                "['../x','" + files + "lock_off.png']",
                "['star','" + files + "lock_on.png']");
        assertTrue(ImageAssetsUtils.parseLockIcons(app, reply));

        JSONArray icons = ImageAssetsUtils.loadParentalLockConfigurationFile(app);
        assertEquals(1, icons.length());
        assertEquals("LockIcon_star.png", icons.getJSONObject(0).getString("LockIconOnFS"));
        assertTrue(new File(app.getFilesDir(), "LockIcon_star.png").length() > 0);
        assertFalse(new File(app.getFilesDir(), "LockIcon_..").exists());
    }

    @Test
    public void theClickSoundIsSaved() throws Exception {
        assertTrue(SoundAssetsUtils.parseSounds(app, table("sounds", "['action','soundURL']",
                "['ItemClick','" + files + "ItemClick.mp3']",
                "['FamilyPanelView','" + files + "ItemClick.mp3']")));
        assertTrue(SoundAssetsUtils.getSoundAssetFile(app, SoundAssetsUtils.SOUND_ASSET_TYPE.ITEM_CLICK).length() > 0);
        assertTrue(SoundAssetsUtils.getSoundAssetFile(app, SoundAssetsUtils.SOUND_ASSET_TYPE.FAMILY_PANEL_VIEW).length() > 0);
    }

    @Test
    public void cookiesAreFoundInWidgetThenSessionThenAppStorage() {
        // The same key is saved at three lifetimes. loadData returns the shortest-lived value it
        // finds: widget, then session, then app.
        CookieManager.saveData(app, "banner", "score", "prod", "app", StorageLife.APP);
        CookieManager.saveData(app, "banner", "score", "prod", "session", StorageLife.SESSION);
        CookieManager.saveData(app, "banner", "score", "prod", "widget", StorageLife.WIDGET);
        assertEquals("widget", CookieManager.loadData(app, "banner", "score", "prod"));
        // A different value in the last argument finds nothing.
        assertNull(CookieManager.loadData(app, "banner", "score", "other"));

        // Resetting one lifetime for the widget uncovers the next one down.
        CookieManager.resetStorage(app, "banner", StorageLife.WIDGET);
        assertEquals("session", CookieManager.loadData(app, "banner", "score", "prod"));
        CookieManager.resetStorage(app, "banner", StorageLife.SESSION);
        assertEquals("app", CookieManager.loadData(app, "banner", "score", "prod"));
    }
}
