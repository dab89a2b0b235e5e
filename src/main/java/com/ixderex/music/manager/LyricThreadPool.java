/*
 * Single-thread executor singleton on an unbounded LinkedBlockingDeque, whose threads run at
 * priority 9, one below Thread.MAX_PRIORITY. submits records each task's Future in mFutureHashMap
 * under its Runnable. close purges, calls shutdownNow and clears the static reference, so the next
 * getInstance builds a new pool.
 */
package com.ixderex.music.manager;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LyricThreadPool extends DequeExecutor {
	protected static LyricThreadPool instance;

	private LyricThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,  LinkedBlockingDeque<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public static void close(){
		getInstance().purge();
		getInstance().shutdownNow();
		getInstance().clear();
	}

	public static LyricThreadPool getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (LyricThreadPool.class) {
				instance = new LyricThreadPool(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {

					@Override
					public Thread newThread(Runnable runnable) {
						Thread t = new Thread(runnable);
						t.setPriority(Thread.MAX_PRIORITY - 1);
						return t;
					}

				});
		}
		return instance;
	}
	
	/**
	 * Submits the job's wrapped Runnable, so Job's completion steps still run after the subclass's
	 * run.
	 */
	public static void submits(Job job){
		submits(job.getRunnable());
	}

	public static void submits(Runnable r){
		LyricThreadPool pool = getInstance();
		Future<?> future = pool.submit(r);
		pool.mFutureHashMap.put(r, future);
	}
	
	@Override
	protected void clear(){
		instance = null;
	}
}
