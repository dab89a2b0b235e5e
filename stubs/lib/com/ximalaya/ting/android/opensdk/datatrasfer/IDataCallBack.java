/*
 * Stand-in for the Ximalaya open SDK's request callback (com.ximalaya.ting.android.opensdk,
 * outside code that can't be had). CommonRequest calls it on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T t);

    void onError(int code, String message);
}
