/*
 * Opens the stored ad link with a view intent when the banner is clicked. The URL is read from
 * preferences at click time, so it reflects the last configuration that was saved.
 */
package com.dalvirex.shoping_racing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class AdLinkClickListener implements View.OnClickListener {

	private Ads ads;
	private SharedPreferences preferences;
	
	AdLinkClickListener(Ads ads, SharedPreferences preferences){
		this.ads = ads;
		this.preferences = preferences;
	}
	
	@Override
	public final void onClick(View v) {
		Uri link = Uri.parse(preferences.getString("linkPubli", ""));
		  
		Intent openLink = new Intent(Intent.ACTION_VIEW, link);
		
		this.ads.startActivity(openLink);
		
	}
	

	
}
