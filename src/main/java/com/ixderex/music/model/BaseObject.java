/*
 * Base for every model object parsed from a JSON server reply: it holds the error code and
 * description, the raw JSON text for caching, and shared parsing helpers. The public parse(String)
 * checks and parses the text, keeps a weak reference to it, copies "error_code" and "error_msg",
 * calls HttpClientHelper.mapErrorCode, and then hands the JSONObject to the subclass's
 * parse(JSONObject). Subclasses usually begin by calling parserResponseHeader or
 * parserSNSResponseHeader, which may overwrite the error code. isCacheable and buildCacheData
 * depend on the code being OK and on the weakly held JSON still being reachable.
 */
package com.ixderex.music.model;

import com.ixderex.cache.CacheableData;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseObject implements CacheableData, Serializable,
		Cloneable {
	/**
	 * Initial error code, meaning nothing has been parsed yet; resetState restores it.
	 */
	public static final int NO_DATA = -800;

	/************** 错误码增加为负数 ********************/
	/************** 网络错误，负数 *************************/
	public static final int ERROR_NETWORK_UNAVAILABLE = -900;// 网络不可用
	public static final int ERROR_NETWORK_TIMEOUT = -901;// 网络超时
	public static final int ERROR_INVALID_DATA_FORMAT = -902;// 返回数据格式错误
	public static final int ERROR_INVALID_SERVER_STATE = -903;// 服务器无法提供服务
	public static final int ERROR_INVALID_PARAMETER = -904;// 请求参数错误
	public static final int ERROR_AUTHORIZATION_FAIL = -905;// 鉴权失败
	public static final int ERROR_UNKNOWN_SERVER_ERROR = -906;// 服务器端未定义错误
	public static final int ERROR_HTTP_REQUEST_ERROR = -907;// 服务器访问错误
	public static final int ERROR_UNKNOWN_ERROR = -908;// 客户端未定义错误
	public static final int ERROR_OAUTH_ERROR = -909;//授权错误
	
	public static final String ERROR_TAG = "error_code";
	public static final String ERROR_DESP = "error_msg";

	/************** SNS服务错误类型 **************************/
	public static final int ERROR_STATUS_NULL = -9081;// 获取返回结果为空
	public static final int ERROR_SNS_UNKNOWN_ERROR = -9083;// 未知错误

	/************** 缓存错误 ********************/
	public static final int ERROR_CACHE_TIMEOUT = 30000;// 缓存过期
	public static final int ERROR_CACHE_UNCACHED = 30001;// 未找到

	public static final int ERROR_OAUTH_ERROR_THRESHOLD = 1000;
	
	/************ 服务器端返回 *************************/
	// Access Token无效
	public static final int ERROR_ACCESS_TOKEN_INVALIDE = 1202;
	public static final int ERROR_JSON = 1901;
	public static final int ERROR_NO_DATA = 1002;
	public static final int ERROR_RESULT_NOT_FOUND_N = 1001;
	public final static int ERROR_NO_TOKEN = 100; // 缺少access_token参数
	public final static int ERROR_INVALID_TOKEN = 110; // access_token不合法(过期，token不存在，格式不对)
	public final static int ERROR_SESSION_KEY_NOT_VALID = 102; // 用户未登录(session
																// key不合法)
	public static final int ERROR_RESULT_NOT_FOUND = 101; // 未授权(无权限操作)
	public final static int ERROR_API_KEY_UNUSEFUL = 103; // 无效应用(api key不合法，校验失败)
	public final static int ERROR_INCORRECT_SIGN = 104; // 签名错误(sig不合法，校验失败)
	public static final int ERROR_SESSION_KEY_INVALIDE = 112;// session key不等于登陆的session
																// key

	public static final int ERROR_FAV_FAILED = 22001;// 收藏失败，请您稍后再试
	public static final int ERROR_FAV_FREQUENTLY = 22011;// 亲，收藏操作太过频繁，请稍后再试
	public static final int ERROR_FAV_REPEAT = 22322;// 已收藏，请勿重复收藏
	public static final int INVALIDE_FACTORY_FOR_LOSSLESS = 22009; //The target terminal is not loseless capable. 
	public static final int ERROR_PARAM = 22005;// 参数错误

	public static final int ERROR_NON_PAYMENT_ACCOUNT = 22465;
	public static final int ERROR_INSUFFICIENT_PERMISSIONS = 22466;
	public static final int ERROR_MUSIC_PESSMISSION_DENY = 22467;
	public static final int ERROR_SONG_NO_LOSSLESS = 23300; // Lossless music
															// not found!

	/**
	 * 标记下载请求已经成功
	 */
	public static final int SERVER_SUCCESS = 22000;
	public static final int ERROR_FAV_USER_LIMIT = 22331; 

	public static final int ERROR_NOT_LOGIN = -1000;// 未登录
	
	protected static final String IMAGE_PATTERN = "image-pattern";

	public static final int ERROR_CERTIFICATE_NOT_YET_VALID = 40001;
	public static final int ERROR_CERTIFICATE_EXPIRED = 40002;
	/**
	 * isAvailable, and so isCacheable, are true only when mErrorCode equals this value.
	 */
	public static final int OK = 50000;

	public static final int ERROR_AFP_DATA_INVALID = 22900;
	public static final int ERROR_AFP_SYS_BUSY = 22901;
	public static final int ERROR_AFP_SERVICE_CLOSED = 22902;
	public static final int ERROR_AFP_MATCH_FAIL = 22903;
	public static final int ERROR_AFP_PSVR_NORESULT = 22904;
	public static final int ERROR_AFP_OTHER_ERR = 22905;

	/**
	 * Starts at NO_DATA and is changed by parse(String), the header helpers and setErrorCode.
	 */
	protected int mErrorCode = NO_DATA;
	protected String mErrorDescription;

	/**
	 * Weak and transient: the raw JSON is not serialized, and once no other reference holds the
	 * string the garbage collector may clear it, after which getJSON returns null.
	 */
	private transient WeakReference<String> mJsonReference;

	/**
	 * Object.clone makes a shallow copy, so lists and other referenced objects in subclasses are
	 * shared with the clone; implementing Cloneable keeps the exception branch from being reached.
	 */
	@Override
	public BaseObject clone() {
		BaseObject result = null;
		try {
			result = (BaseObject) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 估算对象占用的内存字节数
	 */
	public abstract long calculateMemSize();

	@Override
	public String buildCacheData() {
		// Returns null when the weak reference has been cleared; isCacheable checks for that
		// first.
		return getJSON();
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDescription() {
		return mErrorDescription;
	}

	/**
	 * 提供根据key值获取图片链接的方法
	 * 
	 * @param jsonobj
	 * @param key
	 * @return
	 */
	protected String getImagePath(JSONObject jsonobj, String key) {
		// Returns null when the object, the key or the "imagePathMap" array is missing; when the
		// array exists but no entry's "key" matches, null is still passed to
		// ImageUtil.createImageUrl and its result is returned.
		String url = null;
		if (jsonobj != null && key != null) {
			JSONArray array = jsonobj.optJSONArray("imagePathMap");
			if (array != null) {
				for (int i = 0, len = array.length(); i < len; i++) {
					JSONObject item = array.optJSONObject(i);
					String type = item.optString("key");
					// The first matching entry wins; later duplicates are ignored.
					if (key.equals(type)) {
						url = item.optString("value");
						break;
					}
				}
				url = ImageUtil.createImageUrl(url);
			}
		}
		return url;
	}

	/**
	 * 提供对象创建时的JSON数据
	 * 
	 * @return 创建时的JSON字符串
	 */
	public String getJSON() {
		return mJsonReference == null ? null : mJsonReference.get();
	}

	public boolean isAvailable() {
		return mErrorCode == BaseObject.OK;
	}

	@Override
	public boolean isCacheable() {
		// Both conditions are needed: an error reply is not cached, and a cleared weak reference
		// leaves nothing to store.
		return isAvailable() && !TextUtil.isEmpty(getJSON());
	}

	public final void parse(String json) {
		// Empty text and invalid JSON both set ERROR_INVALID_DATA_FORMAT and skip subclass
		// parsing, leaving fields from any earlier parse in place.
		if (TextUtil.isEmpty(json)) {
			setErrorCode(ERROR_INVALID_DATA_FORMAT);
			return;
		}

		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			setErrorCode(ERROR_INVALID_DATA_FORMAT);
			return;
		}

		// The reference is kept only for text that parsed as JSON.
		mJsonReference = new WeakReference<String>(json);
		if (jsonObj.has(ERROR_TAG)) {
			setErrorCode(jsonObj.optInt(ERROR_TAG));
		}
		if (jsonObj.has(ERROR_DESP)) {
			setErrorDescription(jsonObj.optString(ERROR_DESP));
		}
		// Runs after error_code and error_msg are copied, so it sees the reply's own code, and
		// before subclass parsing, whose header checks may replace that code.
		HttpClientHelper.mapErrorCode(this);

		// 解析JSON
		if (jsonObj != null) {
			parse(jsonObj);
		}

	}

	protected abstract void parse(JSONObject jsonobj);

	@Override
	public BaseObject parseCacheData(String cache) {
		parse(cache);
		return this;
	}
	
	/**
	 * Returns true when the "responseHeader" status signals an error, after setting the code and a
	 * description from "errorinfo"; returns false for status 0 or 1, and also when the header is
	 * absent, because getJSONObject then throws and the exception is swallowed.
	 */
	protected boolean parserResponseHeader(JSONObject jsonObj) {
		try {
			JSONObject jsonSubObj = jsonObj.getJSONObject("responseHeader");
			String status = jsonSubObj.optString("status");
			if (TextUtil.isEmpty(status)) {
				setErrorCode(ERROR_STATUS_NULL);
				setErrorDescription(jsonSubObj.optString("errorinfo"));
				return true;
			} else if (ERROR_RESULT_NOT_FOUND == Integer.parseInt(status)) {
				setErrorCode(ERROR_RESULT_NOT_FOUND);
				setErrorDescription(jsonSubObj.optString("errorinfo"));
				return true;
			} else if (ERROR_NO_DATA == Integer.parseInt(status) || ERROR_RESULT_NOT_FOUND_N == Integer.parseInt(status)) {
				setErrorCode(NO_DATA);
				setErrorDescription(jsonSubObj.optString("errorinfo"));
				return true;
			} else if (0 != Integer.parseInt(status) && 1 != Integer.parseInt(status)) {
				StringBuilder errBuilder = new StringBuilder();
				setErrorCode(Integer.parseInt(errBuilder.append(ERROR_UNKNOWN_ERROR).append(status).toString()));
				setErrorDescription(jsonSubObj.optString("errorinfo"));
				return true;
			}
		} catch (JSONException e) {
			// do nothing
		}
		return false;
	}

	/**
	 * SNS服务错误处理
	 * {"error_code":20060, "error":"usere.not_user_email"}
	 * 
	 * @return if jsonObj has error_code value
	 */
	protected boolean parserSNSResponseHeader(JSONObject jsonObj) {
		boolean hasError = false;
		if (jsonObj.has(ERROR_TAG)) {
			hasError = true;
			setErrorCode(ERROR_SNS_UNKNOWN_ERROR);
			setErrorDescription(jsonObj.optString("error"));
		}
		return hasError;
	}

	/**
	 * Resets only the code; the description, the JSON reference and subclass fields keep their
	 * values.
	 */
	public void resetState() {
		mErrorCode = NO_DATA;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		mErrorDescription = errorDescription;
	}

	@Override
	public String toString() {
		return "BaseObject [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + "]\r\n";
	}

}
