/*
 * Keeps one lazily created ThreadPool for submitted jobs; close purges it, shuts it down and drops
 * the static reference, so the next getInstance or submit builds a fresh pool.
 */
package com.ixderex.music.manager;

public class InstantThreadPool extends ThreadPool {

	protected static final String TAG = "InstantThreadPool";

	private static InstantThreadPool instance;

	private InstantThreadPool(){
		super(1, 1, 0L, 10);
	}

	public static void close(){
		getInstance().purge();
		getInstance().shutdown();
		getInstance().clear();
	}

	public static InstantThreadPool getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (InstantThreadPool.class) {
			if (instance == null) {
				instance = new InstantThreadPool();
			}
		}
		return instance;
	}

	public static void submit(Job job) {
		getInstance().put(job);
	}

	public void clear(){
		instance = null;
	}

}
