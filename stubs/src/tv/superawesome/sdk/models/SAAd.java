/*
 * Stand-in for the ad network SDK's ad model (not the real SDK).
 */
package tv.superawesome.sdk.models;

public final class SAAd {

	public final int placementId;

	/** When true the ad is to be skipped. */
	public boolean g;

	public SAAd(int placementId) {
		this.placementId = placementId;
	}
}
