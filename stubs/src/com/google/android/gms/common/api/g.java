/*
 * Stand-in for Play services' API client (not the real one): connected or not.
 */
package com.google.android.gms.common.api;

public class g {

	private boolean connected;

	public boolean i() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
