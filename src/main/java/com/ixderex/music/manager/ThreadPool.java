/*
 * Runs Job objects on a ThreadPoolExecutor, tracking each job's Future in a weak map. For a job
 * with a maximum time, it also posts a delayed message carrying the job to the engine Handler.
 * put, remove and purge keep the map, the executor queue and those messages in step. shutdown and
 * shutdownNow purge before stopping the executor, and access to the map is serialized by locking
 * on the map itself.
 */
package com.ixderex.music.manager;

import android.os.Handler;

import com.ixderex.music.SDKEngine;
import com.ixderex.utils.LogUtil;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {
	protected String TAG = getClass().getSimpleName();
	private ThreadPoolExecutor mPool;
	/**
	 * Weak keys let a Job that nothing else references be collected, dropping its Future from
	 * tracking without a remove call.
	 */
	private WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();
	private LinkedBlockingQueue<Runnable> mBlockQueue = new LinkedBlockingQueue<Runnable>();

	@SuppressWarnings("unused")
	private ThreadPool() {

	}

	/**
	 * keepAlive is in seconds. The executor only starts threads beyond coreNums when its queue
	 * refuses a task, and this unbounded queue does not, so at most coreNums threads normally run.
	 */
	public ThreadPool(int coreNums, int maxNums, long keepAlive, final int threadPriority) {
		int _coreNums = coreNums;
		int _maxNums = maxNums;
		long _keepAlive = keepAlive;
		mPool = new ThreadPoolExecutor(_coreNums, _maxNums, _keepAlive, TimeUnit.SECONDS, mBlockQueue,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r);
						thread.setPriority(threadPriority);
						return thread;
					}
				});

		// With an unbounded queue, rejection happens once the executor is shut down; the rejected
		// task is dropped and every task still queued is discarded too.
		mPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				LogUtil.e(TAG, "rejectedExecution");
				if (mBlockQueue != null) {
					mBlockQueue.clear();
				}
			}
		});
	}

	public int getQueueSize() {
		return mBlockQueue.size();
	}

	boolean isShutdown() {
		// A pool built through the private no-argument constructor has no executor and reports
		// itself shut down, so put ignores its jobs.
		return mPool != null ? mPool.isShutdown() : true;
	}

	/**
	 * Clears queued work and cancels every tracked job and its pending timeout message. Put and
	 * remove wait while the loop runs; if a ConcurrentModificationException is still raised, it is
	 * caught. In that case the map is not cleared.
	 */
	void purge() {
		mPool.purge();
		mBlockQueue.clear();
		// Cancel all threads
		synchronized (mThreads) {
		if (!mThreads.isEmpty()) {
			Set<Job> keySet = mThreads.keySet();
			LogUtil.i("ThreadPool", "Thread Size::" + keySet.size());
			try {
				Iterator<Job> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					Job job = iterator.next();
					job.purge();
					// Remove pending timeout message
					Handler handler = SDKEngine.getInstance().getHandler();
					if (handler != null) {
						handler.removeMessages(2, job);
					}
					LogUtil.i("ThreadPool", "Purge thread pool, " + job.getName() + " removed!");

					Future<?> future = mThreads.get(job);
					if (future != null) {
						future.cancel(true);
					}
				}
				mThreads.clear();
			} catch (ConcurrentModificationException cme) {
				cme.printStackTrace();
			}
		}
		}
	}

	void put(Job job) {
		if (job != null && !isShutdown()) {
			LogUtil.d("ThreadPool", "Put " + job.getName() + " into thread pool!");
			// The message is scheduled only for a positive maximum time, delayed that many
			// milliseconds, and is posted before submission so it also covers time spent queued.
			if (job.getMaxTime() > 0) {
				Handler handler = SDKEngine.getInstance().getHandler();
				if (handler != null) {
					handler.sendMessageDelayed(handler.obtainMessage(2, job),
							job.getMaxTime());
				}
			}
			// submit wraps the runnable in a FutureTask; cancelling that Future with true
			// interrupts the worker if the job is already running.
			Future<?> future = mPool.submit(job.getRunnable());
			job.setThreadPool(this);
			synchronized (mThreads) {
				mThreads.put(job, future);
			}
		}
	}

	void remove(Job job) {
		if (job != null) {
			// Remove pending timeout message
			Handler handler = SDKEngine.getInstance().getHandler();
			if (handler != null) {
				handler.removeMessages(2, job);
			}
			Future<?> future;
			synchronized (mThreads) {
				future = mThreads.remove(job);
			}
			if (future != null) {
				LogUtil.i(TAG, Thread.currentThread().getName() + ", future cancel");
				future.cancel(true);
			}
			mPool.remove(job.getRunnable());
			job.setThreadPool(null);
		}

	}

	public void shutdown() {
		purge();
		mPool.shutdown();
	}

	public void shutdownNow() {
		// shutdownNow also interrupts running workers; the list of tasks it returns is not used.
		purge();
		mPool.shutdownNow();
	}

}
