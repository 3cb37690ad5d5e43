/*
 * loadAsset picks a decoder from the file name and swaps the shown drawable. It then recycles a
 * GIF it replaced, sets mIsAssetLoaded and calls the listener, all on the calling thread.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import gif.GifDrawable;

/**
 * Image view that shows a stored asset file: a still image, or an animated GIF played through
 * GifDrawable.
 */
public class AssetView extends ImageView {

	private boolean mIsAssetLoaded = false;

	public AssetView(Context context) {
		super(context);
	}

	/**
	 * Shows the file and then reports it to the listener. A file that is missing or cannot be
	 * decoded throws, and the view counts as not loaded.
	 */
	public void loadAsset(File assetFile, IOnAssetLoadedListener listener) throws IOException {
		// Cleared first, so any throw below leaves the view marked as not loaded.
		mIsAssetLoaded = false;
		if (!assetFile.exists()) {
			throw new FileNotFoundException("No asset file: " + assetFile.getName());
		}
		Drawable oldDrawable = getDrawable();

		// Locale.US keeps the lower-casing the same in every locale, so "INTRO.GIF" counts as a
		// GIF.
		boolean isGif = assetFile.getName().toLowerCase(Locale.US).endsWith(".gif");
		if (isGif) {
			GifDrawable gifDrawable = new GifDrawable(assetFile);
			setImageDrawable(gifDrawable);
			// Started here so the GIF plays at once without a call from the caller.
			if (!gifDrawable.isRunning()) {
				gifDrawable.start();
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(assetFile.getAbsolutePath());
			// decodeFile gives null rather than throwing when the bytes are not an image it can
			// read.
			if (bitmap == null) {
				throw new IOException("Cannot decode asset file: " + assetFile.getName());
			}
			setImageBitmap(bitmap);
		}
		// A GIF that was shown before stops its frames once it is replaced.
		if (oldDrawable instanceof GifDrawable) {
			((GifDrawable) oldDrawable).recycle();
		}

		// Set only after the new drawable is in place and any old GIF is recycled.
		mIsAssetLoaded = true;
		if (listener != null) {
			listener.onAssetLoaded(isGif);
		}
	}

	public boolean getIsAssetLoaded() {
		return mIsAssetLoaded;
	}

	public interface IOnAssetLoadedListener {
		void onAssetLoaded(boolean isGif);
	}
}
