/*
 * Implements that method by getting a b_2 from c_2.a(apiClient, false) and, if one is returned,
 * passing the leaderboard id and score to its o() result cast to l, with null in the first and
 * last places. A null client ends the call silently, and a RemoteException does so after a message
 * is passed to e.a.
 */
package com.google.android.gms.games.internal.a;

import android.os.RemoteException;

import com.google.android.gms.common.api.g;
import com.google.android.gms.games.c_2;
import com.google.android.gms.games.internal.e;
import com.google.android.gms.games.internal.l;

public final class a_2
implements com.google.android.gms.games.c.a_2 {
    @Override
    public final void a(g apiClient, String leaderboardId, long score) {
        com.google.android.gms.games.internal.b_2 client = c_2.a(apiClient, false);
        if (client != null) {
            try {
                ((l) client.o()).a(null, leaderboardId, score, null);
            } catch (RemoteException ex) {
                e.a("LeaderboardsImpl", "service died");
            }
        }
    }
}
