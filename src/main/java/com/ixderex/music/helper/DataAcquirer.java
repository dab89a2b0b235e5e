/*
 * Fetches a server response into a model object supplied by the caller, serving it from DataCache
 * while a valid copy exists and otherwise requesting, parsing and caching it. acquire hashes the
 * URL plus query string into a cache key, tries the cache, and falls back to aquireFromNet when
 * the entry is expired, absent or of another class. aquireFromNet checks connectivity, the
 * Wi-Fi-only setting and OAuth before the request, and afterwards fires an invalid-token callback
 * on the SDK interface when the parsed error code is -905. The default lifetime is a static field
 * shared by every instance.
 */
package com.ixderex.music.helper;

import android.content.Context;

import com.ixderex.cache.CacheableData;
import com.ixderex.cache.DataCache;
import com.ixderex.cache.DataExpiredException;
import com.ixderex.cache.DataNotCachedException;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.music.oauth.OAuthManager;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.util.Map;

/**
 * data acquirer 
 * 
 *
 */
public class DataAcquirer<T extends BaseObject> {
	private final static String TAG = "DataAcquirer";
	/**
	 * 1 * 30 * 60 * 1000 = 1,800,000 ms. setCacheTime changes it for every acquirer, including the
	 * default used by the four-argument acquire.
	 */
	private static long  VALID_TIME = 1 * 30 * 60 * 1000;		// default, 30min
	
	private String createCacheKey(String url, Map<String, String> params) {
		// url
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		
		// params
		sb.append(HttpClientHelper.buildQueryString(params));
		
		return MD5Util.encode(sb.toString());
	}
	
	/**
	 * A false flag yields 0, which makes acquire skip the cache entirely.
	 */
	public static long getCacheTime(boolean isAvailable){
		return isAvailable ? VALID_TIME : 0;
	}
	
	public static void setCacheTime(long cacheTime){
		VALID_TIME = cacheTime;
	}
	
	// load from network
	private T aquireFromNet(Context context, String url, int tokenType, Map<String, String> params, T data, long validTime, String cacheKey) {
		LogUtil.d("load from net key : " + url + HttpClientHelper.buildQueryString(params));
		
		if (data != null) {
			// check network connection status 
			if (!NetworkUtil.isNetworkConnected(context)) {
				LogUtil.d("isNetworkConnected false");
				data.setErrorCode(-900);
				data.setErrorDescription("local network error");
				return data;
			} else if (SDKEngine.getInstance().isOnlyWifiConnect(context) && !NetworkUtil.isWifi(context)){
				LogUtil.d("isOnlyWifiConnect true");
				data.setErrorCode(-900);
				data.setErrorDescription("local network error");
				return data;
			} else if (!OAuthManager.getInstance(context).validateOAuth(context)) {
				LogUtil.d("validateOAuth error");
				data.setErrorCode(-909);
				data.setErrorDescription("server oauth error");
				return data;
			}
			
			data.resetState();
			
			// load data from net
			String result = HttpClientHelper.requestContent(context, url, params, data);
			LogUtil.i("load from net result : " + data.getErrorCode() + ", " +result);
			
			// parse data
			data.parse(result);
			
			// check data, cache it or not
			if (data.isAvailable()) {
				DataCache.getInstance(context).putData(cacheKey, data, validTime);
			}
			
			// tokenType 1 and 2 select which invalid-token callback fires; any other value fires
			// none.
			if(data.getErrorCode() == -905){
				if(tokenType == 1){
					LogUtil.d(TAG, "the ordinary  token is invalid");
					SDKEngine.getInstance().getInterface().onOrdinaryInvalid();
				}else if(tokenType == 2){
					LogUtil.d(TAG, "the account  token is invalid");
					SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
				}
			}
		}
		
		return data;
	}

	public T acquire(Context context, String url, Map<String, String> params, T data) {
		return acquire(context, url, params, data, VALID_TIME, 1);
	}
	
	public T acquire(Context context, String url, Map<String, String> params, T data, long validTime) {
		return acquire(context, url, params, data, validTime, 1);
	}
	
	public T acquire(Context context, String url, Map<String, String> params, T data, long validTime,int tokenType) {
		// A null model or an empty URL is returned unchanged, with no cache lookup and no request.
		if (data == null || TextUtil.isEmpty(url)) {
			return data;
		}
		
		// A lifetime of zero or below means always fetch, and no key is built.
		if (validTime <= 0) {
			return aquireFromNet(context, url, tokenType ,params, data, validTime, null);
		} else {
			String cacheKey = createCacheKey(url, params);
			
			try {
				CacheableData cachableData = DataCache.getInstance(context).getData(cacheKey, data);
				T bo = null;
				// The cached object is returned only if its runtime class equals that of data
				// exactly; an instance of any other class triggers a refetch.
				if(cachableData.getClass() == data.getClass()){
					bo = (T)cachableData;
					return bo;
				}else{
					return aquireFromNet(context, url, tokenType, params, data, validTime, cacheKey);
				}
			} catch (DataExpiredException e) {
				// the data is expired
				return aquireFromNet(context, url, tokenType, params, data, validTime, cacheKey);
			} catch (DataNotCachedException e) {
				// data not cached
				return aquireFromNet(context, url, tokenType,params, data, validTime, cacheKey);
			}
		}
	}
	
	// for data cache
	public void clear(Context context, String url, Map<String, String> params) {
		// Derives the key the same way as acquire, so this removes the entry that acquire would
		// read for the same url and params.
		String cacheKey = createCacheKey(url, params);
		DataCache.getInstance(context).removeData(cacheKey);
	}
}
