/*
 * Callback for device replies. rsp carries the reply text when errorCode is 0, and in the shown
 * callers it is null alongside any negative code below.
 */
package com.yunos.ckcaptivewifi.common;

public interface IResponseReceiveListener {
	public static final int CAPTIVE_RECEIVERESP_ERR_RUNNING = -1;
	public static final int CAPTIVE_RECEIVERESP_ERR_PARSERESP_FAILED = -2;
	public static final int CAPTIVE_RECEIVERESP_ERR_INITUDPSERVER_FAILED = -3;
	public static final int CAPTIVE_RECEIVERESP_ERR_COMMON_ERR = -4;
	public static final int CAPTIVE_RECEIVERESP_ERR_NOERR = 0;

	public void onResponseResult(String rsp, int errorCode);
}
