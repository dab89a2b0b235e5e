/*
 * Fetches ad entries from a remote CGI endpoint. requestAd puts device and app ids into
 * RequestParams, turns them into a form-encoded body through RequestSender, posts it, reads the
 * reply (unzipping it when it is gzip) and wraps it in an AdResponse with a result code and
 * message. The async entry runs requestAd in a Job on MinPriorityThreadPool and reports from
 * onPostRun; the sync entry reports on the calling thread. setTest switches the endpoint for all
 * later requests.
 */
package com.ixderex.tmead;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;

import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.tmead.request.DeviceInfo;
import com.ixderex.tmead.request.EncodeUtil;
import com.ixderex.tmead.request.RequestParams;
import com.ixderex.tmead.request.RequestSender;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告运营位接口
 * 
 * 
 */
public class ADData {
	/**
	 * Static and changed by setTest; each request reads it when it opens its connection.
	 */
	private static String baseUrl = "http://c.adapi.example/vipmusic/fcgi-bin/fcg_ad_outer_sdk.fcg";

	/**
	 * A null body skips output entirely, including the Content-Type header; requestAd always
	 * passes an array, empty when the body string is null.
	 */
	private static final void writeBody(HttpURLConnection conn, byte[] body) throws IOException {
		if (body != null) {
			conn.setDoOutput(true);
			// Set headers
			conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			// Set body
			DataOutputStream writer = null;
			writer = new DataOutputStream(conn.getOutputStream());
			writer.write(body);
			writer.close();
		}
	}
	
	/**
	 * Sets a 30 s connect timeout and a 30 s read timeout, with caching off; nothing is sent until
	 * writeBody or getResponseCode.
	 */
	private static final HttpURLConnection openPostConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setReadTimeout(30 * 1000);
		conn.setConnectTimeout(30 * 1000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		return conn;
	}
	
	/**
	 * If gunzip returns null, the raw bytes are returned unchanged.
	 */
	private static final byte[] readResponseBytes(ByteArrayOutputStream os) {
		byte[] response = os.toByteArray();
		if(EncodeUtil.isGzip(response)) {
			byte[] gzipStream = EncodeUtil.gunzip(response);
			if(gzipStream != null) return gzipStream;
		}
		return os.toByteArray();
	}
	
	private static AdResponse requestAd(Context context, String adType){
	    
		RequestParams params = new RequestParams();
		params.setId(205361871);
		params.putString("udid", DeviceInfo.getUdid(context), false);
		params.putString("androidid", DeviceInfo.getAndroidId(context), false);
		params.putInt("idtype", 1);
		params.putString("imei", DeviceInfo.getImei(context), false);
		params.putString("phonetype", DeviceInfo.getPhoneType(), false);
		params.putString("hwmachine", DeviceInfo.getPhoneType(), false);
		params.putString("app_ver", String.valueOf(DeviceInfo.getAppVersion(context)), false);
		params.putString("os_ver", Build.VERSION.RELEASE, false);
		params.putString("appname", DeviceInfo.getAppName(context), false);
		params.putString("brands", DeviceInfo.getBrand(context), false);
		params.putString("mid", "", false); // 不加入用户id标识
		params.putString("musicadtype", adType, false);
		params.putString("IP", NetworkUtil.getIPAddress(), false);
		
		AdResponse response = new AdResponse();
		
		HttpURLConnection connection = null;
		InputStream responseStream = null;
		ByteArrayOutputStream buffer = null;
		
		try {
		    
			connection = openPostConnection(baseUrl);
			byte[] body = null;
			LogUtil.d("LogUtil", baseUrl);
			// A null body string is sent as an empty POST body.
			String s = RequestSender.buildRequestBody(context, params.build());
			LogUtil.d("LogUtil", s);
			
            if(null == s) {
                body = new byte[0];
            } else {
                body = s.getBytes();
            }
			
            writeBody(connection, body);

			int responseCode = connection.getResponseCode();
			// Any other status leaves responseBody null, which the check below turns into code 4.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				responseStream = connection.getInputStream();
				buffer = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = responseStream.read(buf)) != -1) {
					buffer.write(buf, 0, len);
				}
				buffer.flush();
				byte[] respBytes = readResponseBytes(buffer);
				response.responseBody = new String(respBytes, "UTF-8");
			}
			// Code 4 covers both a non-200 status and an empty 200 body; an IOException instead
			// gives code 3 with a null body.
			if(TextUtil.isEmpty(response.responseBody)) {
                response.resultCode = 4;
				response.resultMessage = "返回数据为空";
            }
		} catch (IOException e) {
		    
			e.printStackTrace();
			
            response.resultCode = 3;
			response.resultMessage = "网络访问时数据异常";
            response.responseBody = null;
            
		} finally {
		    
            // Runs on success and failure alike; errors while closing the streams are ignored.
            if(connection != null) connection.disconnect();
			
            try {
			    
				if(responseStream != null) 
				    responseStream.close();
				if(buffer != null)
					buffer.close();
			} catch (IOException e) {
				
			}
		}				
		// Logs the outcome at error level on every call, not only on failure.
		LogUtil.e("LogUtil", "code:" + response.resultCode + ", msg:" + response.resultMessage + ", " + response.responseBody);
        return response;
	}
	
	@Keep
    public static void requestAdDataAsync(final Context context,final String adType, final CgiRequestListener listener) {
	    
        // run makes the network call away from the caller; onPostRun reads the response field that
        // run stored.
        Job adTask = new Job() {
            
            AdResponse response;
            
            @Override
            protected void run() {				
                response = requestAd(context, adType);
            }

            @Override
            public void onPostRun() {            
                // The arguments are evaluated left to right, so the listener gets the code and
                // message from requestAd before parseAds replaces them with the server's values.
                if(listener != null)
                	listener.onResult(response.resultCode, response.resultMessage, response.parseAds());
            }
        };
        
        // Returns at once; the request runs even when listener is null.
        MinPriorityThreadPool.submit(adTask);
    }
	
	@Keep
    public static void requestAdDataSync(Context context,String adType, CgiRequestListener listener) {
	    
        AdResponse response = requestAd(context,adType);
        
		// As in the async path, the code and message are read before parseAds runs, so the
		// server's code and msg do not reach the listener.
		if(listener != null)
			listener.onResult(response.resultCode, response.resultMessage, response.parseAds());
    }
	
	@Keep
    public static void setTest(boolean isTest) {
        if (isTest) {
            baseUrl = "http://ct.adapi.example/vipmusic/fcgi-bin/fcg_ad_outer_sdk.fcg";
        } else {
            baseUrl = "http://c.adapi.example/vipmusic/fcgi-bin/fcg_ad_outer_sdk.fcg";
        }
    }
	
	/**
	 * Starts with code 0, the normal-result message and a null body; requestAd changes the code
	 * and message only on failure.
	 */
	private static class AdResponse {
		int resultCode = 0;
		
		String resultMessage = "正常返回数据";
		
		String responseBody = null;
		
		/**
		 * Returns null when the body is empty, is not valid JSON, or has no ad_list entries, so
		 * callers never get an empty list. It also overwrites resultCode and resultMessage with
		 * the JSON "code" and "msg", using 0 and "" when they are absent.
		 */
		public List<ADInfo> parseAds() {
			
			if(!TextUtil.isEmpty(responseBody)) {
				try {
					List<ADInfo> list = new ArrayList<ADInfo>();
					JSONObject json = new JSONObject(responseBody);
					if(json != null)
					{
						resultCode = json.optInt("code");
						resultMessage = json.optString("msg");
                        JSONObject data = json.optJSONObject("data");
                        if (null != data) {
                            JSONArray jsonArray = data.optJSONArray("ad_list");
                            if (null != jsonArray) {
                                final int length = jsonArray.length();
                                for (int i = 0; i < length; ++i) {
                                    // Each array element is turned back into text and parsed again
                                    // by ADInfo.
                                    final String jsonString = jsonArray.opt(i).toString();
                                    list.add(new ADInfo(jsonString));
                                }
                            }
                        }

					}
					if(!list.isEmpty()) return list;
				} catch(JSONException e) {
					
				}
			}

            return null;
			
		}	
	}
	
	@Keep
	public interface CgiRequestListener {
		void onResult(int responseCode, String message, List<ADInfo> aDInfos);
	}
	
}
