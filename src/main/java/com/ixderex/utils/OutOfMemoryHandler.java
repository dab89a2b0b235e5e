/*
 * Relays the system's low-memory callback as a broadcast so that the image manager can shrink its
 * cache. setContext must run before any callback can fire, because registration happens there and
 * the callback uses the stored application context.
 */
package com.ixderex.utils;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ixderex.music.manager.ImageManager;

/**
 * 内存不足时广播 ImageManager.ACTION_OOM_OCCURRED, 让图片缓存收缩
 */
public class OutOfMemoryHandler {
    private static final String TAG = OutOfMemoryHandler.class.getSimpleName();

    private static Context sContext;

    /**
     * One shared callbacks object lets setContext unregister exactly what it registered before.
     */
    private static final ComponentCallbacks CALLBACKS = new ComponentCallbacks() {
        @Override
        public void onLowMemory() {
            LogUtil.d(TAG, "low memory");
            sContext.sendBroadcast(new Intent(ImageManager.ACTION_OOM_OCCURRED));
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    };

    /**
     * 监听应用的内存不足通知; 只登记一次
     */
    public static synchronized void setContext(Context context) {
        if (sContext != null) {
            sContext.unregisterComponentCallbacks(CALLBACKS);
        }
        // Only the application context is kept, so no Activity is held by this static field; a
        // repeated call unregisters from the previous context first, so the callback is never
        // registered twice.
        sContext = context.getApplicationContext();
        sContext.registerComponentCallbacks(CALLBACKS);
    }
}
