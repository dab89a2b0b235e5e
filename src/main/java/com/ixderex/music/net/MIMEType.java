/*
 * Holds plain string constants naming the top-level text and image MIME types.
 */
package com.ixderex.music.net;

import android.support.annotation.Keep;

@Keep
public class MIMEType {
	public static final String TEXT = "text";
	public static final String IMAGE = "image";
}
