/*
 * Reads device facts for reporting: static methods return the build brand, model, release name and
 * a cached SDK level from Build, while an instance wraps the TelephonyManager fetched once in the
 * constructor to give the device id, network type and phone type. The model, release and instance
 * getters put the NULL marker, or the fixed default id, in place of a missing value, so those
 * callers get a non-null string.
 */
package com.ixderex.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;

/**
 * 设备参数信息。
 * 
 */
@Keep
public class DeviceUtil {
	/**
	 * Fallback id that getDeviceId returns when the platform gives no id, an empty one, or the
	 * same placeholder that isEmulator tests for.
	 */
	private static final String DEVICEID = "123456789054321";
	/**
	 * Marker returned in place of null or empty values; it is public so callers can compare
	 * results against it.
	 */
	public static final String NULL = "NULL";
	/**
	 * Cache for getSdkVersionInt; any value of zero or below means the level has not been read
	 * yet.
	 */
	private static int SDK_VERSION_CODE = -1;
	Context mContext;

	TelephonyManager mTm;

	public DeviceUtil(Context mContext) {
		super();
		this.mContext = mContext;
		// Fetched once here and used by every instance method, so the context must be able to
		// supply the telephony service.
		mTm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取手机型号。
	 * 
	 * @return 正常返回如下格式的字符串：K-Touch W619
	 */
	public static String getPhoneVersion() {
		String ret = Build.MODEL;
		if (ret == null || ret.length() == 0) {
			ret = NULL;
		}
		return ret;
	}

	/**
	 * 获取Android系统版本名称。
	 * 
	 * @return 正常返回为1.6、2.0、2.1等格式的版本名称。
	 */
	public static String getSdkVersion() {
		String ret = Build.VERSION.RELEASE;
		if (ret == null || ret.length() == 0) {
			ret = NULL;
		}
		return ret;
	}

	/**
	 * 获取sdk版本。
	 * 
	 * @return 4，5，6，9等整型数值。
	 */
	public static int getSdkVersionInt() {
		// Parsed on the first call only; for example "9" is stored as 9, and later calls return it
		// without parsing again.
		if (SDK_VERSION_CODE <= 0) {
			SDK_VERSION_CODE = Integer.parseInt(Build.VERSION.SDK);
		}
		return SDK_VERSION_CODE;
	}

	/**
	 * 判断当前是否为模拟器。
	 * 
	 * @param context
	 *            应用上下文。
	 * @return 为模拟器时为true；否则返回false。
	 */
	public static boolean isEmulator(Context context) {
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// Only a missing id or the fifteen-zero placeholder counts as an emulator; any other id
		// returns false.
		return imei == null || imei.equals("000000000000000");
	}

	/**
	 * 获取IMEI码。
	 * 
	 * @return IMEI码，或者默认值123456789054321。
	 */
	public String getDeviceId() {
		String id = mTm.getDeviceId();
		// Uses the same placeholder test as isEmulator, so on an emulator this returns DEVICEID
		// rather than null.
		if (id == null || id.length() == 0 || "000000000000000".equals(id)) {
			id = DEVICEID;
		}
		return id;
	}

	/**
	 * 获取网络类型。
	 * 
	 * @return 当前网络类型，例如：GPRS、EDGE、UMTS。
	 */
	public String getNetworkType() {
		String ret = NULL;
		int type = mTm.getNetworkType();
		// Only three radio codes get a name; any other code, unknown included, falls to the
		// default and returns NULL.
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			ret = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			ret = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			ret = "EDGE";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * 获取手机类型。
	 * 
	 * @return 手机类型：GSM，否则返回：NULL。
	 */
	public String getPhoneType() {
		// Every non-GSM type, including CDMA and none, maps to NULL.
		String ret = mTm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? "GSM"
				: NULL;
		return ret;
	}
}
