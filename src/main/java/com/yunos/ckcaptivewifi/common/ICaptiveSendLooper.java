/*
 * Contract for a looper that repeatedly sends Wi-Fi credentials. Start returns 0 on success or one
 * of the negative codes below, and stop ends the sending thread.
 */
package com.yunos.ckcaptivewifi.common;

public interface ICaptiveSendLooper {
	public static final int CAPTIVE_SENDUDP_ERR_BROADCASTING = -1;
	public static final int CAPTIVE_SENDUDP_ERR_ENCRYPT_FAILED = -2;
	public static final int CAPTIVE_SENDUDP_ERR_WIFI_DISCONNECTED = -3;
	public static final int CAPTIVE_SENDUDP_ERR_NOERR = 0;

	/**
	 * 启动向带配置设备广播配置信息的线程
	 * 
	 * @return 错误码，CAPTIVE_SENDUDP_ERR_NOERR 表示成功
	 */
	public int captiveStartBroadcastLooper(String ssid, String password);

	/**
	 * 停止向带配置设备广播配置信息的线程
	 */
	public void captiveStopBroadcastLooper();
}
