/*
 * Sends the app's HTTP requests through HttpURLConnection and turns the replies into strings and
 * numeric error codes. requestContent and executeRequest open a POST through openPostConnection,
 * which adds device, version, user and token headers and writes the form built by
 * buildQueryString. readContent then reads the body and maps HTTP statuses onto codes stored in a
 * BaseObject. executeZipRequest and getContentLength use openGetConnection instead. executeRequest
 * and readContent pass the server's Date header to TimeUtil on 200 or 400 replies.
 */
package com.ixderex.music.net;

import android.content.Context;
import android.os.Build;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.Config;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.net.security.Base64DesCipher;
import com.ixderex.music.net.security.SslTrustUtil;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.utils.EntityUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public class HttpClientHelper {
	private static final String TAG = HttpClientHelper.class.getSimpleName();
	/**
	 * Built from the device model and Android release, so a model "X1" on release "13" gives "X1
	 * 13".
	 */
	private static final String USER_AGENT = Build.MODEL + " " + Build.VERSION.RELEASE;
	private static final String DEVICE_INFO = Build.BRAND + " " + Build.MODEL;

	/**
	 * Returns 404 for a null connection, so callers that accept only 200 or 400 treat a missing
	 * connection as a failure; otherwise getResponseCode sends the request if it has not been sent
	 * yet.
	 */
	private static int getStatusCode2(HttpURLConnection connection) throws IOException {
		int statusCode = 404;
		if(connection != null)
			statusCode = connection.getResponseCode();
		return statusCode;
	}

	/**
	 * Passes each check to the platform's default hostname verifier, so hostnames are judged
	 * exactly as they would be without this class.
	 */
	private static class TrustAllHostnameVerifier implements HostnameVerifier {
		@Override
        public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * Falls back to an empty string when TextUtil.isEmpty reports the token empty, so the
	 * oauth_token header always gets a non-null value.
	 */
	public static String getOAuthToken() {
        String token = OAuthHelper.getToken().getAccessToken();
		if(TextUtil.isEmpty(token))
			token = "";
		return token;
	}

	public static String getDeviceInfo() {
        return DEVICE_INFO;
	}

	/**
	 * Returns null when reading the IMEI or encrypting it throws, for example without the needed
	 * permission; openPostConnection then leaves out the did header.
	 */
	public static String getDeviceId(){
		String ret = null;
		try{
			String imei = DeviceId.getIMEI(SDKEngine.getInstance().getContext());
			ret = Base64DesCipher.getInstance().encrypt(imei);
		}catch(Exception e){
		}
		return ret;
	}

	/**
	 * Returns 0 for an empty URL, a non-200 status or an IOException; on a 200 it returns the
	 * Content-Length header, which HttpURLConnection gives as -1 when the header is absent.
	 */
	public static int getContentLength(Context context, String url){
        HttpURLConnection connection = null;
		int length = 0;

		if(!TextUtil.isEmpty(url)){
			try{
				connection = openGetConnection(context, url);

				if(HttpURLConnection.HTTP_OK == connection.getResponseCode()){
					length = connection.getContentLength();
				}
			} catch (IOException e) {}
			finally{
				if(connection != null)
					connection.disconnect();
			}
		}

		return length;
	}

	/**
	 * Returns the body for 200 and 400 replies and null for any other status. Security-setup and
	 * number-format errors are logged and also give null, while IOExceptions are rethrown to the
	 * caller after the connection is closed.
	 */
	public static String executeRequest(Context context, String url,
            Map<String, String> params) throws IOException {
		HttpURLConnection connection = null;
		String content = null;
		try {
			LogUtil.d(TAG, "ExecuteRequest url : " + url + buildQueryString(params));
			connection = openPostConnection(context, url, params);
			int statusCode = getStatusCode2(connection);
			LogUtil.d(TAG, "response.getStatusLine().getStatusCode() : " + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK || statusCode == 400) {
                // The connection's Date header syncs TimeUtil's clock to the server before the
                // body is read.
                TimeUtil.setCurrentTimeMillis(connection.getDate());
				content = EntityUtil.toString(connection);
			}
		} catch (NumberFormatException uhe) {
			LogUtil.e(TAG, "executeRequest NumberFormatException : " + uhe.getMessage().toString());
		} catch (IOException e) {
			if (LogUtil.isDebugMode())
				e.printStackTrace();

			LogUtil.e(TAG, "executeRequest IOException : " + e.getMessage());
			throw e;
		} catch (NoSuchAlgorithmException nsae) {
			LogUtil.e(TAG, "executeRequest NoSuchAlgorithmException : " + nsae.getMessage());
		} catch (KeyManagementException kme) {
			LogUtil.e(TAG, "executeRequest KeyManagementException : " + kme.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
		}

        if(!TextUtil.isEmpty(content))
            LogUtil.d(TAG, content);

		return content;
	}

    /**
     * Works like executeRequest over GET, but decodes the body with EntityUtil.zipToString and
     * does not sync the clock.
     */
    public static String executeZipRequest(Context context, String url) throws IOException {
        HttpURLConnection connection = null;
        String content = null;
        try {
            LogUtil.d(TAG, "ExecuteRequest url : " + url);
            connection = openGetConnection(context, url);
            int statusCode = getStatusCode2(connection);
            LogUtil.d(TAG, "response.getStatusLine().getStatusCode() : " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == 400) {
                content = EntityUtil.zipToString(connection);
            }
        } catch (NumberFormatException uhe) {
            LogUtil.e(TAG, "NumberFormatException : " + uhe.getMessage().toString());
        } catch (IOException e) {
            if (LogUtil.isDebugMode())
                e.printStackTrace();

            LogUtil.e(TAG, "IOException : " + e.getMessage());
            throw e;
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        if(!TextUtil.isEmpty(content))
            LogUtil.d(TAG, content);

        return content;
    }

	/**
	 * Never throws: failures come back as an empty string, with an error code on result when
	 * result is non-null. An offline device gives -900 with no request made.
	 */
	public static String requestContent(Context context, String url,
            Map<String, String> params, BaseObject result) {
        HttpURLConnection connection = null;
		String content = "";

        LogUtil.e(TAG, "execute isNetworkConnected");
		if(!NetworkUtil.isNetworkConnected(context)){
			if(result != null)
                result.setErrorCode(-900);
		} else {
			try{
                LogUtil.e(TAG, "execute openConnection");
                connection = openPostConnection(context, url, params);

                LogUtil.e(TAG, "execute getContent");
                content = readContent(connection, result);
			} catch (NoSuchAlgorithmException nsae){
				LogUtil.e(TAG, "execute NoSuchAlgorithmException : " + nsae.getMessage());
				if(result != null)
                    result.setErrorCode(-907);
			} catch (KeyManagementException kme){
				LogUtil.e(TAG, "execute KeyManagementException : " + kme.getMessage());
				if(result != null)
                    result.setErrorCode(-907);
			} catch (IOException ioe){
                String msg = ioe.getMessage();
				LogUtil.e(TAG, "execute IOException : " + msg);
				if(result != null){
					// A message ending in "timed out" gets -901, the same code readContent gives
					// an HTTP 408; every other IOException gets -907.
					if(!TextUtil.isEmpty(msg) && msg.endsWith("timed out")){
                        result.setErrorCode(-901);
					} else {
                        result.setErrorCode(-907);
					}
				}
			} finally{
				if(connection != null){
                    connection.disconnect();
				}
			}
		}
		return content;
	}

	/**
	 * Returns the body only for a 200 reply; for other statuses the content stays empty and the
	 * status is mapped to an error code on result.
	 */
	public static String readContent(HttpURLConnection connection, BaseObject result) throws IOException {
		int statusCode;
        String content = "";
		if(connection == null){
			LogUtil.e(TAG, "getContent HttpURLConnection is null");
			return content;
		}

		statusCode = getStatusCode2(connection);
		LogUtil.d(TAG, "statusCode: " + statusCode);

		// The clock is synced only when a result object is passed, so calls with a null result
		// leave TimeUtil unchanged.
		if(result != null && (statusCode == 200 || statusCode == 400)){
            long date = connection.getDate();
            TimeUtil.setCurrentTimeMillis(date);
		}

		switch (statusCode) {
			case 200:
				// Cleared to null so that a failed read returns null rather than the empty string
				// the other statuses return.
				content = null;
				try {
                	content = EntityUtil.toString(connection);
                	LogUtil.d(TAG, "response: " + content);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					if(result != null)
                		result.setErrorCode(-907);
				} finally {
					// The connection is closed here as soon as the body is read; requestContent
					// also disconnects in its own finally block.
					connection.disconnect();
				}
				break;

			case 400:
				if(result != null)
                    result.setErrorCode(-904);
				break;

			case 401:
				if(result != null)
                    result.setErrorCode(-905);
				break;

			case 408:
				if(result != null)
                    result.setErrorCode(-901);
				break;

			default:
				LogUtil.d(TAG, "request error::" + statusCode);
				if(result != null)
                    result.setErrorCode(-907);
		}

		return content;
	}

	/**
	 * Rewrites server error codes already stored in result into the client's codes, for example
	 * 22331 into 22001 and 22005 into -904; codes not listed stay as they are.
	 */
	public static void mapErrorCode(BaseObject result) {
		if(result != null){
            switch (result.getErrorCode()) {
            case 22331:
                result.setErrorCode(22001);
                break;

            case 22000:
            case -800:
                result.setErrorCode(50000);
                break;

            case 1202:
            case 100:
            case 102:
            case 103:
            case 104:
            case 110:
            case 112:
                result.setErrorCode(-905);
                break;

            case 22900:
            case 22901:
            case 22902:
            case 22903:
            case 22904:
                result.setErrorCode(-903);
                break;

            case 22905:
            	result.setErrorCode(-906);
            	break;
            case 22005:
                result.setErrorCode(-904);
                break;
            default:
                break;
            }
        }
	}

	/**
	 * Only sets up the request: the network call happens later, when a caller asks for the status
	 * code or body. The context argument is not read.
	 */
	public static HttpURLConnection openGetConnection(Context context, String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setRequestMethod("GET");
		httpURLConnection.setReadTimeout(30 * 1000);
		httpURLConnection.setConnectTimeout(30 * 1000);
		httpURLConnection.addRequestProperty("ua", getDeviceInfo());
		httpURLConnection.addRequestProperty("User-Agent", USER_AGENT);
		httpURLConnection.addRequestProperty("version_name", "2.1.154");
		httpURLConnection.addRequestProperty("version_code", String.valueOf(2010154));
		// An empty Accept-Encoding value is sent on GET requests, while POST requests ask for
		// gzip.
		httpURLConnection.addRequestProperty("Accept-Encoding", "");
		return httpURLConnection;
	}

	/**
	 * Calling getOutputStream connects to the server, so the timeouts and headers must all be set
	 * before the write below.
	 */
	public static HttpURLConnection openPostConnection(Context context, String urlStr,
            Map<String, String> params) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        boolean sendSuccess = false;
		URL url = new URL(urlStr);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The body runs once per call: either the write succeeds and sets sendSuccess, or an
        // exception leaves the method.
        do {
    		LogUtil.e(TAG, "execute addRequestProperty");
    		httpURLConnection.setRequestMethod("POST");
    		// The form is written to the request body, which HttpURLConnection allows only with doOutput.
    		httpURLConnection.setDoOutput(true);
    		httpURLConnection.setReadTimeout(30 * 1000);
    		httpURLConnection.setConnectTimeout(30 * 1000);
    		httpURLConnection.addRequestProperty("Accept-Encoding", "gzip");
    		httpURLConnection.addRequestProperty("User-Agent", USER_AGENT);
    		httpURLConnection.addRequestProperty("version_name", "2.1.154");
    		httpURLConnection.addRequestProperty("version_code", String.valueOf(2010154));
    		httpURLConnection.addRequestProperty("uid", SDKEngine.getInstance().getMemberId());
    		httpURLConnection.addRequestProperty("ua", getDeviceInfo());
    		httpURLConnection.addRequestProperty("oauth_token", getOAuthToken());
    		String did = getDeviceId();
    		if(!TextUtil.isEmpty(did)){
    			httpURLConnection.addRequestProperty("did", did);
    		}

    		try {
    			LogUtil.e(TAG, "execute OutputStream");
                OutputStream output = httpURLConnection.getOutputStream();
                output.write(buildQueryString(params).getBytes());
                output.flush();
                output.close();
                sendSuccess = true;
            } catch (SSLHandshakeException she) {
                // On a failed TLS handshake the connection is closed before the exception is
                // rethrown, so the caller gets no half-open connection.
                LogUtil.e(TAG, "execute  " + she.getMessage());
                httpURLConnection.disconnect();
                throw she;
            }
        } while (!sendSuccess);

        return httpURLConnection;
	}

	/**
	 * The cast means the URL must use https; any other scheme's connection fails here with a
	 * ClassCastException.
	 */
	public static HttpURLConnection openSslConnection(String urlStr)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
	    LogUtil.e(TAG, "execute setSSLSocketFactory");

        URL url = new URL(urlStr);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        TrustAllHostnameVerifier hostnameVerifier = new TrustAllHostnameVerifier();
        conn.setHostnameVerifier(hostnameVerifier);
        return conn;
    }

    /**
     * Keys are appended raw and values are URL-encoded, in the map's iteration order; a null value
     * becomes empty. For example {a="x y", b=null} gives "a=x+y&b=". A null or empty map gives "".
     */
    public static String buildQueryString(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder urlParam = new StringBuilder();
            Set<String> keys = params.keySet();
            String value;
            for (String key : keys) {
                value = params.get(key);
                if(value == null)
                	value = "";
                try {
					value = URLEncoder.encode(value, Config.ENCODING);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                urlParam.append("&").append(key).append("=").append(value);
            }
            // Drops the "&" that was added before the first pair.
            return urlParam.substring(1);
        } else {
            return "";
        }
    }
}
