/*
 * Single-thread executor singleton on an unbounded LinkedBlockingDeque, with threads at priority
 * 6, Thread.NORM_PRIORITY plus one. Each submitted task's Future is kept in mFutureHashMap under
 * its Runnable. close purges, calls shutdownNow and clears the static reference, so the next
 * getInstance builds a new pool.
 */
package com.ixderex.music.manager;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class StreamPlayerDownloadMusicThreadPool extends DequeExecutor {
	protected static StreamPlayerDownloadMusicThreadPool instance;

	private StreamPlayerDownloadMusicThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,  LinkedBlockingDeque<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public static void close(){
		getInstance().purge();
		getInstance().shutdownNow();
		getInstance().clear();
	}

	public static StreamPlayerDownloadMusicThreadPool getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (StreamPlayerDownloadMusicThreadPool.class) {
				instance = new StreamPlayerDownloadMusicThreadPool(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {

					@Override
					public Thread newThread(Runnable runnable) {
						Thread t = new Thread(runnable);
						t.setPriority(Thread.NORM_PRIORITY + 1);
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
		StreamPlayerDownloadMusicThreadPool pool = getInstance();
		// The Future is stored after submit returns, keyed by the same Runnable object the caller
		// passed.
		Future<?> future = pool.submit(r);
		pool.mFutureHashMap.put(r, future);
	}
	
	@Override
	protected void clear(){
		instance = null;
	}
}
