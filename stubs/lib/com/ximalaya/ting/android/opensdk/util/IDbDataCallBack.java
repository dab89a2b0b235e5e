/*
 * Stand-in for the Ximalaya open SDK's database callback (com.ximalaya.ting.android.opensdk,
 * outside code that can't be had).
 */
package com.ximalaya.ting.android.opensdk.util;

public interface IDbDataCallBack<T> {
    void onResult(T result);
}
