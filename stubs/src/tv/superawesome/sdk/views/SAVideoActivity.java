/*
 * Stand-in for the ad network SDK's video player (not the real SDK): playing it records the ad in
 * the SDK stand-in's list of shown ads.
 */
package tv.superawesome.sdk.views;

import android.content.Context;

import tv.superawesome.sdk.models.SAAd;

public final class SAVideoActivity {

	private static SAAd ad;
	private static boolean closeButton;
	private static boolean closeAtEnd;
	private static boolean smallClick;

	public SAVideoActivity(Context context) {
	}

	public static void a(SAAd newAd) {
		ad = newAd;
	}

	public static void a(boolean visible) {
		closeButton = visible;
	}

	public static void b(boolean close) {
		closeAtEnd = close;
	}

	public static void c(boolean small) {
		smallClick = small;
	}

	/**
	 * Starts no Activity and plays nothing, unlike the real SDK; the close and click settings
	 * stored above have no effect.
	 */
	public void a() {
		tv.superawesome.sdk.a_2.a().shownAds.add("video:" + ad.placementId);
	}
}
