/*
 * Runs on the UI thread and uses the gameAd counter in preferences to decide whether a showGameAd
 * call shows an ad. Calls 1, 4, 7, 10, 13 and 16 of a session set the showAd flag. The flag is
 * then cleared and the ad matching the launcher's network id is started.
 */
package com.dalvirex.shoping_racing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

final class GameAdTrigger implements Runnable {

	/**
	 * The SDK listeners use this to get the activity for their ad views.
	 */
	final AndroidLauncher launcher;
	
	GameAdTrigger(AndroidLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public final void run() {
		SharedPreferences prefs = launcher.getSharedPreferences("AdContador",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		int contador = prefs.getInt("gameAd", 0);
		
		if(contador == 0 || contador == 3 || contador == 6 || contador == 9 || contador == 12 || contador == 15)
		{
			editor.putInt("showAd", 1);
		}
		
		// The counter keeps rising past 15, so after the sixteenth call no further flags are set
		// until onCreate resets it.
		editor.putInt("gameAd", ++contador);
		editor.commit();
		
		int show = prefs.getInt("showAd", 0);
		
		
		 //determinar si hay que mostrar un anuncio
		 if(show == 1){
			 
			// The flag is cleared even when the network is 1, so that slot passes without an ad.
			editor = prefs.edit();
			editor.putInt("showAd", 0);
			editor.commit();
			
	 	    //---- Determinar que anuncio se mostrara
			
		    if(launcher.adNetworkId != 1){
		    	
			    if(launcher.adNetworkId == 2) //superawesome -  Show Interstitial ad
			    {
			    	new tv.superawesome.sdk.c.a_2().a(31357, new InterstitialAdListener(this));
			    }
			    else if(launcher.adNetworkId == 3) //superawesome -  Load Interstitial ad
			    {
			    	new tv.superawesome.sdk.c.a_2().a(31357, new InterstitialAdLoadListener(this));
			    }
			    else if(launcher.adNetworkId == 4) //superawesome -  Video ad
			    {
			    	new tv.superawesome.sdk.c.a_2().a(31358, new VideoAdListener(this));
			    }
			    else if(launcher.adNetworkId == 5) //Mostram customizada
			    { 
			    	// Network 5 opens the Ads screen, which reads the banner and link from
			    	// preferences.
			    	Intent i = new Intent(launcher, Ads.class);
				    launcher.startActivity(i);
			    }
		    }
			
		 }
	}

	
}
