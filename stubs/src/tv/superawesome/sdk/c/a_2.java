/*
 * Stand-in for the ad network SDK's ad loader (not the real SDK): it answers every placement with
 * an ad for that placement.
 */
package tv.superawesome.sdk.c;

import tv.superawesome.sdk.models.SAAd;

public final class a_2 {

	public void a(int placementId, c_2 listener) {
		// The listener is called at once, before this method returns, with no network request and
		// never a failure, unlike the real SDK's loader.
		listener.a(new SAAd(placementId));
	}
}
