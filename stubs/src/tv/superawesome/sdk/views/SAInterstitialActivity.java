/*
 * Stand-in for the ad network SDK's interstitial (not the real SDK): showing it records the ad in
 * the SDK stand-in's list of shown ads.
 */
package tv.superawesome.sdk.views;

import android.content.Context;
import android.support.v4.app.z;

import tv.superawesome.sdk.models.SAAd;

public final class SAInterstitialActivity {

	private static SAAd ad;
	private static boolean closeButton;

	public SAInterstitialActivity(Context context) {
	}

	public static void a(SAAd newAd) {
		ad = newAd;
	}

	public static void a(boolean visible) {
		closeButton = visible;
	}

	/**
	 * The listener is dropped, so no ad event ever fires, unlike the real SDK.
	 */
	public static void a(tv.superawesome.sdk.b.a_2 listener) {
	}

	public static void a(z listener) {
	}

	/**
	 * No Activity starts and no ad appears, unlike the real SDK; only the list entry is made.
	 */
	public void a() {
		tv.superawesome.sdk.a_2.a().shownAds.add("interstitial:" + ad.placementId);
	}
}
