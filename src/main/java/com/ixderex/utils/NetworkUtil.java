/*
 * Groups static helpers for network state and for light string parsing. The state queries look up
 * ConnectivityManager, WifiManager or TelephonyManager from a Context on each call and keep no
 * state; getIPAddress takes its context from SDKEngine instead of a parameter. getNetType and
 * isWap classify the active network by the suffix of its extra info, and getProxyUrl returns the
 * system default proxy host only when the network is not Wi-Fi. The other methods strip XML tags,
 * test URL prefixes, and parse numbers and dates with fallbacks.
 */
package com.ixderex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixderex.music.SDKEngine;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * 网络工具包。
 * 
 */
public class NetworkUtil {

	/**
	 * 代理IP
	 */
	public static final String PROXY_IP = "10.0.0.172";
	
	/**
	 * 默认代理端口
	 */
	public static final int DEFAULT_PROXY_PORT = 80;
	
	/**
	 * 表示当前网络类型为WAP
	 */
	public static final int TYPE_WAP = 1;

	/**
	 * 表示当前网络类型为NET
	 */
	public static final int TYPE_NET = 2;

	/**
	 * 表示当前网络类型为未知
	 */
	public static final int TYPE_UNKNOWN = 3;

	/**
	 * APN名称的WAP后缀
	 */
	public static final String WAP = "wap";

	/**
	 * APN名称的NET后缀
	 */
	public static final String NET = "net";

	/**
	 * http协议前缀
	 */
	public static final String HTTP = "http://";

	/**
	 * https协议前缀
	 */
	public static final String HTTPS = "https://";

	public static final int HTTP_OK_CODE = 202;
	
	/**
	 * 方法功能：过滤掉字符串中指定的&lt;tag&gt;与&lt;/tag&gt;标签.
	 */
	public static String filterXmlTags(String content, List<String> tagsList) {
		// Each tag is placed inside a regular expression, so regex characters in a tag change what
		// matches. Only the exact forms "<tag>" and "</tag>" are removed, so tags with attributes
		// stay. A null list returns the content unchanged.
		if (tagsList != null) {
			String regTagA = null;
			String regTagB = null;
			for (String tag : tagsList) {
				regTagA = "<" + tag + ">";
				regTagB = "</" + tag + ">";
				content = content.replaceAll(regTagA, "");
				content = content.replaceAll(regTagB, "");
			}
		}
		return content;
	}

	public static String getIPAddress() {
		// The context comes from SDKEngine, so the engine must be set up before this is called.
		Context context = SDKEngine.getInstance().getContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// On mobile, every interface is scanned and the first non-loopback IPv4 address is
			// returned; the interface order decides which one wins when there are several.
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr
									.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (SocketException ex) {
					ex.printStackTrace();
				}
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intIP2StringIP(wifiInfo.getIpAddress());
			}
		}
		// Returns null when there is no connection, when the network is neither mobile nor Wi-Fi,
		// or when no mobile IPv4 address is found.
		return null;
	}

	public static int getNetType(Context context) {
		int ret = TYPE_UNKNOWN;

		if (null == context) {
			return ret;
		}

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Extra info that ends in neither "wap" nor "net" stays TYPE_UNKNOWN; the test is
		// case-sensitive, so "cmwap" gives TYPE_WAP but "CMWAP" does not.
		if (null != info && null != info.getExtraInfo()) {
			String apn = info.getExtraInfo();
			if (apn.endsWith(WAP)) {
				ret = TYPE_WAP;
			} else if (apn.endsWith(NET)) {
				ret = TYPE_NET;
			}
		}
		return ret;
	}

	/**
	 * 获取网络类型。
	 * 
	 * @return 当前网络类型，例如：GPRS、EDGE、UMTS。
	 */
	public static String getNetworkType(Context context) {
		String ret = "UNKNOWN";
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int type = mTelephonyMgr.getNetworkType();
		// Seven codes get names; any other code leaves the result as "UNKNOWN".
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			ret = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			ret = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			ret = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			ret = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			ret = "EVDO 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			ret = "EVDO A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			ret = "1xRTT";
			break;
		}
		return ret;
	}

	public static String getProxyUrl(Context context) {
		String host = null;
		// On Wi-Fi this returns null without asking the system; otherwise it returns whatever
		// Proxy.getDefaultHost gives, which may itself be null.
		if (!isWifi(context)) {
			host = Proxy.getDefaultHost();
		}
		return host;
	}

	private static String intIP2StringIP(int ip) {
		// Octets are read from the low byte upward, so 0x0101A8C0 becomes 192.168.1.1. The & 0xFF
		// keeps each part in 0..255 even when the shifted int is negative.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * 方法功能：判断是否是带HTTP网络地址.
	 */
	public static boolean isHttp(String url) {
		return url != null && url.startsWith(HTTP);
	}

	/**
	 * 方法功能：判断是否是HTTPS网络地址.
	 */
	public static boolean isHttps(String url) {
		return url != null && url.startsWith(HTTPS);
	}

	/**
	 * 网络是否连接
	 * 
	 * @param context
	 *            应用上下文。
	 * @return 返回网络连接状态，true表示连接，false表示没有网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		LogUtil.d("isNetworkConnected");
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo al = connManager.getActiveNetworkInfo();
		if (al != null) {
			// A network counts as connected if it is either connected or merely available.
			flag = (al.isConnected() || al.isAvailable());
		} else {
			// With no active network, the result is true only if Wi-Fi is enabled and the Wi-Fi
			// network info reports CONNECTED.
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			NetworkInfo.State state = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			if (wm.isWifiEnabled() && state.equals(NetworkInfo.State.CONNECTED)) {
				flag = true;
			}
		}
		return flag;
	}

	public static boolean isWap(Context context) {
		boolean isWap = false;
		if (null != context) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			if (null != netInfo && null != netInfo.getExtraInfo()) {
				String apn = netInfo.getExtraInfo();
				isWap = (apn.endsWith(WAP));
			}
		}
		return isWap;
	}

	/**
	 * 检查网络是否是wifi类型
	 */
	public static boolean isWifi(Context context) {
		LogUtil.d("isWifi");
		boolean isWifi = false;
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity != null ? connectivity
					.getActiveNetworkInfo() : null;
			// True only when the active network itself is Wi-Fi; merely having Wi-Fi enabled is
			// not enough.
			isWifi = info != null
					&& (info.getType() == ConnectivityManager.TYPE_WIFI);
		}
		return isWifi;
	}

	/**
	 * 方法功能：非负数字转换.<br>
	 */
	public static int safePositiveInteger(String num) {
		int ret = 0;
		try {
			ret = Integer.parseInt(num);
			// Negatives are clamped to 0, and null or unparsable text also gives 0: "42" gives 42,
			// "-5" gives 0, "abc" gives 0.
			ret = ret < 0 ? 0 : ret;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 方法功能：非负长整数字转换.<br>
	 */
	public static long safePositiveLong(String num) {
		long ret = 0;
		try {
			ret = Long.parseLong(num);
			// Same clamping and fallback as safePositiveInteger, over the long range.
			ret = ret < 0 ? 0 : ret;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static Date strToDate(String strDate) throws ParseException {

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the default time zone, and parse reads only a leading date, so trailing text is
		// ignored; text with no date at its start throws ParseException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		return format.parse(strDate);

	}

}
