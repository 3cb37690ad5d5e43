/*
 * Stand-in for the Play Games log (not the real one).
 */
package com.google.android.gms.games.internal;

import android.util.Log;

public final class e {
	public static void a(String tag, String message) {
		Log.w(tag, message);
	}
}
