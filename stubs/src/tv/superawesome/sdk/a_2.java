/*
 * Stand-in for the ad network SDK's entry point (not the real SDK): it keeps the settings the
 * launcher gives it and the list of ads shown, so a test or the start can see what was shown.
 */
package tv.superawesome.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

	private static final a_2 instance = new a_2();

	/** The ads shown, in order, as "interstitial:<placement>" or "video:<placement>". */
	public final List<String> shownAds = new ArrayList<String>();

	public Context context;
	public boolean production;
	public boolean testModeOff;

	public static a_2 a() {
		return instance;
	}

	public void a(Context context) {
		this.context = context;
	}

	public void c() {
		production = true;
	}

	public void e() {
		testModeOff = true;
	}
}
