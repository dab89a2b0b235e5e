/*
 * Checked exception whose message is always prefixed with "MIMEException : ", kept intact by
 * @Keep.
 */
package com.ixderex.music.net;

import android.support.annotation.Keep;

@Keep
public class MIMEException extends Exception {
	private static final long serialVersionUID = -2357842953614453050L;

	@Override
    public String getMessage() {
		return "MIMEException : " + super.getMessage();
	}
}
