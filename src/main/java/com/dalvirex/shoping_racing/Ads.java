package com.dalvirex.shoping_racing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;

public class Ads extends Activity {

	
	private com.android.volley.toolbox.NetworkImageView bannerImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		// requestWindowFeature must run before setContentView, or the title bar cannot be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ads_intersticial);
		
		this.bannerImage = (com.android.volley.toolbox.NetworkImageView) findViewById(R.id.ads_img_banner);
		
		// getInstance only returns a launcher once AndroidLauncher.onCreate has run. When the system
		// restores this screen first, it loads the banner through a loader of its own.
		AndroidLauncher launcher = AndroidLauncher.getInstance();
		com.android.volley.toolbox.ImageLoader imageLoader = launcher != null ? launcher.getImageLoader()
				: new com.android.volley.toolbox.ImageLoader(com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()), new BitmapLruCache());
		
		SharedPreferences prefs = getSharedPreferences("AdContador", Context.MODE_PRIVATE);
		
		// bannerPubli is written only by AdConfigResponseListener, so before the first config
		// response this uses the empty default.
		String bannerSRC = getString(R.string.mediacion_host) + "/upload/" + prefs.getString("bannerPubli", "") ;
		
		//establecemos que imagen se descargara y que imageLoader usara durante la ejecucion.
		bannerImage.setImageUrl(bannerSRC, imageLoader);

		ImageButton boton = (ImageButton)findViewById(R.id.ads_btn_close);
		
		boton.setOnClickListener(new AdCloseListener(this));
		
		//listener de click sobre el banner
		bannerImage.setOnClickListener(new AdLinkClickListener(this, prefs));
		
		
		
	}
}
