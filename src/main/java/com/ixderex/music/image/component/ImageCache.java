/*
 * Caches image drawables in a memory LRU sized in kilobytes and as PNG files in one directory,
 * each named by its key's MD5. Disk use is gated by a lock: until initDiskCache has run, every
 * disk read or write waits in diskFile. After close, diskFile gives null, so disk access stops
 * while the memory cache keeps working. flush and close keep the directory under its byte limit by
 * deleting its oldest files.
 */
package com.ixderex.music.image.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.ixderex.utils.FileUtil;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;

import java.io.File;

/**
 * ImageWorker's two caches: drawables in memory (LRU by size) and PNG files in a directory, named
 * by the MD5 of their key.
 */
public class ImageCache {
	private static final String TAG = ImageCache.class.getSimpleName();

	/**
	 * memCacheSize defaults to 4 MB (4096 KB) and diskCacheSize to 10 MB.
	 */
	public static class CacheParams {
		public final File diskCacheDir;
		/** Memory cache size in KB. */
		public int memCacheSize = 4 * 1024;
		/** Disk cache size in bytes; flush trims the directory to it. */
		public long diskCacheSize = 10 * 1024 * 1024;

		public CacheParams(File diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
		}
	}

	private final CacheParams mParams;
	private final LruCache<String, BitmapDrawable> mMemCache;
	private final Object mDiskLock = new Object();
	/** True until initDiskCache has run; disk reads and writes wait for it. */
	private boolean mDiskStarting = true;
	private boolean mDiskReady;

	public ImageCache(CacheParams params) {
		mParams = params;
		mMemCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Counted in KB to match memCacheSize, with a minimum of 1 so tiny bitmaps still
				// count. Example: a 200x200 ARGB_8888 bitmap has 160000 bytes, so it counts 156 of
				// the default 4096.
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/** Makes the cache directory; disk reads and writes wait for this. */
	public void initDiskCache() {
		synchronized (mDiskLock) {
			// False when the path exists as a file or cannot be made, which leaves the disk cache
			// off.
			mDiskReady = FileUtil.createNewDirectory(mParams.diskCacheDir);
			mDiskStarting = false;
			// Wakes the threads waiting in diskFile.
			mDiskLock.notifyAll();
		}
	}

	/** The file for key once the disk cache is ready, else null. */
	private File diskFile(String key) {
		synchronized (mDiskLock) {
			// The loop guards against waking before initDiskCache has cleared the flag.
			while (mDiskStarting) {
				try {
					mDiskLock.wait();
				} catch (InterruptedException e) {
					// An interrupted wait gives no file, so the caller sees a cache miss.
					return null;
				}
			}
			// After close, mDiskStarting stays false while mDiskReady is false, so this returns
			// null without waiting.
			return mDiskReady ? new File(mParams.diskCacheDir, MD5Util.encode(key) + ".png") : null;
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = diskFile(key);
		return file != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable) {
		mMemCache.put(key, drawable);
		File file = diskFile(key);
		// An existing file is kept, so a key already on disk is not rewritten.
		if (file != null && !file.exists()) {
			ImageUtil.writeToFile(drawable.getBitmap(), file.getPath(), 100, true);
		}
	}

	/** Trims the directory to diskCacheSize, oldest files first. */
	public void flush() {
		// Counts files in subdirectories too. Example: 12 MB stored against the 10 MB default asks
		// removeOldFiles to free at least 2 MB, oldest files first.
		long length = FileUtil.getDirLength(mParams.diskCacheDir);
		if (length > mParams.diskCacheSize) {
			LogUtil.d(TAG, "trimming " + mParams.diskCacheDir);
			FileUtil.removeOldFiles(mParams.diskCacheDir, length - mParams.diskCacheSize, null);
		}
	}

	/** Flushes and stops disk use until initDiskCache. */
	public void close() {
		flush();
		synchronized (mDiskLock) {
			mDiskReady = false;
		}
	}

	/** Closes and empties the memory cache. */
	public void release() {
		close();
		mMemCache.evictAll();
	}
}
