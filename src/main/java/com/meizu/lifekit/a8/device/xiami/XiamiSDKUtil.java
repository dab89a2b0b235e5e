/*
 * Lazily creates one XiamiSDK with the application context and SDKUtil's key and secret, and hands
 * that same instance to every caller.
 */
package com.meizu.lifekit.a8.device.xiami;

import com.meizu.lifekit.a8.A8Application;
import com.xiami.sdk.XiamiSDK;

/**
 * 获取Xiami的SDK实例
 */
public class XiamiSDKUtil {

    private static XiamiSDKUtil sInstance;
    private XiamiSDK mXiamiSDK;

    private XiamiSDKUtil(){
        mXiamiSDK = new XiamiSDK(A8Application.getContext(),SDKUtil.KEY,SDKUtil.SECRET);
    }

    public static XiamiSDKUtil getInstance(){
        // The outer check skips locking once the instance exists; the inner check keeps two
        // threads that both saw null from each building an SDK.
        if (null == sInstance){
            synchronized(XiamiSDKUtil.class){
                if (null == sInstance){
                    sInstance = new XiamiSDKUtil();
                }
            }
        }
        return sInstance;
    }

    public XiamiSDK getmXiamiSDK(){
        return mXiamiSDK;
    }

}
