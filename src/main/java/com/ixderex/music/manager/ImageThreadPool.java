/*
 * Keeps one lazily made ThreadPool for image jobs, and submits queues a job on it. close purges
 * and shuts the pool down, then drops the instance so the next getInstance builds a new pool.
 */
package com.ixderex.music.manager;

/**
 * Image loading pool: two workers at a priority below normal, given to ThreadPool.
 */
public class ImageThreadPool extends ThreadPool {

	protected static final String TAG = "ImageThreadPool";

	private static ImageThreadPool instance;

	private ImageThreadPool() {
		super(2, 2, 0L, Thread.NORM_PRIORITY - 1);
	}

	public static void close() {
		getInstance().purge();
		getInstance().shutdown();
		getInstance().clear();
	}

	public static synchronized ImageThreadPool getInstance() {
		if (instance == null) {
			instance = new ImageThreadPool();
		}
		return instance;
	}

	public static void submits(Job job) {
		getInstance().put(job);
	}

	/**
	 * Clears the shared static reference, not just this object's state.
	 */
	public void clear() {
		instance = null;
	}
}
