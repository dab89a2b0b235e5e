/*
 * Holds an empty attr holder and an id holder with img_tag's integer value.
 */
package com.ixderex.music;

import android.support.annotation.Keep;

@Keep
public final class Re {
	
	@Keep
	public static final class attr {
	};
	
	@Keep
	public static final class id {
		public static int img_tag = 2130837504;
	}
}
