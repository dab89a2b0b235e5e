/*
 * Runs a task's work on a background executor and delivers its result on the main thread.
 * executeOn wraps doInBackground in a FutureTask whose done hook reads the result, or null when
 * cancelled or failed. It posts that result to the main looper, where the volatile cancel flag
 * picks onCancelled or onPostExecute. Tasks go either to one shared serial thread or to a shared
 * two-thread pool whose queue hands out the newest task first.
 */
package com.ixderex.music.image.component;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A small AsyncTask: doInBackground runs on a worker thread, then onPostExecute, or onCancelled
 * once cancel was called, runs on the main thread with its result.
 */
public abstract class ImageTask {
	/** executeWithOrder: the newest task waiting runs first (LIFO), as a scrolled list wants. */
	public static final int PARAM_EXEC_ORDER_REVERSES_LIFO = 1;

	/** execute: one task after another, in the order given. */
	private static final Executor SERIAL = Executors.newSingleThreadExecutor();
	/**
	 * ThreadPoolExecutor queues through offer, so turning offer into offerFirst puts each waiting
	 * task at the head, and the two workers take it before older ones.
	 */
	private static final Executor LIFO = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS,
			new LinkedBlockingDeque<Runnable>() {
				@Override
				public boolean offer(Runnable r) {
					return offerFirst(r);
				}
			});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private volatile boolean mCancelled;
	private FutureTask<Object> mFuture;

	protected abstract Object doInBackground(Object... params);

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled(Object result) {
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * @param mayInterruptIfRunning interrupts the worker running doInBackground
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// Set before the future is cancelled, so the main-thread callback sees it even when the
		// work already finished; called before execute, cancel returns false, but the later run
		// still ends in onCancelled.
		mCancelled = true;
		return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
	}

	public final ImageTask execute(Object... params) {
		return executeOn(SERIAL, params);
	}

	public final ImageTask executeWithOrder(int order, Object... params) {
		return executeOn(order == PARAM_EXEC_ORDER_REVERSES_LIFO ? LIFO : SERIAL, params);
	}

	private ImageTask executeOn(Executor executor, final Object... params) {
		// Each execute makes a new future, so cancel reaches only the latest run.
		mFuture = new FutureTask<Object>(() -> doInBackground(params)) {
			@Override
			protected void done() {
				Object result = null;
				try {
					// get throws CancellationException for a cancelled future and
					// ExecutionException when doInBackground threw.
					result = get();
				} catch (InterruptedException | ExecutionException | CancellationException e) {
					// a cancelled or failed task delivers null
				}
				final Object value = result;
				// Posted for cancelled tasks too, so exactly one of the two callbacks runs per
				// execution.
				MAIN.post(() -> {
					if (mCancelled) {
						onCancelled(value);
					} else {
						onPostExecute(value);
					}
				});
			}
		};
		executor.execute(mFuture);
		return this;
	}
}
