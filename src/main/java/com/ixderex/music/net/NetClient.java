/*
 * Opens the body stream of a GET request after checking the reply status and, optionally, its
 * content type.
 */
package com.ixderex.music.net;

import android.content.Context;

import com.ixderex.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Plain GETs of files (images) from the servers.
 */
public class NetClient {
	private static final String TAG = NetClient.class.getSimpleName();

	/**
	 * Opens the body of url; the caller reads and closes it.
	 *
	 * @param mimeType the top-level type the reply must have, e.g. {@link MIMEType#IMAGE}
	 * @throws MIMEException when the reply has another type
	 * @throws IOException on a network error or a status other than 200
	 */
	public static InputStream getStreamFromUrl(Context context, String url, String mimeType)
			throws IOException, MIMEException {
		HttpURLConnection connection = HttpClientHelper.openGetConnection(context, url);
		// Reading the status sends the request, so this is where network errors surface.
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			// A failed reply releases the connection here; on success the connection stays open
			// for the caller's stream.
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		String type = connection.getContentType();
		LogUtil.d(TAG, url + " : " + type);
		// The type must start with the top level plus "/": for "image", "image/png" passes, while
		// "text/html" and a missing type throw.
		if (mimeType != null && (type == null || !type.startsWith(mimeType + "/"))) {
			connection.disconnect();
			throw new MIMEException();
		}
		return connection.getInputStream();
	}
}
