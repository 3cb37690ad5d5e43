/*
 * Callback for the network-3 request from GameAdTrigger. Unlike InterstitialAdListener, it does
 * not check the ad's g. It also passes null to two more static a overloads before calling a on the
 * new view.
 */
package com.dalvirex.shoping_racing;

import android.support.v4.app.z;

import tv.superawesome.sdk.models.SAAd;
import tv.superawesome.sdk.views.SAInterstitialActivity;

final class InterstitialAdLoadListener implements tv.superawesome.sdk.c.c_2 {
	private GameAdTrigger parent;
	
	InterstitialAdLoadListener(GameAdTrigger parent){
		this.parent = parent;
	}
	
	@Override
	public final void a(SAAd response) {
		
		SAInterstitialActivity interstitialAd = new SAInterstitialActivity(this.parent.launcher);
			
		SAInterstitialActivity.a(response);
			 
		SAInterstitialActivity.a(true);
			 
		SAInterstitialActivity.a((tv.superawesome.sdk.b.a_2) null);
			 
		SAInterstitialActivity.a((z) null);
			
		interstitialAd.a();
	}
}
