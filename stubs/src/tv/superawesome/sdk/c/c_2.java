/*
 * Stand-in for the ad network SDK's load listener (not the real SDK).
 */
package tv.superawesome.sdk.c;

import tv.superawesome.sdk.models.SAAd;

public interface c_2 {
	void a(SAAd ad);
}
