/*
 * Main game activity: it hosts the libGDX game view, keeps a static reference to itself for other
 * screens, and owns a lazily built Volley request queue and image loader. It also answers the
 * game's callbacks for showing ads and submitting scores. On create it resets the ad counters,
 * asks the mediation host for the ad configuration and reads the network id saved earlier.
 * Game-services calls run only when the connect_games resource is true.
 */
package com.dalvirex.shoping_racing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.dalvirex.GameListener;
import com.dalvirex.GameServicesCallback;

import java.util.Locale;

public class AndroidLauncher extends AndroidApplication implements GameServicesCallback {

	private static String TAG = AndroidLauncher.class.getSimpleName();
	
	GameListener gameListener;
	
	private com.google.a.a.a.a_2 gameHelper;
	
	/**
	 * Network chosen by the mediation host. With 1, GameAdTrigger shows nothing; 2 to 5 each
	 * select an ad type.
	 */
	int adNetworkId = 1;
	/**
	 * Null until the first onCreate assigns it.
	 */
	private static AndroidLauncher instance;
	
	public static synchronized AndroidLauncher getInstance() {
		return instance;
	}
	
	private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext(), null, -1);
        }

        return requestQueue;
    }
	
	
	@Override
	public final void showGameAd() {
		// The ad check may start an activity or show ad views, so it is posted to the UI thread.
		runOnUiThread(new GameAdTrigger(this));
	}
	
	
	@Override
	public final void submitScore(int score) {
		if (getResources().getBoolean(R.bool.connect_games)) {
			if (gameHelper.a().i()){
				com.google.android.gms.games.c_2.c.a(gameHelper.a(), getString(R.string.leaderboard), score);
			}
		}
	}
	
	public final ImageLoader getImageLoader() {
		// Called for its side effect: it makes sure requestQueue exists before the loader is built
		// from this.requestQueue.
		getRequestQueue();
		
		if (imageLoader == null) {
		    imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache());
		}
		return this.imageLoader;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (getResources().getBoolean(R.bool.connect_games)) {
			gameHelper.a(requestCode, resultCode);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		gameHelper = new com.google.a.a.a.a_2();
		
		
		// Must be assigned before the request below, which reaches the queue through
		// getInstance().
		AndroidLauncher.instance = this;
		
		gameListener = new GameListener(this);
		
		// onCreate already runs on the UI thread, so runOnUiThread runs the initializer at once.
		// gameListener must therefore be set first.
		runOnUiThread(new GameViewInitializer(this));
		
		
		SharedPreferences prefs = getSharedPreferences("AdContador",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Each launch resets the counters, so gameAd starts again at 0 and the first showGameAd of
		// a session can show an ad.
		editor.putInt("contadorGlobal", 1);
		editor.putInt("firstAd",0);
		editor.putInt("classicAd", 0);
		editor.putInt("gameAd", 0);
		editor.putInt("showAd", 0);

		editor.commit();
		
	
		// For example, package p with language es gives the host followed by
		// "/api_v1.php?i=p&l=es".
		String url = getString(R.string.mediacion_host) + "/api_v1.php?i=" + getApplicationContext().getPackageName() + "&l=" + Locale.getDefault().getLanguage();
		
		
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, new AdConfigResponseListener(this), new AdConfigErrorListener(this));

		AndroidLauncher.getInstance().getRequestQueue().add(jsObjRequest);
				
	
		// The response arrives asynchronously, so this reads the value saved by an earlier launch,
		// or 1 if none was saved. A newly fetched id takes effect only on the next onCreate.
		adNetworkId = prefs.getInt("redPubli", 1);
	
		// Only networks 2 to 4 need these SDK calls; 1 and 5 skip them.
		if(adNetworkId == 2 || adNetworkId == 3 || adNetworkId == 4)
	    {
	      tv.superawesome.sdk.a_2.a().a(getApplicationContext());
	      tv.superawesome.sdk.a_2.a().c();
	      tv.superawesome.sdk.a_2.a().e();
	    }
	   
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (getResources().getBoolean(R.bool.connect_games)) {
			gameHelper.a(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (getResources().getBoolean(R.bool.connect_games)) {
			gameHelper.b();
		}
	}
}
