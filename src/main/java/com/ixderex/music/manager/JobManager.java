/*
 * Lazily created ThreadPool singleton that every Job uses as its default pool; stop shuts it down
 * but keeps the same instance, so getInstance returns the stopped pool afterwards.
 */
package com.ixderex.music.manager;

public class JobManager extends ThreadPool {
	private static final int MAX_THREAD_COUNT = 10;
	protected static final String TAG = "JobManager";

	private static JobManager instance;

	private JobManager() {
		super(5, MAX_THREAD_COUNT, 3, 6);
	}

	public static JobManager getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (JobManager.class) {
			if (instance == null) {
				instance = new JobManager();
			}
		}
		return instance;
	}

	public static void stop() {
		getInstance().shutdown();
	}

	public static void submit(Job job) {
		getInstance().put(job);
	}
}
