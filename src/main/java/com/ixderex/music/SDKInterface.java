package com.ixderex.music;

import android.support.annotation.Keep;

/**
 * <b>Description:</b> SDK内部与客户端App交互的接口
 * <p>
 */
@Keep
public interface SDKInterface {
	/**
	 * 当AccessToken无效时触发的接口
	 */
	public void onAccountTokenInvalid();
	/**
	 *  当验证signature失败时触发的接口
	 */
	public void onOrdinaryInvalid();
}
