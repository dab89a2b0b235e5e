/*
 * Provides one shared five-thread executor for data request jobs, built lazily under a class lock
 * with threads at priority NORM_PRIORITY + 3. The static submit unwraps a Job to its runnable
 * before handing it over. close purges cancelled tasks and shuts the shared pool down. The execute
 * override also pushes every command onto the head of the work queue after the base executor has
 * taken it.
 */
package com.ixderex.music.manager;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataRequestThreadPool extends ThreadPoolExecutor {
	
	protected static final String TAG = "DataRequestThreadPool";
	
	private static DataRequestThreadPool instance;
	
	private static final int DEFAULT_CORE_POOL_SIZE = 5;
	private static final int DEFAULT_MAX_POOL_SIZE = 5;
	
	private LinkedBlockingDeque<Runnable> mWorkQueue;
	
	public DataRequestThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			final LinkedBlockingDeque<Runnable> mWorkQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, mWorkQueue, threadFactory);
		this.mWorkQueue = mWorkQueue;
	}
	
	/**
	 * The shut-down pool stays as the shared instance, so later submits reach a terminated
	 * executor, which rejects them by default.
	 */
	public static void close () {
		DataRequestThreadPool pool = DataRequestThreadPool.getInstance();
		pool.purge();
		pool.shutdown();
	}
	
	public static DataRequestThreadPool getInstance () {
		if (instance != null) {
			return instance;
		}
		synchronized (DataRequestThreadPool.class) {
			if (instance == null) {
				instance = new DataRequestThreadPool(DEFAULT_CORE_POOL_SIZE,
						DEFAULT_MAX_POOL_SIZE, 10, TimeUnit.SECONDS,
						new LinkedBlockingDeque<Runnable>(), new ThreadFactory () {
							@Override
							public Thread newThread(Runnable r) {
								Thread thread = new Thread(r);
								thread.setPriority(Thread.NORM_PRIORITY + 3);
								return thread;
							}
						});
			}
		}
		return instance;
	}
	
	public static void submit (Job job) {
		DataRequestThreadPool pool = getInstance();
		pool.submit(job.getRunnable());
	}
	
	@Override
	public void execute(Runnable command) {
		super.execute(command);
		// The base executor has already started or queued the command; adding it at the head puts
		// it ahead of every task still waiting.
		mWorkQueue.addFirst(command);
	}

}
