/*
 * Single-thread executor singleton on an unbounded LinkedBlockingDeque, with threads at
 * Thread.MAX_PRIORITY, 10, above the lyric pool's 9 and the download pool's 6. Each task's Future
 * is kept in mFutureHashMap under its Runnable. close purges, calls shutdownNow and clears the
 * static reference, so the next getInstance builds a new pool.
 */
package com.ixderex.music.manager;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class StreamPlayerThreadPool extends DequeExecutor {
	protected static StreamPlayerThreadPool instance;

	private StreamPlayerThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,  LinkedBlockingDeque<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public static void close(){
		getInstance().purge();
		getInstance().shutdownNow();
		getInstance().clear();
	}

	public static StreamPlayerThreadPool getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (StreamPlayerThreadPool.class) {
				instance = new StreamPlayerThreadPool(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {

					@Override
					public Thread newThread(Runnable runnable) {
						Thread t = new Thread(runnable);
						t.setPriority(Thread.MAX_PRIORITY);
						return t;
					}

				});
		}
		return instance;
	}
	
	/**
	 * Passes the job's wrapped Runnable, so Job's completion steps run after the subclass's run.
	 */
	public static void submits(Job job){
		submits(job.getRunnable());
	}

	public static void submits(Runnable r){
		StreamPlayerThreadPool pool = getInstance();
		Future<?> future = pool.submit(r);
		pool.mFutureHashMap.put(r, future);
	}
	
	@Override
	protected void clear(){
		instance = null;
	}
}
