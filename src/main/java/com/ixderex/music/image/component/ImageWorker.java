package com.ixderex.music.image.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 图片加载类
 *
 */
public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";
	private ImageCache cache;
	private ImageCache.CacheParams cacheParams;
	private Bitmap loadingBitmap;
	private boolean fadeIn = true;
	private boolean exitTasksEarly = false;
	protected boolean pauseWork = false;
	/**
	 * Guards pauseWork. Threads waiting on it are woken when work is unpaused and when a task is
	 * cancelled.
	 */
	private final Object pauseWorkLock = new Object();
	protected Resources resources;

	protected ImageWorker(Context context) {
		resources = context.getResources();
	}

	/**
	 * 取消图片的加载
	 */
	public static void cancelWork(ImageView imageView) {
		// A task is found only while the view's current drawable is the AsyncDrawable set in
		// loadImage.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
			Log.d(TAG, "cancelWork - cancelled work for " + bitmapWorkerTask.data);
		}
	}

	/**
	 * 采用渐显的方式显示图片
	 */
	private void showImage(ImageView imageView, Drawable drawable) {
		if (fadeIn) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(android.R.color.transparent),
					drawable });
			// The placeholder sits behind the image while the image fades in from transparent.
			imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingBitmap));
			imageView.setImageDrawable(td);
			// The fade lasts FADE_IN_TIME, which is 200 ms.
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// Requests match by equals(). A task's data is only set once it starts running in the
			// background, so a queued task that has not started yet is cancelled even for the same
			// request.
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
				Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this imageView. null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			// The drawable is the only link from a view to its task. Once anything else is set on
			// the view, the old task is no longer found here.
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * 下载图片的任务
	 */
	private class BitmapWorkerTask extends ImageTask {

		private Object data;
		/**
		 * A weak reference, so a pending task does not keep the view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * 取到imageView的控件对象
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// Views can be reused for another request. The view is returned only while it is still
			// bound to this task, so a late result never lands in the wrong view.
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmapInBackground(params);
		}

		protected void displayBitmap(BitmapDrawable value) {
			// The result is dropped when the task is cancelled or tasks are exiting early. It may
			// already be in the cache.
			if (isCancelled() || exitTasksEarly) {
				value = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				Log.d(TAG, "onPostExecute - setting bitmap");
				showImage(imageView, value);
			}

		}

		@Override
		protected void onPostExecute(Object value) {
			displayBitmap((BitmapDrawable) value);
		}

		protected void onCancelledDrawable(BitmapDrawable value) {
			super.onCancelled(value);
			synchronized (pauseWorkLock) {
				// Wakes threads waiting in the pause loop so they recheck isCancelled().
				pauseWorkLock.notifyAll();
			}
		}

		@Override
		protected void onCancelled(Object value) {
			onCancelledDrawable((BitmapDrawable) value);
		}

		/**
		 * 后台加载图片
		 */
		protected BitmapDrawable loadBitmapInBackground(Object... params) {
			Log.d(TAG, "doInBackground - starting work");
			// Set here on the background thread, so cancelPotentialWork sees null until the task
			// starts.
			data = params[0];
			final String dataString = String.valueOf(data);
			Bitmap bitmap = null;

			// Wait here if work is paused and the task is not cancelled
			synchronized (pauseWorkLock) {
				// The loop rechecks after every wake-up. Interrupts are swallowed, so it leaves
				// only when work is unpaused or the task is cancelled.
				while (pauseWork && !isCancelled()) {
					try {
						pauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			// Try the cache first while the task is still wanted by its
			// ImageView
			if (cache != null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
				// Only the disk cache is read here. The memory cache was already checked in
				// loadImage on the calling thread.
				bitmap = cache.getBitmapFromDiskCache(dataString);
			}

			// If the bitmap was not found in the cache and this task has not
			// been cancelled by
			// another thread and the ImageView that was originally bound to
			// this task is still
			// bound back to this task and our "exit early" flag is not set,
			// then call the main
			// process method (as implemented by a subclass)
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
				bitmap = processBitmap(params[0]);
			}

			// If the bitmap was processed and the image cache is available,
			// then add the processed
			// bitmap to the cache for future use. Note we don't check if the
			// task was cancelled
			// here, if it was, and the thread is still running, we may as well
			// add the processed
			// bitmap to our cache as it might be used again in the future
			BitmapDrawable drawable = null;
			if (bitmap != null) {
				// On older SDKs the bitmap is wrapped in a CountingBitmapDrawable so its use can
				// be tracked.
				if (VersionUtil.isNewSdk()) {
					drawable = new BitmapDrawable(resources, bitmap);
				} else {
					drawable = new CountingBitmapDrawable(resources, bitmap);
				}
				// The drawable is cached even if the task was cancelled meanwhile, since the work
				// is already done.
				if (cache != null) {
					cache.addBitmapToCache(dataString, drawable);
				}
			}

			Log.d(TAG, "doInBackground - finished work");
			return drawable;
		}

	}

	private static final int FADE_IN_TIME = 200;

	/**
	 * The main process method, which will be called by the ImageWorker in the
	 * background thread.
	 * 
	 * @param data
	 *            The data identifying the image to load
	 * @return The loaded bitmap
	 */
	protected abstract Bitmap processBitmap(Object data);

	protected class ControlTask extends ImageTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return runCommand(params);
		}

		// 0: flush, 1: init, 2: close, 3: release
		protected Void runCommand(Object... params) {
			// params[0] must be an Integer. Unknown codes do nothing.
			switch ((Integer) params[0]) {
			case 0:
				flushCache();
				break;
			case 1:
				initCache();
				break;
			case 2:
				closeCache();
				break;
			case 3:
				releaseCache();
				break;
			default:
				break;
			}

			return null;
		}
	}

	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;
		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getTask() {
			return taskReference.get();
		}
	}

	/**
	 * Initializes the disk cache. Note that this includes disk access so this
	 * should not be executed on the main/UI thread.
	 */
	protected void initCache() {
		if (cache != null) {
			cache.initDiskCache();
		}
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 * 
	 * @param resId
	 */
	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resId);
	}

	/**
	 * Adds an {@link ImageCache} to this {@link ImageWorker} to handle disk and
	 * memory bitmap caching.
	 * 
	 * @param cacheParams
	 *            The cache parameters to use for the image cache.
	 */
	public void setImageCache(ImageCache.CacheParams cacheParams) {
		this.cacheParams = cacheParams;
		// Replaces any earlier cache without closing or releasing it.
		cache = new ImageCache(this.cacheParams);

		// The disk cache is set up on a background task because it touches the disk.
		new ControlTask().execute(1);
	}

	/**
	 * 下载图片
	 * 
	 * @param data
	 * @param imageView
	 */
	public void loadImage(Object data, ImageView imageView) {
		// Null data shows the placeholder. Replacing the drawable also detaches any running task,
		// so that task's result is not shown.
		if (data == null) {
			((ImageView) imageView).setImageBitmap(loadingBitmap);
			return;
		}
		BitmapDrawable value = null;

		if (cache != null) {
			// Both caches use String.valueOf(data) as the key.
			value = cache.getBitmapFromMemCache(String.valueOf(data));
		}

		if (value != null) {
			// Bitmap found in memory cache
			((ImageView) imageView).setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			// The drawable must be on the view before the task runs. Otherwise
			// getAttachedImageView returns null and the task skips loading.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
			((ImageView) imageView).setImageDrawable(asyncDrawable);
			// Queued with ImageTask's LIFO ordering.
			task.executeWithOrder(ImageTask.PARAM_EXEC_ORDER_REVERSES_LIFO, data);
		}
	}

	/**
	 * Set whether the image being loaded by the ImageFetcher should be created
	 * with a fade in animation.
	 */
	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	protected void flushCache() {
		if (cache != null) {
			cache.flush();
		}
	}

	/**
	 * If set to true, pending tasks skip loading and do not set their result.
	 * Also resumes paused work.
	 * 
	 * @param exitTasksEarly
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Unpausing lets paused tasks reach the exitTasksEarly checks and finish.
		setPauseWork(false);
	}

	protected void closeCache() {
		if (cache != null) {
			cache.close();
		}
	}

	/**
	 * Pause any ongoing background work. This can be used as a temporary
	 * measure to improve performance. For example background work could be
	 * paused when a ListView or GridView is being scrolled using a
	 * {@link android.widget.AbsListView.OnScrollListener} to keep scrolling
	 * smooth.
	 * <p>
	 * If work is paused, be sure setPauseWork(false) is called again,
	 * or there is a risk the background thread will never finish.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			if (!this.pauseWork) {
				// Waiters are woken only when unpausing. Pausing only sets the flag.
				pauseWorkLock.notifyAll();
			}
		}
	}

	protected void releaseCache() {
		if (cache != null) {
			cache.release();
			// After release every cache operation is a no-op until setImageCache is called again.
			cache = null;
		}
	}

	protected ImageCache getImageCache() {
		return cache;
	}

	public void flush() {
		// Codes passed to ControlTask: 0 flush, 1 init, 2 close, 3 release, as handled in
		// runCommand.
		new ControlTask().execute(0);
	}

	public void close() {
		new ControlTask().execute(2);
	}

	/**
	 * Releases the image cache in the background.
	 */
	public void release() {
		new ControlTask().execute(3);
	}

}
