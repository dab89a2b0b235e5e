/*
 * One method, called with the result string on success.
 */
package com.yunos.ckcaptivewifi.utils;

/**
 * 初始化完成后的回调（KitInit.asyncInit）。
 */
public interface CallCloudCallback {
	public void onSuccess(String result);
}
