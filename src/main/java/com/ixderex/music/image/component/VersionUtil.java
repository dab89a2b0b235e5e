/*
 * Tells whether the device runs Android 3.0 (API 11, HONEYCOMB) or later.
 */
package com.ixderex.music.image.component;

import android.os.Build;

public class VersionUtil {

	/**
	 * From Android 3.0 bitmaps live on the Java heap and the collector frees them, so their use
	 * need not be counted.
	 */
	public static boolean isNewSdk() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
