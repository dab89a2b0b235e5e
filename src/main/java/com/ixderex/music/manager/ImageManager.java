/*
 * Loads images by URL for views or callbacks, checking a memory LRU cache of soft references
 * first, then a file in the disk cache directory, then the network. A render or request call goes
 * through setImage, which registers a callback under a unique tag and submits a Job to
 * ImageThreadPool. The job's load result is posted to the handler, which looks up and removes that
 * callback and invokes it. One of the init overloads must create the singleton before render and
 * request do anything, and finish clears it again. An out-of-memory broadcast trims the memory
 * cache, and validate keeps the disk cache under sMaxSpaceSize.
 */
package com.ixderex.music.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixderex.java.LruCache2;
import com.ixderex.music.Re;
import com.ixderex.music.net.MIMEException;
import com.ixderex.music.net.NetClient;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.OutOfMemoryHandler;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImageManager {
	public static final String POSTFIX_PNG = ".png";
	public static final String POSTFIX_JPG = ".jpg";
	private static final String TAG = "ImageManager";

	private final static String SEPARATOR = "-";
	private static final String URL = "url";
	private static final String IMAGE_DIGEST = "image_digest";
	private static final String IMAGE = "image";

	private static String CACHE_DIR;
		
	private String mPostfix = POSTFIX_JPG;

	/**
	 * Disk cache limit in bytes, 50 * 1024 * 1024 = 52,428,800 by default; validate deletes files
	 * once the directory grows past it.
	 */
	private static long sMaxSpaceSize = 50 * 1024 * 1024;
	private static String sCacheDir;

	private static ImageManager instance;

	/**
	 * Keyed by the per-request tag built in setImage, not by the bare digest, so two pending
	 * requests for the same image each keep their own callback.
	 */
	protected static ConcurrentHashMap<String, IImageLoadCallback> callbacks = new ConcurrentHashMap<String, IImageLoadCallback>();

	/**
	 * Values are soft references so the collector may reclaim images under memory pressure; when
	 * the cache drops its eldest entry, an image that is still reachable is recycled to release
	 * its bitmap.
	 */
	protected LruCache2<String, SoftReference<Image>> mCache = new LruCache2<String, SoftReference<Image>>(
			30, 10
	) {
		@Override
		public void recycleEldestEntry(SoftReference<Image> value) {
			if (value != null) {
				Image image = value.get();
				if (image != null) {
					LogUtil.d(TAG, "remove from cache digest : " + image.getDigest());
					image.recycle();
				}
			}
		}
	};

	/**
	 * Built without an explicit Looper, so it binds to the thread that first calls init, which
	 * must therefore have a Looper; every callback runs on that thread.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String url = bundle.getString(URL);
			String digest = bundle.getString(IMAGE_DIGEST);
			Image image = bundle.getParcelable(IMAGE);

			// The IMAGE_DIGEST slot carries the request tag, matching the key used in
			// callbacks.put.
			IImageLoadCallback callback = callbacks.get(digest);

			if (callback != null) {
				callback.onLoad(url, image);
			}

			// Removed even when no callback was found, so a delivered tag never lingers in the
			// map.
			callbacks.remove(digest);

			return true;
		}
	});

	private Context mContext;

	private OutOfMemoryBroadcastReceiver mOutOfMemoryBroadcastReceiver;

	public static final String ACTION_OOM_OCCURRED = "com.ixderex.travel.OOM_OCCURRED";

	private ImageManager(Context context) {
		this.mContext = context;
		
		// CACHE_DIR stays the fallback location for temporary files in getFilePath even after init
		// or setCacheDir point sCacheDir elsewhere.
		CACHE_DIR = context.getFilesDir().getAbsolutePath() + "/97ting/music_sdk/cache"; 
		sCacheDir = CACHE_DIR;

		registerOutOfMemoryBroadcastReceiver();
	}

	/**
	 * Returns the path FileUtil wrote, or null for an empty URL; an IOException from the stream or
	 * the write reaches the caller.
	 */
	private String download(String url, String filename) throws IOException {
		String path = null;

		InputStream is = null;
		if (!TextUtil.isEmpty(url)) {
			LogUtil.d(TAG, url);
			try {
				is = NetClient.getStreamFromUrl(mContext,url, "image");
			} catch (MIMEException e) {
				e.printStackTrace();
			}

			path = FileUtil.writeToFile(is, filename);
		}

		return path;
	}

	/**
	 * Afterwards render and request do nothing until init runs again, because they check instance
	 * first.
	 */
	public static void finish() {
		if (instance != null) {
			instance.clear();
			instance = null;
		}
	}

	/**
	 * Every parameter is part of the key, so one URL at two sizes gives two cache entries; for
	 * example url "u", 100, 100, 0, false, true is hashed as "u-100-100-0-false-true". Returns
	 * null for an empty URL.
	 */
	private String getDigest(String url, int width, int height, int radius,
			boolean newWidth, boolean setting) {
		String key = null;
		if (!TextUtil.isEmpty(url)) {
			StringBuilder builder = new StringBuilder();
			builder.append(url).append(SEPARATOR).append(String.valueOf(width))
					.append(SEPARATOR).append(String.valueOf(height))
					.append(SEPARATOR).append(String.valueOf(radius)).append(SEPARATOR)
					.append(String.valueOf(newWidth)).append(SEPARATOR).append(String.valueOf(setting));
			key = MD5Util.encode(builder.toString());
		}
		return key;
	}

	/**
	 * The file name depends on the URL alone, so every size of one image shares one downloaded
	 * file and ImageUtil.revise scales it per request. If the directory check fails, a random UUID
	 * name under CACHE_DIR is used instead, and load deletes that file after decoding.
	 */
	private String getFilePath(String url) {
		boolean cached = FileUtil.checkDir(sCacheDir);
		String path = sCacheDir + File.separator
				+ ImageUtil.getImageNameFromUrl(url, mPostfix) + mPostfix;
		if (!cached) {
			path = CACHE_DIR + File.separator + UUID.randomUUID();
		}
		return path;
	}

	/**
	 * The first call sets up OutOfMemoryHandler and builds the instance, which registers its
	 * receiver with that context; later calls ignore their context.
	 */
	private static ImageManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		OutOfMemoryHandler.setContext(context);

		synchronized (ImageManager.class) {
			if (instance == null) {
				instance = new ImageManager(context);
			}
		}

		return instance;
	}

	/**
	 * Like the other short overloads, this passes the current sCacheDir, which on a first call is
	 * read before the constructor has set its default.
	 */
	public static void init(Context context) {
		init(context, POSTFIX_JPG, sCacheDir, sMaxSpaceSize);
	}

	public static void init(Context context, String postfix) {
		init(context, postfix, sCacheDir, sMaxSpaceSize);
	}

	public static void init(Context context, String postfix, long maxSpaceSize) {
		init(context, postfix, sCacheDir, maxSpaceSize);
	}

	public static void init(Context context, String postfix, String cacheDir,
			long maxSpaceSize) {

		// Creates the singleton if needed; the settings below then replace the defaults, and
		// validate trims the disk cache to the new limit at once.
		getInstance(context);

		if (instance != null) {
			instance.mPostfix = postfix;

			if (!TextUtil.isEmpty(cacheDir)) {
				sCacheDir = cacheDir;
			}

			sMaxSpaceSize = maxSpaceSize;
			validate();
		}
	}

	/**
	 * Runs on a pool thread and returns null when every source fails. A zero side takes the
	 * other's value, so 0 by 200 becomes 200 by 200; if both are zero they stay zero.
	 */
	private Image load(String url, int width, int height, int radius,
			boolean newSize, boolean setting) {
		Image image = null;
		Bitmap bitmap = null;

		if (TextUtil.isEmpty(url)) {
			return image;
		}

		if(width == 0) width = height;
		if(height == 0) height = width;

		final String digest = getDigest(url, width, height, radius, newSize,
				setting);

		SoftReference<Image> reference = mCache.get(digest);
		if (reference != null) {
			image = reference.get();
		}
		if (image == null) {
			LogUtil.d(TAG, "image not found in cache : "+digest);
		}
		if (image != null) {

			LogUtil.d(TAG, "load from memory : " + digest);
			LogUtil.d(TAG, "mImages.size() : " + mCache.size());

			// A recycled bitmap can't be drawn, so its entry is dropped and the image is rebuilt
			// from file or network below.
			if (!image.isRecycled()) {
				return image;
			} else {
				mCache.remove(digest);

				LogUtil.d(TAG, "img recycled! digest: " + digest);
			}
		}

		// Taken before getFilePath so it records whether the returned path is a temporary UUID
		// file.
		boolean cached = FileUtil.checkDir(sCacheDir);
		String filepath = getFilePath(url);

		bitmap = ImageUtil.revise(filepath, width, height, radius,
				newSize, setting);

		if (bitmap != null) {
			LogUtil.d(TAG, "load from file : " + digest + " filepath : " + filepath);
		}

		if (bitmap == null) {
			try {
				LogUtil.d(TAG, "load from net : " + digest);
				download(url, filepath);
				// Decodes from filepath, the same name the download was written to.
				bitmap = ImageUtil.revise(filepath, width, height, radius,
						newSize, setting);
				if (!cached) {
					FileUtil.deleteFile(filepath);
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "load() Exception : " + e.getMessage());
			}
		}

		// Only a decoded bitmap is cached, so a failure is retried on the next request instead of
		// being remembered.
		if (bitmap != null) {
			image = Image.create(bitmap, digest);
			put(image);
		} else {
			image = null;
		}

		return image;
	}

	private void put(Image image) {
		if (image != null && mCache != null) {
			// The digest is the cache key, so an image without one is not stored.
			if(!TextUtil.isEmpty(image.getDigest())){
				LogUtil.d(TAG, "put into cache digest : " + image.getDigest());
				mCache.put(image.getDigest(), new SoftReference<Image>(image));
			}
		}
	}

	private void registerOutOfMemoryBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(ACTION_OOM_OCCURRED);
		this.mOutOfMemoryBroadcastReceiver = new OutOfMemoryBroadcastReceiver();
		mContext.registerReceiver(mOutOfMemoryBroadcastReceiver,
				intentFilter);
		
		LogUtil.d(TAG, "registerOutOfMemoryBroadcastReceiver ");
	}

	/**
	 * When listView is non-null the default callback renders through the list view rather than the
	 * ImageView; the ImageView still gets the request tag.
	 */
	public static void render(final String url, ViewGroup listView,
			ImageView imageView, int width, int height, int radius, boolean newWidth,
			boolean setting) {
		if (instance != null) {
			instance.setImage(url, listView, imageView,
					null, width, height, radius,
					newWidth, setting);
		}
	}

	/**
	 * The placeholder is set synchronously, so the view shows it until the asynchronous load
	 * delivers an image; a null result leaves it in place.
	 */
	public static void render(final String url, ViewGroup listView,
			ImageView imageView, int width, int height, int radius, boolean newWidth,
			boolean setting, int defResource) {
		if (instance != null) {
			if (imageView != null) {
				imageView.setImageResource(defResource);
			}

			instance.setImage(url, listView, imageView,
					null, width, height, radius,
					newWidth, setting);
		}
	}

	public static void render(final String url, ImageView image,
			int width, int height, int radius, boolean newWidth, boolean setting) {
		if (instance != null) {
			instance.setImage(url, null, image, null, width,
					height, radius, newWidth, setting);
		}
	}

	public static void render(final String url, ImageView image,
			int width, int height, int radius, boolean newWidth,
			boolean setting, int defResource) {
		if (instance != null) {
			if (image != null) {
				image.setImageResource(defResource);
			}

			instance.setImage(url, null, image, null, width, height, radius, newWidth, setting);
		}
	}

	/**
	 * The callback runs on the handler's thread and receives null when loading fails or the job
	 * times out.
	 */
	public static void request(final String url,
			IImageLoadCallback callback, int width, int height,
			int radius, boolean newWidth, boolean setting) {
		if (instance != null) {
			instance.setImage(url, null, null, callback,
					width, height, radius, newWidth, setting);
		}
	}

	public static void request(final String url,
			IImageLoadCallback callback, int width, int height,
			int radius, boolean newWidth, boolean setting, int defResource) {
		if (instance != null) {

			instance.setImage(url, null, null, callback,
					width, height, radius, newWidth, setting);
		}
	}

	/**
	 * validate runs against the new directory at once, trimming it to sMaxSpaceSize.
	 */
	public static void setCacheDir(String fileDir) {
		sCacheDir = fileDir;
		validate();
	}

	private void setImage(final String url, ViewGroup viewGroup,
			final ImageView img, IImageLoadCallback cb, final int width,
			final int height, final int r, final boolean newWidth,
			final boolean keepRatio) {
		IImageLoadCallback callback = cb;
		if (img != null || callback != null) {// 当img和callback都为null时，还加载图片的话就是浪费资源（流量）
			if (!TextUtil.isEmpty(url)) {
				final String digest = getDigest(url, width, height, r,
						newWidth, keepRatio);
				// Appending the current time in milliseconds makes the tag unique per call, so
				// concurrent requests for the same image don't overwrite each other's entry in
				// callbacks.
				final String tag = digest + Long.toString(System.currentTimeMillis());

				if (img != null) {
					img.setTag(tag);// 解决复用view出现的图片复用问题
				}

				final IImageLoadCallback finCall = callback;

				// With no caller callback, a default one renders into the list view if one was
				// given, else into the ImageView.
				callback = finCall == null ? getCallback(viewGroup != null ? viewGroup : img, tag) : finCall;

				// Registered before the job is submitted, so the handler finds the callback even
				// if the job finishes at once.
				callbacks.put(tag, callback);

				ImageThreadPool.submits(new Job() {

					@Override
					protected void run() {
						Image i = load(url, width, height, r, newWidth,
								keepRatio);
						onImageLoad(i);
					}

					@Override
					public int getMaxTime() {
						return 10 * 1000;// 10秒钟超时时间
					}

					@Override
					public void onTimeOut() {
						// A timeout delivers null to the callback through the same message path.
						onImageLoad(null);
					}

					// Image travels in the bundle as a Parcelable, which the handler reads back
					// with getParcelable.
					private void onImageLoad(Image i) {
						if (i != null) {
							LogUtil.d("Job","onImageLoad image "+i+ " loaded, digest : "+i.getDigest());
						}
						Message msg = handler.obtainMessage();
						Bundle bundle = msg.getData();
						bundle.putString(URL, url);
						bundle.putString(IMAGE_DIGEST, tag);
						bundle.putParcelable(IMAGE, i);

						handler.sendMessage(msg);
					}
				});
			}
		}
	}

	public static void setMaxSpaceSize(long maxSpaceSize) {
		sMaxSpaceSize = maxSpaceSize;
		validate();
	}

	private void unRegisterOutOfMemoryBroadcastReceiver() {
		if (mOutOfMemoryBroadcastReceiver != null) {
			mContext.unregisterReceiver(mOutOfMemoryBroadcastReceiver);
		}
		
		LogUtil.d(TAG, "unRegisterOutOfMemoryBroadcastReceiver ");
	}

	/**
	 * Acts only when FileUtil.checkDir reports the directory usable. For example, a 60 MiB
	 * directory with the 50 MiB default asks FileUtil.removeOldFiles to free 10 MiB, that is
	 * 10,485,760 bytes; the returned count is only logged.
	 */
	private static void validate() {
		LogUtil.d(TAG, "validate()");
		boolean cached = FileUtil.checkDir(sCacheDir);
		if (cached) {
			long length = FileUtil.getDirLength(sCacheDir);
			LogUtil.d(TAG, "dir length of " + sCacheDir + " is : " + length);

			int removed = 0;
			if (length > sMaxSpaceSize) {
				removed = FileUtil.removeOldFiles(sCacheDir, length
						- sMaxSpaceSize);
			}

			LogUtil.d(TAG, "number of files removed : " + removed);
		}
	}

	/**
	 * With an empty memory cache this only unregisters the receiver.
	 */
	public void clear() {
		if (mCache == null || mCache.isEmpty()) {
			this.unRegisterOutOfMemoryBroadcastReceiver();
			return;
		}

		LogUtil.d(TAG, mCache.toString());

		// Empties the memory cache only; files on disk are left for clearCache.
		mCache.evictAll();

		// The receiver is unregistered in both branches, so after clear the instance no longer
		// reacts to out-of-memory broadcasts.
		this.unRegisterOutOfMemoryBroadcastReceiver();
	}

	/**
	 * Deletes the contents of the disk cache directory only; the memory cache is untouched.
	 */
	public void clearCache() {
		FileUtil.clearDir(sCacheDir);
	}

	/**
	 * The view is either the ImageView or the list view passed to setImage; a null image is
	 * ignored so the view keeps whatever it showed.
	 */
	protected IImageLoadCallback getCallback(final View view, final String tag) {
		IImageLoadCallback callback = new IImageLoadCallback() {
			@Override
			public void onLoad(String url, Image i) {
				if (view == null || i == null) {
					return;
				}

				if (view instanceof ImageView) {
					i.renderTo((ImageView) view, Re.id.img_tag);
				}

				if (view instanceof ViewGroup) {
					i.renderToListView((ViewGroup) view, tag, Re.id.img_tag);
				}
			}
		};
		return callback;
	}

	public interface IImageLoadCallback {
		public void onLoad(String url, Image image);
	}

	/**
	 * Registered for ACTION_OOM_OCCURRED in the constructor; each broadcast trims the memory
	 * cache.
	 */
	class OutOfMemoryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "OutOfMemoryBroadcastReceiver :onReceive");
			if (mCache != null) {
				mCache.trim();
			}
		}
	}
}
