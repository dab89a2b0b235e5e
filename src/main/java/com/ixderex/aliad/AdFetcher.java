/*
 * Builds an ad-creative request URL from playback keywords and the device id, fetches it over
 * HTTP, parses the JSONP reply into CacheEntry objects, and downloads creative files to disk. The
 * expected order is buildCreativeUrl, then fetchUrl on its result, then parseCreatives on the
 * returned body with the same slot id. downloadFile stands alone and takes one asset URL at a
 * time. Instances hold no state; only the static header strings built from Build are shared.
 * Network and parse failures are logged and surface as null or false, never as thrown checked
 * exceptions.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.os.Build;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.net.security.Base64DesCipher;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFetcher {
	private static final String TAG = AdData.class.getSimpleName();

	/**
	 * Device model and OS release joined by a space, for example "Pixel 7" and "13" give "Pixel 7
	 * 13"; sent as the User-Agent header by fetchUrl.
	 */
	private static final String USER_AGENT = new StringBuilder(Build.MODEL)
			.append(" ").append(Build.VERSION.RELEASE).toString();

	/**
	 * Brand plus model, sent in the custom "ua" header alongside USER_AGENT.
	 */
	private static final String DEVICE_INFO = new StringBuilder(Build.BRAND)
			.append(" ").append(Build.MODEL).toString();

	public static final String API_HOST = "http://oa-mssp.data.aliyun.com/fetch_creative";

	/**
	 * Returns null when there is no network; fetchUrl also returns null for an empty URL, so the
	 * null passes safely down the chain. divXiangId becomes adslot_id, and the other arguments
	 * become one comma-separated key_words value.
	 */
	protected String buildCreativeUrl(Context context, int divXiangId,
			String yinpinMulu, int yinpinId, int floatTimePosition,
			String lablesId, String personLabels, String[] otherKeyWords) throws UnsupportedEncodingException {

		if (!NetworkUtil.isNetworkConnected(context)) {
			return null;
		}
		StringBuilder keywordStringBuider = new StringBuilder();
		if(!TextUtil.isEmpty(yinpinMulu))
			keywordStringBuider.append(",").append(yinpinMulu);
		if(yinpinId > 0)
			keywordStringBuider.append(",").append(yinpinId);
		// floatTimePosition is always appended, so the builder is never empty and deleteCharAt(0)
		// below always strips a leading comma; for example "rock", id 0, position 15 and no labels
		// give ",rock,15" and then "rock,15".
		keywordStringBuider.append(",").append(floatTimePosition);
		if(!TextUtil.isEmpty(lablesId))
			keywordStringBuider.append(",").append(lablesId);
		if(!TextUtil.isEmpty(personLabels))
			keywordStringBuider.append(",").append(personLabels);
		// Entries are appended as they are, so a null element becomes the text "null".
		if(otherKeyWords!=null){
			for (String keyWord : otherKeyWords) {
				keywordStringBuider.append(",").append(keyWord);
			}
		}

		keywordStringBuider.deleteCharAt(0);

		// bidrequest 传输的参数的原文, 需要进行 UrlEncode 编码
		String rawBidrequest = "{\"imp\":[{\"banner\":{\"w\":300,\"h\":250,\"pos\":1}}],\"ext\":{\"adslot_id\":{$adid},\"ssp_id\":{$sspid},\"key_words\":\"{$keywords}\",\"frequency_control_id\":\"{$controlid}\"}}";

		// {$adid}, {$sspid} 以及{$keywords} 三个值需要根据各自请求的参数修改
		rawBidrequest = rawBidrequest.replace("{$adid}",
				String.valueOf(divXiangId));
		// 替换为在阿里API管理的id
		rawBidrequest = rawBidrequest.replace("{$sspid}", "000000000");
		// The device IMEI fills frequency_control_id.
		rawBidrequest = rawBidrequest.replace("{$controlid}",DeviceId.getIMEI(context));
		rawBidrequest = rawBidrequest.replace("{$keywords}",keywordStringBuider.toString());

		LogUtil.i(rawBidrequest);

		// 对原始bidrequest编码
		String encodedBidrequest = URLEncoder.encode(rawBidrequest, "UTF-8");
		// 拼上其它参数,形成请求的url
		// 挂上回调__jsonp__1,这样返回就是json格式
		String template = API_HOST + "?bidrequest=$bidrequest_value&cb=__jsonp__1";
		// The whole JSON text is URL-encoded once as UTF-8 before it is spliced in; cb=__jsonp__1
		// makes the reply arrive wrapped as __jsonp__1(...), which parseCreatives strips.
		String fetchUrl = template.replace("$bidrequest_value", encodedBidrequest);
		return fetchUrl;
	}

	/**
	 * Returns the response body with line breaks removed, since readLine drops terminators and
	 * lines are concatenated. Returns null for an empty URL, a status other than 200 or 302, or an
	 * IOException. On 302 it disconnects first and then calls itself with the Location header.
	 */
	protected String fetchUrl(Context context, String fetchUrl) {
		String result = null;

		 if(!TextUtil.isEmpty(fetchUrl)){
			 LogUtil.i(fetchUrl);
			 HttpURLConnection conn = null;
			 String location = null;

			 // Stays empty if encryption throws, and the did header is then skipped.
			 String encppttext="";
			 try {
			     encppttext = Base64DesCipher.getInstance().encrypt(DeviceId.getIMEI(context));
			 } catch (Exception e1) {
			     // the did header is optional
			 }
			
			 try {
			 // This is a static, process-wide setting that affects every HttpURLConnection, not
			 // only this one.
			 HttpURLConnection.setFollowRedirects(true);
			 URL url = new URL(fetchUrl);
			 conn = (HttpURLConnection) url.openConnection();
			 // Connecting and each read are limited to 3 seconds; a timeout is an IOException and
			 // gives null.
			 conn.setReadTimeout(3000);
			 conn.setConnectTimeout(3000);
			 conn.addRequestProperty("User-Agent", USER_AGENT);
			 conn.addRequestProperty("ua", DEVICE_INFO);
			 if(!TextUtil.isEmpty(encppttext))
				 conn.addRequestProperty("did", encppttext);
			
			 conn.connect();
			 int responseCode = conn.getResponseCode();
			
			 LogUtil.e(TAG, "ResponseCode = " + responseCode);

			 if (responseCode == HttpURLConnection.HTTP_OK) {
			 // Decodes with the platform default charset.
			 BufferedReader reader = new BufferedReader(
			 new InputStreamReader(conn.getInputStream()));
			 StringBuilder sb = new StringBuilder();
			 String line = null;
			 while ((line = reader.readLine()) != null) {
			 sb.append(line);
			 }
			 LogUtil.d(TAG, sb.toString());
			 result = sb.toString();
			 } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
			 location = conn.getHeaderField("Location");
			 }
			
			 } catch (IOException e) {
			 LogUtil.e(TAG, e.getMessage());
			 } finally {
			 if (conn != null) {
			 conn.disconnect();
			 }
			 }

			 // follow the redirect after the connection has been closed
			 if(!TextUtil.isEmpty(location))
				 result = fetchUrl(context,location);
		 }
		

		return result;
	}

	/**
	 * <pre>
	 * Json格式:
	 * {"direct_creatives_info":
	 *     [
	 *         {"user_define_content":{"animationUrl":"","imageUrl":"", "time": 0}, 
	 *          "ad_type":"2","creative_id":"700116473","auction_id":"bf99bc32-c111", 
	 *          "width":"300","height":"250","click_url":"","imp_url":""}
	 *     ],
	 * "media_ad_id":"000000000","return_code":"0"}
	 * </pre>
	 * 
	 * @param aid
	 * @param strJson
	 * @return the parsed entries, or null
	 */
	protected List<CacheEntry> parseCreatives(int aid, String strJson) {
		if (TextUtil.isEmpty(strJson)) {
			return null;
		}

		List<CacheEntry> temp = null;

		// Expects the body to be "__jsonp__1(" + JSON + ")" and cuts by position: the 11-character
		// prefix and the final character are dropped. A body shorter than 12 characters makes
		// substring throw StringIndexOutOfBoundsException, which the JSONException handler does
		// not catch.
		final String prefix = "__jsonp__1(";
		strJson = strJson.substring(prefix.length(), strJson.length() - 1);
		try {
			LogUtil.e(strJson);
			JSONObject object = new JSONObject(strJson);
			// A missing return_code reads as 0 and is treated as success.
			int errCode = object.optInt("return_code");
			if (errCode == 0) {
				JSONArray array = object.optJSONArray("direct_creatives_info");
				if (array != null && array.length() > 0) {

					String animationUrl = null;
					String imgUrl = null;
					int playTime = 0;

					temp = new ArrayList<CacheEntry>();
					// Only the first creative is read, so the list holds at most one entry. It
					// stays null when return_code is non-zero or the array is empty. If
					// user_define_content is not valid JSON, an empty list is returned instead.
					JSONObject obj = array.optJSONObject(0);
					// optString gives the nested object's JSON text, which is then parsed again.
					String usObj = obj.optString("user_define_content");
					if (!TextUtil.isEmpty(usObj)) {
						JSONObject usObject = new JSONObject(usObj);
						if (usObject.has("animationUrl")) {
							animationUrl = usObject.optString("animationUrl")
									.trim();
							// The play time is read only when animationUrl is present; otherwise
							// it stays 0.
							playTime = usObject.optInt("time");
						}
						if (usObject.has("imageUrl")) {
							imgUrl = usObject.optString("imageUrl").trim();
						}
					}

					String landingPageUrl = obj.optString("click_url").trim();
					// imp_url fills both the bannerUrl and the event arguments of CacheEntry.
					String bannerUrl = obj.optString("imp_url").trim();
					String event = obj.optString("imp_url").trim();
					CacheEntry impressionAd = new CacheEntry(aid, null, imgUrl,
							null, animationUrl, landingPageUrl, null,
							bannerUrl, event, null, null, 0, 0, 0, 0, 0, 0);
					temp.add(impressionAd);

					// optInt also parses numeric strings, so "700116473" from the sample gives
					// 700116473; a non-numeric id gives 0.
					int cid = obj.optInt("creative_id");
					impressionAd.setCid(cid);

					// Third-party impression monitors are added to the entry; the click monitors
					// below go through addThirdClk.
					JSONArray thirdArray = obj
							.optJSONArray("thirdparty_pv_monitor_urls");
					if (thirdArray != null) {
						int len = thirdArray.length();
						for (int i = 0; i < len; i++) {
							impressionAd.addThirdImp(thirdArray.optString(i));
						}
					}

					thirdArray = obj.optJSONArray("thirdparty_ck_monitor_urls");
					if (thirdArray != null) {
						int len = thirdArray.length();
						for (int i = 0; i < len; i++) {
							impressionAd.addThirdClk(thirdArray.optString(i));
						}
					}
					impressionAd.setPlayTime(playTime);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	
	/**
	 * Returns true only when a fresh copy has been written. Returns false for an empty URL, a
	 * non-200 status, an IOException, or an existing file whose length equals Content-Length,
	 * which counts as already downloaded.
	 */
	public boolean downloadFile(String downloadUrl, String savePath) {
		if(TextUtil.isEmpty(downloadUrl))
			return false;
		File saveFile = new File(savePath);
		File parentFolder = saveFile.getParentFile();
		if(!parentFolder.exists())
			parentFolder.mkdirs();
		
		LogUtil.i(TAG,"AD downloadUrl："+downloadUrl);
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(3000);

			conn.connect();

			int responseCode = conn.getResponseCode();
			LogUtil.i(TAG,"ResponseCode = " + responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Is -1 when the server sends no length; that never matches a file length, so an
				// existing file is deleted and fetched again.
				long fileLen = conn.getContentLength();
				LogUtil.i(TAG,"Ad download start fileLen:" + fileLen);
				
				if (saveFile.exists()) {
					if (fileLen == saveFile.length()) {
						return false;
					} else {
						saveFile.delete();
					}
				}

				inStream = conn.getInputStream();
				outStream = new FileOutputStream(savePath);
				// Copies in 10 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[10240];
				int read = 0;
				while ((read = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, read);
				}
				outStream.flush();
				LogUtil.i(TAG,"Ad download success");
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			LogUtil.i(TAG,"Ad download error");
			LogUtil.e(TAG, e.getMessage());
			return false;
		} finally {
			// Closes the input, then the output, then the connection; an IOException on close is
			// ignored.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException ex) {
				// ignore failures while releasing resources
			}
		}
	}

}
