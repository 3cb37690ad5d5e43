/*
 * Stores the ad configuration sent back by the mediation host in the "AdContador" preferences: a
 * network id, a link and a banner file name. The launcher and the Ads screen read these later.
 */
package com.dalvirex.shoping_racing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class AdConfigResponseListener implements Response.Listener<JSONObject> {

	private AndroidLauncher launcher;
	
	AdConfigResponseListener(AndroidLauncher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void onResponse(JSONObject json) {
		Log.d("Voley", json.toString());
			
		try {
			SharedPreferences prefs = launcher.getSharedPreferences("AdContador", Context.MODE_PRIVATE);
			
			
			SharedPreferences.Editor  editor = prefs.edit();
			
			// A missing key throws JSONException before commit, so none of the three values is
			// saved. A non-numeric id_mediacion throws NumberFormatException, which this catch
			// does not handle.
			editor.putInt("redPubli", Integer.parseInt(json.getString("id_mediacion")));
			editor.putString("linkPubli", json.getString("link"));
			editor.putString("bannerPubli", json.getString("banner"));
			
			// commit writes synchronously, so the values are stored before this callback returns.
			editor.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
