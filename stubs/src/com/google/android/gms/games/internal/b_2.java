/*
 * Stand-in for the Play Games client (not the real one): its service keeps the scores it is sent,
 * per leaderboard id, in the order they came.
 */
package com.google.android.gms.games.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class b_2 {

	public static final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

	private final l service = new l() {
		@Override
		public void a(Object callbacks, String leaderboardId, long score, Object scoreTag) {
			// Scores are only kept in this static map, which is never cleared, whereas the real
			// Play Games service sends them to its servers.
			synchronized (scores) {
				if (!scores.containsKey(leaderboardId)) {
					scores.put(leaderboardId, new ArrayList<Long>());
				}
				scores.get(leaderboardId).add(score);
			}
		}
	};

	public l o() {
		return service;
	}
}
