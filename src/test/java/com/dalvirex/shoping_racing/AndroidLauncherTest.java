/*
 * The launcher activity runs under Robolectric against a local MediationStubServer on port 8089,
 * with the "AdContador" SharedPreferences as the state the tests read and write. Each test writes
 * the saved network to prefs before building the activity. Asynchronous Volley replies are awaited
 * by idling the main looper. The tests cover saving the config and a failed request, the ad
 * cadence per network, the Ads screen, leaderboard scores and the size unit of the bitmap cache.
 */
package com.dalvirex.shoping_racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.games.internal.b_2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import host.MediationStubServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	private MediationStubServer server;

	@Before
	public void startServer() throws Exception {
		server = new MediationStubServer(8089);
		// Each test gets a fresh server and an empty shownAds list, so counts start at zero.
		tv.superawesome.sdk.a_2.a().shownAds.clear();
	}

	@After
	public void stopServer() {
		// Null when a test stopped the server itself.
		if (server != null) {
			server.stop();
		}
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AdContador", Context.MODE_PRIVATE);
	}

	private static AndroidLauncher launch(int savedNetwork) {
		// commit writes synchronously, so the activity reads the value already during setup.
		prefs().edit().putInt("redPubli", savedNetwork).commit();
		return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
	}

	/** Runs the main looper until Volley has delivered the config reply or failure. */
	private static void awaitConfig(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s; idling the main looper lets Volley's posted
		// delivery run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launchAddsTheGameViewAndSavesTheMediationConfig() throws Exception {
		prefs().edit().putInt("gameAd", 9).commit();
		AndroidLauncher launcher = launch(1);

		ViewGroup app = launcher.findViewById(R.id.app);
		assertEquals(1, app.getChildCount());
		// gameAd was 9 before launch and is 0 after, so launching resets it.
		assertEquals(0, prefs().getInt("gameAd", -1));

		// Waits until bannerPubli exists, then checks the request path and every saved value.
		awaitConfig(() -> prefs().contains("bannerPubli"));
		assertEquals("/api_v1.php?i=com.dalvirex.shoping_racing&l=en", server.requests.get(0));
		assertEquals(5, prefs().getInt("redPubli", 0));
		assertEquals("http://localhost:8089/upload/promo.html", prefs().getString("linkPubli", null));
		assertEquals("banner.png", prefs().getString("bannerPubli", null));
	}

	@Test
	public void aReplyMissingAKeyKeepsTheOldSettingsAndAServerDownOnlyLogs() throws Exception {
		server.stop();
		// Nulled so stopServer does not stop it twice; the request then fails, and Volley logs it.
		server = null;
		ShadowLog.clear();
		AndroidLauncher launcher = launch(3);
		awaitConfig(() -> ShadowLog.getLogsForTag("Volley").size() > 0);
		assertFalse(ShadowLog.getLogsForTag("Volley").isEmpty());
		// A failed request leaves the saved network 3 in place.
		assertEquals(3, prefs().getInt("redPubli", 0));

		// A reply lacking one of the expected keys changes neither the network nor the banner.
		new AdConfigResponseListener(launcher).onResponse(new JSONObject("{\"id_mediacion\":\"4\",\"banner\":\"b.png\"}"));
		assertEquals(3, prefs().getInt("redPubli", 0));
		assertFalse(prefs().contains("bannerPubli"));
	}

	@Test
	public void everyThirdGameShowsTheAdOfTheSavedNetwork() {
		// Indexed by network - 1; network 1 has no entry to check.
		String[] shown = { null, "interstitial:31357", "interstitial:31357", "video:31358" };
		for (int network = 1; network <= 5; network++) {
			tv.superawesome.sdk.a_2.a().shownAds.clear();
			AndroidLauncher launcher = launch(network);
			int adsScreens = 0;
			for (int call = 1; call <= 17; call++) {
				int before = tv.superawesome.sdk.a_2.a().shownAds.size();
				launcher.showGameAd();
				Intent started = shadowOf(launcher).getNextStartedActivity();
				// call % 3 == 1 flags calls 1, 4, 7, 10, 13 and 16, six of the 17.
				boolean flagged = call % 3 == 1 && call <= 16;
				// Networks 2 to 4 add exactly one shownAds entry on a flagged call and none on the
				// others.
				if (network >= 2 && network <= 4) {
					assertEquals("network " + network + " call " + call, flagged ? before + 1 : before, tv.superawesome.sdk.a_2.a().shownAds.size());
					if (flagged) {
						assertEquals(shown[network - 1], tv.superawesome.sdk.a_2.a().shownAds.get(before));
					}
				}
				if (started != null) {
					// Any activity started must be the Ads screen.
					assertEquals(Ads.class.getName(), started.getComponent().getClassName());
					adsScreens++;
				}
			}
			// Only network 5 opens the Ads screen, once per flagged call, so 6 times.
			assertEquals(network == 5 ? 6 : 0, adsScreens);
			if (network == 1) {
				assertTrue(tv.superawesome.sdk.a_2.a().shownAds.isEmpty());
			}
		}
	}

	@Test
	public void theInterstitialIsSkippedWhenTheAdSaysSo() {
		AndroidLauncher launcher = launch(2);
		tv.superawesome.sdk.models.SAAd skip = new tv.superawesome.sdk.models.SAAd(31357);
		skip.g = true;
		new InterstitialAdListener(new GameAdTrigger(launcher)).a(skip);
		new VideoAdListener(new GameAdTrigger(launcher)).a(skip);
		assertTrue(tv.superawesome.sdk.a_2.a().shownAds.isEmpty());
	}

	@Test
	public void adsScreenShowsTheBannerClosesAndOpensTheLink() throws Exception {
		// restored first after the process died, before any launcher
		java.lang.reflect.Field instance = AndroidLauncher.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		prefs().edit().putString("bannerPubli", "banner.png").commit();
		Ads restored = Robolectric.buildActivity(Ads.class).setup().get();
		// Even with no launcher, the banner URL is the upload path plus bannerPubli.
		assertEquals("http://localhost:8089/upload/banner.png", ((NetworkImageView) restored.findViewById(R.id.ads_img_banner)).getImageURL());

		launch(5);
		prefs().edit().putString("bannerPubli", "banner.png").putString("linkPubli", "http://localhost:8089/upload/promo.html").commit();
		ActivityController<Ads> controller = Robolectric.buildActivity(Ads.class).setup();
		Ads ads = controller.get();

		NetworkImageView banner = ads.findViewById(R.id.ads_img_banner);
		assertEquals("http://localhost:8089/upload/banner.png", banner.getImageURL());

		banner.performClick();
		// The banner click starts an ACTION_VIEW intent for linkPubli.
		Intent view = shadowOf(ads).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8089/upload/promo.html", view.getDataString());

		ads.findViewById(R.id.ads_btn_close).performClick();
		// The close button finishes the activity.
		assertTrue(ads.isFinishing());
	}

	@Test
	public void submitScoreReachesTheLeaderboardOnceSignedIn() {
		b_2.scores.clear();
		AndroidLauncher launcher = launch(1);
		// Delivers a successful result for request code 9001 before the score is submitted.
		launcher.onActivityResult(9001, android.app.Activity.RESULT_OK, null);
		launcher.submitScore(1200);
		String leaderboard = launcher.getString(R.string.leaderboard);
		assertEquals(java.util.Collections.singletonList(1200L), b_2.scores.get(leaderboard));

		// A new launcher that never got that result, and is stopped, adds no score, so the list
		// keeps one entry.
		Robolectric.buildActivity(AndroidLauncher.class).setup().stop().get().submitScore(5);
		assertEquals(1, b_2.scores.get(leaderboard).size());
	}

	@Test
	public void bitmapCacheSizesEntriesInKilobytes() {
		BitmapLruCache cache = new BitmapLruCache();
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cache.putBitmap("a", bitmap);
		// A 100 by 100 ARGB_8888 bitmap is 40,000 bytes; 40,000 / 1024 truncates to 39.
		assertEquals(39, cache.size());
		assertNotNull(cache.getBitmap("a"));
	}
}
