/*
 * Closes the ad screen it was built with when the attached view is clicked.
 */
package com.dalvirex.shoping_racing;

import android.view.View;

final class AdCloseListener implements View.OnClickListener {

	private Ads ads;
	
	AdCloseListener(Ads anuncios){
		ads = anuncios;
	}
	
	@Override
	public final void onClick(View v) {
		ads.finish();
		
	}
	

}
