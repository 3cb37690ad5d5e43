/*
 * Memory cache for Volley's ImageLoader. It keeps bitmaps by URL and evicts the least recently
 * used ones once their total size passes the limit.
 */
package com.dalvirex.shoping_racing;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class BitmapLruCache extends LruCache  implements ImageLoader.ImageCache {
	
	public BitmapLruCache() {
	    // The limit is in kilobytes and is one eighth of the max heap. For example, a 64 MB heap
	    // gives 65536 / 8 = 8192 KB.
	    this((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);	    
	}
	
	private BitmapLruCache( int maxSize ) {
	  super( maxSize );
	}
		
	@Override
	public final Bitmap getBitmap(String url) {
	    return (Bitmap) get( url );
	}
		
	@Override
	public final void putBitmap(String url, Bitmap bitmap) {
	    put( url, bitmap );
	}
		
	@Override
	protected final int sizeOf( Object key, Object value ) {
	    Bitmap bitmap = (Bitmap) value;
	    // Returns kilobytes to match the limit's unit. The integer division makes a bitmap under 1
	    // KB count as 0.
	    return bitmap.getRowBytes()*bitmap.getHeight() / 1024;
	}
}
