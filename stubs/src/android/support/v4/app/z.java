/*
 * Stand-in for the ad network SDK's interstitial listener type, under the name the launcher calls.
 */
package android.support.v4.app;

public interface z {
}
