/*
 * Keeps the player's storage and buffering settings in the private SharedPreferences file
 * "configuration", with a lazily created shared instance from getInstance. Each getter reads the
 * stored value on every call and falls back to an in-memory field or constant when nothing was
 * saved. The path setters add a trailing separator, create the directory and throw
 * FileNotFoundException if that fails, and only then persist the value. Every setter writes with
 * commit, so the value is on disk before it returns.
 */
package com.ixderex.music.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * <B>说明 : </B> SDk相关本地配置
 */
public class Configuration {

	private static final String TAG = "Configuration";

	/**
	 * Created by getInstance, but the constructor is public too; every instance reads and writes
	 * the same preference file, so a value saved through one is seen by the others.
	 */
	private static Configuration mInstance;
	private Context mContext;

	private final String PLAYERSETTINGS_PREFREENCE = "configuration";

	private final String PLAYERSETTINGS_AUTO_SAVE = "auto_save";
	private final String PLAYERSETTINGS_SAVE_PATH = "save_path";
	private final String PLAYERSETTINGS_CACHE_PATH = "cache_path";
	private final String PLAYERSETTINGS_MAX_CACHE_SIZE = "max_cache_size";

	private final String PLAYERSETTINGS_MINI_MP3_BUFFER_SIZE = "mini_mp3_buffer_size";
	private final String PLAYERSETTINGS_HD_MP3_BUFFER_SIZE = "hd_mp3_buffer_size";

	/**
	 * Read-ahead defaults used when nothing was saved: 512 * 1024 = 524288 bytes and 1024 * 1024 =
	 * 1048576 bytes.
	 */
	private final static long MINI_MP3_BUFFER_SIZE = 512 * 1024;
	private final static long MINI_HD_MP3_BUFFER_SIZE = 1024 * 1024;

	private static final String DEFAULT_CACHE_PATH = Environment
			.getExternalStorageDirectory() + "/97ting/musicsdk/cache/music/";
	private static final String DEFAULT_SAVE_PATH = Environment
			.getExternalStorageDirectory() + "/97ting/musicsdk/download/music/";
	private static final boolean DEFAULT_AUTO_SAVE = false;
	/**
	 * 50 * 1024 * 1024 = 52428800 bytes.
	 */
	private static final long DEFAULT_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

	// mutable
	private String cachePath;
	/**
	 * These fields are only fallbacks: getters return the stored preference when one exists, so a
	 * field matters only until its key has been saved.
	 */
	private String savePath;
	private long cacheSize;

	/**
	 * Double-checked locking creates the instance once; the context from the first call is kept
	 * and the contexts of later calls are ignored.
	 */
	public static Configuration getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		}

		synchronized (Configuration.class) {
			if (mInstance == null) {
				mInstance = new Configuration(context);
			}
		}

		return mInstance;
	}

	public Configuration(Context context) {
		// The cache directory defaults to a folder under the app's own cache directory, while the
		// save directory defaults to external storage.
		cachePath = context.getCacheDir() + "/97ting/musicsdk/cache/music/";
		savePath = DEFAULT_SAVE_PATH;
		cacheSize = DEFAULT_CACHE_SIZE; // 50M

		this.mContext = context;
	}

	/**
	 * Empties the cache directory but keeps the directory itself. Plain files are deleted directly
	 * and subdirectories go through FileUtil.delDirectory. The results of the deletes are not
	 * checked.
	 */
	public void clearCache() {
		// delete all files
		String cachePath = getCachePath();
		File cacheDirectory = new File(cachePath);
		File[] files = cacheDirectory.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, and then
		// there is nothing to delete.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			} else if (files[i].isDirectory()) {
				FileUtil.delDirectory(files[i].getAbsolutePath());
			}
		}
	}

	/**
	 * Creates the directory as a side effect on every call, so callers can write into the returned
	 * path at once; getSavePath does not do this.
	 */
	public String getCachePath() {
		String path = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE,
				Context.MODE_PRIVATE).getString(PLAYERSETTINGS_CACHE_PATH,
				cachePath);
		FileUtil.createNewDirectory(path);
		return path;
	}

	public long getHDMp3BufferSize() {
		return mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE,
				Context.MODE_PRIVATE).getLong(
				PLAYERSETTINGS_HD_MP3_BUFFER_SIZE, MINI_HD_MP3_BUFFER_SIZE);
	}

	/**
	 * Returns the stored limit, or else the cacheSize field, which is 50 MB unless setCacheSize
	 * changed it.
	 */
	public long getMaxCacheSize() {
		return mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE,
				Context.MODE_PRIVATE).getLong(PLAYERSETTINGS_MAX_CACHE_SIZE,
				cacheSize);
	}

	public long getMiniMp3BufferSize() {
		return mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE,
				Context.MODE_PRIVATE).getLong(
				PLAYERSETTINGS_MINI_MP3_BUFFER_SIZE, MINI_MP3_BUFFER_SIZE);
	}

	public String getSavePath() {
		return mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE,
				Context.MODE_PRIVATE).getString(PLAYERSETTINGS_SAVE_PATH,
				savePath);
	}

	public boolean isAutoSave() {
		return mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE,
				Context.MODE_PRIVATE).getBoolean(PLAYERSETTINGS_AUTO_SAVE,
				DEFAULT_AUTO_SAVE);
	}

	public void setAutoSave(boolean autoSave) {
		SharedPreferences sp = mContext.getSharedPreferences(
				PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PLAYERSETTINGS_AUTO_SAVE, autoSave);
		editor.commit();
	}

	/**
	 * 设置缓存路径
	 * 
	 * @param path 缓存目录
	 * @throws FileNotFoundException 目录无法创建时
	 */
	public void setCachePath(String path) throws FileNotFoundException {
		if (TextUtil.isEmpty(path)) {
			throw new IllegalArgumentException("cache path can not be empty");
		}

		// Adds a trailing separator, so "/a/b" becomes "/a/b/". The field changes before the
		// directory check, so after a failed check a getter with no stored key already falls back
		// to the new path.
		cachePath = path.endsWith(File.separator) ? path : (path + File.separator);

		// 检查路径
		boolean result = FileUtil.createNewDirectory(cachePath);
		if (!result) {
			throw new FileNotFoundException("cachePath : " + path
					+ " not found ");
		}

		SharedPreferences sp = mContext.getSharedPreferences(
				PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PLAYERSETTINGS_CACHE_PATH, cachePath);
		editor.commit();

	}

	/**
	 * 设置缓存文件存储最大值
	 * 
	 * @param cacheSize 最大缓存大小
	 */
	public void setCacheSize(long cacheSize) {
		// Only negative sizes are rejected; zero is accepted and stored.
		if (cacheSize < 0) {
			throw new IllegalArgumentException("cache size must greatter than zero");
		}
		this.cacheSize = cacheSize;

		SharedPreferences sp = mContext.getSharedPreferences(
				PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(PLAYERSETTINGS_MAX_CACHE_SIZE, cacheSize);
		editor.commit();
	}

	/**
	 * 设置高品质音频的预读大小
	 */
	public void setHDMp3BufferSize(int hdMP3BufferSize) {

		SharedPreferences sp = mContext.getSharedPreferences(
				PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The int argument is widened and stored as a long, matching the getLong read in
		// getHDMp3BufferSize.
		editor.putLong(PLAYERSETTINGS_HD_MP3_BUFFER_SIZE, hdMP3BufferSize);
		editor.commit();
	}

	/**
	 * 设置低品质音频的预读大小
	 */
	public void setMiniMp3BufferSize(long miniMp3BufferSize) {

		SharedPreferences sp = mContext.getSharedPreferences(
				PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(PLAYERSETTINGS_MINI_MP3_BUFFER_SIZE, miniMp3BufferSize);
		editor.commit();
	}

	/**
	 * 指定存储路径
	 * 
	 * @param savePath 存储目录
	 * @throws FileNotFoundException 目录无法创建时
	 */
	public void setSavePath(String savePath) throws FileNotFoundException {
		if (TextUtil.isEmpty(savePath)) {
			throw new IllegalArgumentException("save path can not be empty");
		}

		this.savePath = savePath.endsWith(File.separator) ? savePath : (savePath + File.separator);
		
		// The parameter shadows the field here, so the log shows the path as passed, without the
		// added separator.
		LogUtil.d(TAG, "savepath = " + savePath);

		// 检查路径
		boolean result = FileUtil.createNewDirectory(this.savePath);
		if (!result) {
			throw new FileNotFoundException("savePath : " + savePath
					+ " not found ");
		}

		SharedPreferences sp = mContext.getSharedPreferences(
				PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PLAYERSETTINGS_SAVE_PATH, this.savePath);
		editor.commit();
	}
}
