/*
 * Lazily creates one shared cached pool, guarded by the synchronized getInstance. The pool starts
 * threads as needed, reuses idle ones, and runs tasks concurrently in no set order.
 */
package com.meizu.lifekit.utils.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用共用的后台线程池: 数据库、网络与扫描等耗时操作
 */
public class ThreadPool {
    private static ThreadPool sInstance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static synchronized ThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPool();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
