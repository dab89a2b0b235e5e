/*
 * Forms an abstract base for executors whose waiting tasks sit in a deque. After the base executor
 * takes a command, execute cancels and drops everything waiting if the queue is not empty, then
 * places the command at the head. A task's future is cancelled only if a subclass recorded it in
 * mFutureHashMap. One core and one maximum thread are offered as defaults.
 */
package com.ixderex.music.manager;

import com.ixderex.utils.LogUtil;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 可控优先级的执行器，用Deque保存执行队列，在排队队列中的任务可以随时插队。
 */
public abstract class DequeExecutor extends ThreadPoolExecutor {
	
	protected static final int DEFAULT_CORE_POOL_SIZE = 1;
	protected static final int DEFAULT_MAX_POOL_SIZE = 1;
	
	private LinkedBlockingDeque<Runnable> mWorkQueue;
	
	/**
	 * Weak keys let entries vanish once their runnable is unreachable. This class only reads and
	 * removes entries; subclasses must add them.
	 */
	protected WeakHashMap<Runnable, Future<?>> mFutureHashMap; 
	
	protected DequeExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			LinkedBlockingDeque<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		
		mWorkQueue = workQueue;
		mFutureHashMap = new WeakHashMap<Runnable, Future<?>>();
	}
	
	/**
	 * Removes every waiting task, cancelling with interruption any future recorded for it. If
	 * iteration throws ConcurrentModificationException, the rest is cleared from an array snapshot
	 * of the queue instead.
	 */
	protected void clear() {
		BlockingQueue<Runnable> workQueue = mWorkQueue;
		try {
			Iterator<Runnable> it = workQueue.iterator();
			Runnable item = null;
			while (it.hasNext()) {
				item = it.next();
				Future<?> future = mFutureHashMap.remove(item);
				if (future != null) {
					LogUtil.i(Thread.currentThread().getName() + ", future cancel");
					future.cancel(true);
				}
				it.remove();
			}
		} catch (ConcurrentModificationException e) {
			Object[] objArray = workQueue.toArray();
			Runnable item = null;
			for (Object obj : objArray) {
				item = (Runnable) obj;
				Future<?> future = mFutureHashMap.remove(item);
				if (future != null) {
					LogUtil.i(Thread.currentThread().getName() + ", future cancel");
					future.cancel(true);
				}
				workQueue.remove(item);
			}
		}
	}
	
	@Override
	public void execute(Runnable command) {
		super.execute(command);
		// The check comes after super.execute, so a freshly queued command is cleared too.
		// Example: one busy worker with B and C waiting; execute(A) queues A, clear drops A, B and
		// C, and only A is put back at the head.
		if (getQueueSize() > 0) {
			clear();
		}
		mWorkQueue.addFirst(command);
	}
	
	/**
	 * 获得正在等待执行的队列大小
	 */
	public int getQueueSize () {
		return mWorkQueue != null ? mWorkQueue.size() : 0;
	}

}
