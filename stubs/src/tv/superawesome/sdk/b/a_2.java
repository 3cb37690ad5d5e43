/*
 * Stand-in for the ad network SDK's ad-event listener type (not the real SDK).
 */
package tv.superawesome.sdk.b;

public interface a_2 {
}
