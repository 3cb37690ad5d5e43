/*
 * Callback for the network-2 interstitial request from GameAdTrigger. When the returned ad's g is
 * false, it creates an SAInterstitialActivity on the launcher, passes it the ad and true through
 * static a methods, and then calls a.
 */
package com.dalvirex.shoping_racing;

import tv.superawesome.sdk.models.SAAd;
import tv.superawesome.sdk.views.SAInterstitialActivity;

final class InterstitialAdListener implements tv.superawesome.sdk.c.c_2 {

	private GameAdTrigger parent;
	
	InterstitialAdListener(GameAdTrigger parent){
		this.parent = parent;
	}
	
	@Override
	public final void a(SAAd sa) {
		
		if(!sa.g)
		{
	       	SAInterstitialActivity interstitialAd = new SAInterstitialActivity(parent.launcher);
	      
	      	SAInterstitialActivity.a(sa);
	      	
	      	SAInterstitialActivity.a(true);
	      	
	      	interstitialAd.a();
		}
		
	}
}
