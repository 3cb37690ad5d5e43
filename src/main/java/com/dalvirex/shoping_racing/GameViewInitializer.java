/*
 * Builds the libGDX game view for the launcher with immersive mode on and adds it to the layout's
 * app container. It must run after setContentView and after gameListener is set.
 */
package com.dalvirex.shoping_racing;

import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

final class GameViewInitializer implements Runnable {
	
	private AndroidLauncher launcher;
	
	GameViewInitializer(AndroidLauncher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void run() {
		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
		configuration.useImmersiveMode = true;
		
		ViewGroup container = (ViewGroup) this.launcher.findViewById(R.id.app);
		
		container.addView(this.launcher.initializeForView(this.launcher.gameListener, configuration));
		
	}

}
