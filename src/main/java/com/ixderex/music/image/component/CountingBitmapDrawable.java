package com.ixderex.music.image.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * The CountingBitmapDrawable provides usage tracking for the bitmap so that you
 * know when the bitmap being cached by the {@link ImageCache} and when it is
 * actually being used for drawing to the screen.
 */
public class CountingBitmapDrawable extends BitmapDrawable {

	private int usageCount = 0;
	private int cacheRefCount = 0;
	private boolean cacheEnabled;

	public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Recycle the bitmap if unused.
	 */
	private synchronized void recycleIfUnused() {
		// The bitmap is recycled only when no view uses it, no cache holds it and caching is
		// enabled. After that it can no longer be drawn.
		if (usageCount <= 0 && cacheRefCount <= 0 && cacheEnabled && isBitmapValid()) {
			Log.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
			getBitmap().recycle();
		}
	}

	private synchronized boolean isBitmapValid() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Notify the cached bitmap drawable that its view is being used or no
	 * longer used.
	 */
	public void setInUse(boolean isInUse) {
		// Each call with true must be balanced by one with false, or the count never reaches zero.
		synchronized (this) {
			if (isInUse) {
				usageCount++;
			} else {
				--usageCount;
			}
		}
		// Checked after every change. The check takes the same lock itself.
		recycleIfUnused();
	}
}
