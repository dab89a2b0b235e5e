/*
 * Start and stop for listening to UDP replies from the other device, with results delivered to the
 * given listener.
 */
package com.yunos.ckcaptivewifi.common;

public interface ICaptiveRespReceiver {

	/**
	 * 打开对方设备UDP响应的监听线程
	 * 
	 * @param listener 响应结果的回调
	 */
	public void startRespReceiveLooper(IResponseReceiveListener listener);

	/**
	 * 关闭对方设备UDP响应的监听线程
	 */
	public void stopRespReceiveLooper();
}
