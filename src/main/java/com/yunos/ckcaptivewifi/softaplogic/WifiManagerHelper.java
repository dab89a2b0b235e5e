/*
 * Connects the phone to a Wi-Fi access point and reports on the current connection.
 * connectWifiAccessPoint builds a WifiConfiguration with createWifiConfiguration, which first
 * removes any saved network with the same quoted SSID and then fills in keys and cipher sets for
 * open, WEP or WPA networks. The result is added and enabled with all other networks disabled.
 * getWifiName and getIPAddress read connection details only when ConnectivityManager reports Wi-Fi
 * as connected.
 */
package com.yunos.ckcaptivewifi.softaplogic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.yunos.ckcaptivewifi.utils.CKLOG;

import java.util.List;

public class WifiManagerHelper {
	private static final String LOGTAG = WifiManagerHelper.class.getSimpleName();

	/**
	 * WifiConfiguration的加密类型
	 *
	 */
	public enum WifiCipherType {
		/**
		 * WIFICIPHER_INVALID has no branch in createWifiConfiguration, so it produces a null
		 * configuration.
		 */
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_INVALID
	}

	private Context mContext;
	/**
	 * WifiManager
	 */
	private WifiManager mWifiManager;

	public interface IWifiConnectionCallback {
		public void onSuccess();

		public void onFailed(int errerCode);
	}

	public WifiManagerHelper(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	// //////////////////////////////////////////////////////////////////////
	// / connect to SSID

	public int connectWifiAccessPoint(String SSID, String Password,
			WifiCipherType Type, IWifiConnectionCallback resultCallback) {
		// Returns the network id from addNetwork, or -1 when the cipher type has no configuration.
		int ret = -1;

		// TO-DO : 连接失败的情况如何判定？？？
		WifiConfiguration wifiConfig = createWifiConfiguration(SSID, Password,
				Type);
		if (wifiConfig != null) {
			ret = mWifiManager.addNetwork(wifiConfig);
			// Passing true disables all other saved networks, so the device is steered to this
			// one.
			mWifiManager.enableNetwork(ret, true);
		}
		return ret;
	}

	/**
	 * 查看以前是否也配置过这个网络
	 * 
	 * @param SSID
	 * @return
	 */
	private WifiConfiguration isWifiConfigurationAdded(String SSID) {
		// getConfiguredNetworks can return null, which is treated as "not configured".
		List<WifiConfiguration> existConfigs = mWifiManager.getConfiguredNetworks();
		if (existConfigs == null) {
			return null;
		}

		// 已保存的配置中SSID带有引号
		String quotedSSID = "\"" + SSID + "\"";
		for (WifiConfiguration existConfig : existConfigs) {
			// Only the first saved entry with a matching SSID is returned.
			if (quotedSSID.equals(existConfig.SSID)) {
				return existConfig;
			}
		}
		return null;
	}

	/**
	 * 创建一个WifiConfiguration
	 * 
	 * @param SSID
	 * @param Password
	 * @param Type
	 * @return wifiConfiguration, or null if Type is not supported
	 */
	private WifiConfiguration createWifiConfiguration(String SSID,
			String Password, WifiCipherType Type) throws IllegalArgumentException {
		WifiConfiguration configuration = null;

		WifiConfiguration tempConfig = this.isWifiConfigurationAdded(SSID);
		if (tempConfig != null) {
			// The old entry is removed so that the new credentials replace it instead of sitting
			// next to a duplicate.
			mWifiManager.removeNetwork(tempConfig.networkId);
		}

		configuration = new WifiConfiguration();
		// 指定对应的SSID
		configuration.allowedAuthAlgorithms.clear();
		configuration.allowedGroupCiphers.clear();
		configuration.allowedKeyManagement.clear();
		configuration.allowedPairwiseCiphers.clear();
		configuration.allowedProtocols.clear();

		// WifiConfiguration expects a plain-text SSID wrapped in double quotes.
		configuration.SSID = "\"" + SSID + "\"";

		if (WifiCipherType.WIFICIPHER_NOPASS == Type) {
			// 如果这个无线网络没有密码
			configuration.wepKeys[0] = "";
			configuration.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			configuration.wepTxKeyIndex = 0;

		} else if (WifiCipherType.WIFICIPHER_WEP == Type) {
			// hiddenSSID makes the device probe for the SSID by name, so networks that do not
			// broadcast it can still be joined.
			configuration.hiddenSSID = true;
			// A quoted WEP key is read as ASCII text; shared-key authentication is selected.
			configuration.wepKeys[0] = "\"" + Password + "\"";
			configuration.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			configuration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			configuration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			configuration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			configuration.wepTxKeyIndex = 0;

		} else if (WifiCipherType.WIFICIPHER_WPA == Type) {
			// A quoted preSharedKey is taken as a passphrase; TKIP and CCMP are both allowed for
			// group and pairwise ciphers.
			configuration.preSharedKey = "\"" + Password + "\"";
			configuration.hiddenSSID = true;
			configuration.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			configuration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			configuration.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			configuration.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);

			configuration.status = WifiConfiguration.Status.ENABLED;
		} else {
			// A null Type also ends up here.
			CKLOG.Error(LOGTAG, "Illegal argument WifiCipherType : " + Type);
			return null;
		}

		return configuration;
	}

	// ////////////////////////////////////////////////////////////////////////
	// / debug tool
	/**
	 * return current wifiSSID,or null if the wifi service not connected
	 * 
	 * @return
	 */
	public String getWifiName() {
		String wifiSSID = null;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi != null && mWifi.isConnected()) {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			wifiSSID = info.getSSID();
		} else {
			CKLOG.Info(LOGTAG, "wifi not connected!");
		}

		return wifiSSID;
	}

	public String getIPAddress() {
		String IPAddress = null;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi != null && mWifi.isConnected()) {
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();

			// The address is little-endian like DhcpInfo, and formatIpAddress below handles that
			// byte order.
			int Ip = info.getIpAddress();
			IPAddress = formatIpAddress(Ip);

		} else {
			CKLOG.Info(LOGTAG, "wifi not connected!");

		}

		return IPAddress;
	}

	private static String formatIpAddress(int ipAdress) {

		final StringBuilder tempBuilder = new StringBuilder();

		tempBuilder.append(ipAdress & 0xFF).append(".");
		tempBuilder.append((ipAdress >> 8) & 0xFF).append(".");
		tempBuilder.append((ipAdress >> 16) & 0xFF).append(".");
		tempBuilder.append(ipAdress >> 24 & 0xFF);
		return tempBuilder.toString();
	}

}
