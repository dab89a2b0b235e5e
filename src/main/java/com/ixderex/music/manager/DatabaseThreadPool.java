/*
 * Offers a lazily created, shared two-thread ThreadPool for database jobs; submit hands each Job
 * to put, and close purges and shuts the pool down.
 */
package com.ixderex.music.manager;

public class DatabaseThreadPool extends ThreadPool {
	
	private static DatabaseThreadPool instance;
	
	private static final int DEFAULT_CORE_POOL_SIZE = 2;
	private static final int DEFAULT_MAX_POOL_SIZE = 2;

	private DatabaseThreadPool() {
		super(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, 60, 2);
	}
	
	/**
	 * The instance is not cleared, so getInstance after close returns the shut-down pool.
	 */
	public static void close () {
		DatabaseThreadPool pool = DatabaseThreadPool.getInstance();
		pool.purge();
		pool.shutdown();
	}
	
	public static DatabaseThreadPool getInstance () {
		if (instance != null) {
			return instance;
		}
		synchronized (DatabaseThreadPool.class) {
			if (instance == null) {
				instance = new DatabaseThreadPool();
			}
		}
		return instance;
	}
	
	public static void submit (Job job) {
		DatabaseThreadPool pool = getInstance();
		pool.put(job);
	}
	
}
