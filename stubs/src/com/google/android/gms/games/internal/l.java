/*
 * Stand-in for the Play Games service interface (not the real one).
 */
package com.google.android.gms.games.internal;

import android.os.RemoteException;

public interface l {
	void a(Object callbacks, String leaderboardId, long score, Object scoreTag) throws RemoteException;
}
