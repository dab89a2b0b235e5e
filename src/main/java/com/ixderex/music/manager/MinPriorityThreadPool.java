/*
 * Single-thread ThreadPool singleton built with Thread.MIN_PRIORITY, which is 1. getInstance
 * replaces a missing or shut-down instance, so after close calls shutdownNow the next submit runs
 * on a fresh pool.
 */
package com.ixderex.music.manager;

public class MinPriorityThreadPool extends ThreadPool {
    private static final int DEFAULT_CORE_POOL_SIZE = 1;
    private static final int DEFAULT_MAX_POOL_SIZE = 1;
    private static MinPriorityThreadPool instance;
    protected static final String TAG = "MinPriorityThreadPool";

    private MinPriorityThreadPool() {
        super(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, 0, Thread.MIN_PRIORITY);
    }

    public static void close() {
        synchronized (MinPriorityThreadPool.class) {
            getInstance().shutdownNow();
        }
    }

    public static MinPriorityThreadPool getInstance() {
        // Checking isShutdown as well as null is what lets further submits follow a close.
        if (instance == null || instance.isShutdown()) {
        	synchronized (MinPriorityThreadPool.class) {
                instance = new MinPriorityThreadPool();
            }
            return instance;
        }

        return instance;
    }

    public static void submit(Job job) {
        getInstance().put(job);
    }
}
