/*
 * Handles a failed ad-configuration request from the launcher by writing the Volley error message
 * to the debug log, leaving the stored ad settings unchanged.
 */
package com.dalvirex.shoping_racing;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

final class AdConfigErrorListener implements Response.ErrorListener{
	
	AdConfigErrorListener(AndroidLauncher launcher){
		
	}
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		
		VolleyLog.d("volley", "Error: " + error.getMessage());
		
	}
	

}
