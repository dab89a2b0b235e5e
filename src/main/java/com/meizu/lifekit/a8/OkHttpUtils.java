/*
 * Keeps one OkHttpClient shared across the app, created lazily with 20 s connect and write
 * timeouts and a 15 s read timeout. Callers get the client from the single instance and may attach
 * a disk cache to it once an application Context is available.
 */
package com.meizu.lifekit.a8;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class OkHttpUtils {
    private static final long HTTP_RESPONSE_DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024; //缓存最大容量

    private static OkHttpUtils mInstance;
    public static final long DEFAULT_WRITE_TIMEOUT_MILLIS = 20000L;
    public static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 20000L;
    public static final long DEFAULT_READ_TIMEOUT_MILLIS = 15000L;
    private  OkHttpClient mOkHttpClient;



    private OkHttpUtils() {
        // 创建 OkHttpClient 实例
        mOkHttpClient = new OkHttpClient();

        mOkHttpClient.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        mOkHttpClient.setWriteTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        mOkHttpClient.setReadTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    public static OkHttpUtils getInstance() {
        // Checks once without the lock and again inside it, so concurrent first calls build only
        // one instance.
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient(){
        return mOkHttpClient;
    }

    public  void setCache(Context mApplicationContext) {
        File baseDir = mApplicationContext.getCacheDir();
        // With no cache directory the client runs without a disk cache; otherwise responses are
        // kept, up to 10 MiB, in a "HttpResponseCache" subfolder, replacing any cache set before.
        if (baseDir != null) {
            File cacheDir = new File(baseDir, "HttpResponseCache");
            mOkHttpClient.setCache(new Cache(cacheDir, HTTP_RESPONSE_DISK_CACHE_MAX_SIZE));
        }
    }
}
