/*
 * Declares one method, a, that takes a g, a leaderboard id and a long score.
 */
package com.google.android.gms.games.c;

import com.google.android.gms.common.api.g;

public interface a_2 {
    public void a(g apiClient, String leaderboardId, long score);
}
