/*
 * Stand-in for the Play Games sign-in helper (not the real one): a plain sign-in that connects
 * its API client when the Activity starts and disconnects it when the Activity stops.
 */
package com.google.a.a.a;

import android.app.Activity;

import com.google.android.gms.common.api.g;

public final class a_2 {

	private final g apiClient = new g();

	public g a() {
		return apiClient;
	}

	public void a(Activity activity) {
		apiClient.setConnected(true);
	}

	public void b() {
		apiClient.setConnected(false);
	}

	public void a(int requestCode, int resultCode) {
	}
}
