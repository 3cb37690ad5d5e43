/*
 * Callback for the network-4 video request from GameAdTrigger. When the ad's g is false, it
 * creates an SAVideoActivity on the launcher, passes the ad and three boolean settings through
 * static methods, and then calls a.
 */
package com.dalvirex.shoping_racing;

import tv.superawesome.sdk.models.SAAd;
import tv.superawesome.sdk.views.SAVideoActivity;

final class VideoAdListener implements tv.superawesome.sdk.c.c_2 {

	private GameAdTrigger parent;
	
	VideoAdListener(GameAdTrigger parent){
		this.parent = parent;
	}
	
	@Override
	public final void a(SAAd sa) {
		
		if(!sa.g)
		{
	    	SAVideoActivity videoAd = new SAVideoActivity(parent.launcher);
      
	    	SAVideoActivity.a(sa);
	      
	    	SAVideoActivity.a(true);
	    	SAVideoActivity.b(true);
	    	SAVideoActivity.c(false);
	    	videoAd.a();
	      
		}
	}
}
