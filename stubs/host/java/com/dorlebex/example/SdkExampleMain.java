/*
 * Start program of the SDK example (not a test): runs ExampleActivity under Robolectric against the
 * SDK's stub server on loopback and prints what the activity and the feed dialog show, then taps
 * the banner's lock button and prints the parental-lock dialog it opens.
 * Run: mvn test -Dtest=SdkExampleMain
 */
package com.dorlebex.example;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBanner1;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import host.SdkStubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkExampleMain {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// frames run only as the app's clock moves on, so the widgets' looping animations end
		ShadowChoreographer.setPaused(true);
		SdkStubServer server = new SdkStubServer();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
					.putExtra(ExampleActivity.EXTRA_SERVER_ADDRESS, server.getBaseUrl());
			ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
			// six seconds of the app's time, while the assets and the content arrive over loopback
			for (int i = 0; i < 60; i++) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			System.out.println("SDK example against " + server.getBaseUrl());
			System.out.println("== activity");
			print(activity.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			System.out.println("== feed dialog" + (dialog == null ? ": not shown" : dialog.isShowing() ? "" : ": closed"));
			if (dialog != null) {
				print(dialog.getWindow().getDecorView(), "");
			}
			// the banner's lock button (its first AssetView) asks with the lock icons of the app's assets
			View lockButton = first(first(activity.getWindow().getDecorView(), DorlebexBanner1.class), AssetView.class);
			lockButton.performClick();
			for (int i = 0; i < 25; i++) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			}
			Dialog lock = ShadowDialog.getLatestDialog();
			System.out.println("== after tapping the banner's lock button" + (lock instanceof ParentalLockDialog && lock.isShowing() ? ": parental-lock dialog" : ": no dialog"));
			if (lock instanceof ParentalLockDialog) {
				Thread.sleep(500);
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				print(lock.getWindow().getDecorView(), "");
			}
		} finally {
			server.stop();
		}
	}

	private static View first(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		Class<?> type = view.getClass();
		while (type.getSimpleName().isEmpty()) {
			type = type.getSuperclass();
		}
		StringBuilder line = new StringBuilder(indent).append(type.getSimpleName())
				.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		if (view.getVisibility() == View.INVISIBLE) {
			line.append(" invisible");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line.append(" image");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
