/*
 * Stand-in for Play Games' entry point (not the real one): its leaderboards are the app's
 * LeaderboardsImpl (games.internal.a.a_2), and a connected API client reaches the games client
 * stand-in.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.g;
import com.google.android.gms.games.internal.b_2;

public final class c_2 {

	public static final com.google.android.gms.games.c.a_2 c = new com.google.android.gms.games.internal.a.a_2();

	private static final b_2 client = new b_2();

	public static b_2 a(g apiClient, boolean required) {
		return apiClient != null && apiClient.i() ? client : null;
	}
}
