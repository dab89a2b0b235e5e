/*
 * Wraps one app-wide SharedPreferences file with typed getters and setters for download,
 * scan-filter, search-history, login, cache-size and version settings. The instance holds a single
 * Editor created in the constructor, and every setter that writes commits through it at once, so
 * the value is persisted before the method returns. List settings are stored as one string:
 * covertArraysToString joins the items with a separator and covertStringToArrays splits them back,
 * dropping empty entries. Change listeners are registered directly on the underlying
 * SharedPreferences; addListener and removeListener also track them in a list of weak references.
 */
package com.ixderex.music.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.ixderex.android.common.logging.Log;
import com.ixderex.music.SDKEngine;
import com.ixderex.utils.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PreferencesHelper {
	private static final String TAG = PreferencesHelper.class.getSimpleName();
	
	/**
	 * Shared instance returned by both getPreferences overloads; once it is set, later calls
	 * ignore their context.
	 */
	private static PreferencesHelper mPreferences;  
	
	private SharedPreferences mSharedPreferences;
	/**
	 * Obtained once and reused by every setter. Each setter puts its value and then commits, so no
	 * pending change is left in it between calls.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Weak references to the listeners passed to addListener; setSharePreferencesListener does not
	 * add to this list.
	 */
	private ArrayList<WeakReference<OnSharedPreferenceChangeListener>> mListeners; 
	/**
	 * 下载目录
	 */
	public static final String DOWNLOAD_DIRECTORY = "download_directory";
	/**
	 * 过滤目录
	 */
	public static final String MUSIC_DIRECTORY_FILTER = "music_directory_filter";
	/**
	 * 过滤大小
	 */
	public static final String MUSIC_SIZE_FILTER = "music_size_filter";
	/**
	 * 定时关闭
	 */
	public static final String MUSIC_AUTOCLOSE_FILTER = "music_autoclose_filter";
	/**
	 * 歌词
	 */
	public static final String AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";
	/**
	 * 专辑图片
	 */
	public static final String AUTO_DOWNLOAD_IMAGE = "auto_download_image";
	/**
	 * 在线播放策略
	 */
	public static final String AUTO_DOWNLOAD_PLAY = "auto_download_play";
	/**  头一次加载 */
	public static final String FIRST_LAUNCH = "first_launch";
	/** 搜索历史 */
	public static final String SEARCH_HISTORY = "search_history";
	/** 搜索历史分隔符 */
	public static final String SEARCH_SPLIT_CHAR = ";\n";
	/** 分隔符 */
	public static final String SPLIT_CHAR = ";";
	/** 用户登录bduss */
	public static final String USER_LOGIN_BDUSS = "user_login_bduss";
	public static final String USER_LOGIN_STOKEN = "user_login_stoken";
	public static final String USER_LOGIN_PTOKEN = "user_login_ptoken";
	
	public static final String USER_NAME = "user_name";
	public static final String USER_PWD = "user_pwd";
	public static final String USER_NICKNAME = "user_nickname";
	
	/**
	 * Holds the int read by getLoginLevel and written by setLoginLevel; an absent key reads as 0.
	 */
	public static final String USER_LOGIN_STATUS = "user_login_status";
	/** 应用缓存文件大小 */
	public static final String TOTAL_CACHE_SIZE = "total_cache_size";
	/** 最新版本 */
	public static final String LATEST_VERSION = "latest_version";
	/** 应用版本 */
	public static final String INIT_APP_VERSION = "1.6.0";
	/** 推荐注册标识 */
	public static final String RECOMMEND_REGISTER = "recommend_register";
	/** 最近新增天数 */
	public static final String RECENTLY_ADDED_DAYS = "recently_added_days";
	/** 默认最近新增天数 */
	public static final int RECENTLY_ADDED_DAYS_LIMIT = 14;

	public static final boolean USE_STREAM = false;
	/**
	 * 下载目录
	 */
	public static final String DEFAULT_DOWNLOAD_DIR = ConfigurationHelper.getDefaultDownloadPath();
	/**
	 * 过滤大小默认值
	 */
	public static final long DEFAULT_FILTER_SIZE = 500;
	/**
	 * 在线播放策略1
	 */
	public static final int ONLINE_LISTEN_STRATEGY_ONE = 0;
	/**
	 * 在线播放策略2
	 */
	public static final int ONLINE_LISTEN_STRATEGY_TWO = 1;
	

	/**
	 * Opens the file through getDefaultSharedPreferences and creates the one editor that all
	 * setters share.
	 */
	public PreferencesHelper(Context context) {
		mListeners = new ArrayList<WeakReference<OnSharedPreferenceChangeListener>>();
		mSharedPreferences = PreferencesHelper.getDefaultSharedPreferences(context);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Appends the separator after every item, including the last, e.g. [a, b] with ; gives "a;b;".
	 * A null or empty list gives the empty string.
	 */
	public static String covertArraysToString(ArrayList<String> values, String spliter) {
		String value = "";
		if(values != null && values.size() != 0) {
			StringBuilder builder = new StringBuilder();
			for(String item : values) {
				builder.append(item);
				builder.append(spliter);
			}
			value= builder.toString();
		} 
		return value;
	}
	
	/**
	 * Returns null for null or empty input or separator. Otherwise splits on the separator, which
	 * String.split treats as a regular expression, and skips empty pieces, so "a;;b;" gives [a,
	 * b].
	 */
	public static ArrayList<String> covertStringToArrays(String value, String spliter) {
		if(value == null || value.length() == 0 
				|| spliter == null || spliter.length() == 0) {
			return null;
		} 
		
		ArrayList<String> result = null;
		String[] values = value.split(spliter);
		if(value != null && values.length != 0) {
			result = new ArrayList<String> ();
			for(int i = 0; i < values.length; i++) {
				String node = values[i];
				if(node == null ||  node.length() == 0) {
					continue;
				}
				result.add(node);
			}
		}
		return result;
	}
	
	/**
	 * Keeps the non-empty entries of target that also appear in source, in target order and with
	 * target's duplicates. Returns null when either list is null or empty or when nothing matches.
	 */
	public static ArrayList<String> findOverLapString(ArrayList<String> source, ArrayList<String> target) {
		if(source == null || source.size() == 0 || target == null || target.size() == 0) {
			return null;
		}
		
		ArrayList<String> result = new ArrayList<String>();
		for(String item : target) {
			if(item == null || item.length() == 0 ) {
				continue;
			}
			
			if(source.contains(item)) {
				result.add(item);
			}
		}
		return result.size() == 0 ? null : result;
	}
	
	/**
	 * Gives one flag per entry of allDirectorys, true where targetDirectorys contains that entry.
	 * A null targetDirectorys leaves every flag false, and a null or empty allDirectorys gives
	 * null.
	 */
	public static  boolean[] getCheckItems(ArrayList<String> allDirectorys,ArrayList<String> targetDirectorys) {
		if(allDirectorys == null || allDirectorys.size() == 0)
			return null;
		boolean[] checkItems = new boolean[allDirectorys.size()];
		for(int i = 0; i < checkItems.length; i++) {
			checkItems[i] = false;
		}
		final int num = allDirectorys.size();
		String dir = null;
		for(int i = 0; i < num; i++) {
			dir = allDirectorys.get(i);
			checkItems[i] = (targetDirectorys != null && targetDirectorys.contains(dir));
		}
		return checkItems;
	}
	
	/**
	 * Builds the instance from the SDK engine's context the first time; after that the cached
	 * instance is returned whichever overload is called.
	 */
	public static PreferencesHelper getPreferences() {
		if (null != mPreferences) return mPreferences;
		
		synchronized (PreferencesHelper.class) {
			mPreferences = new PreferencesHelper(SDKEngine.getInstance().getContext());
		}
		return mPreferences;
	}
	
	/**
	 * The context is used only if no instance exists yet.
	 */
	public static PreferencesHelper getPreferences(Context context) {
		if (null != mPreferences) return mPreferences;
		
		synchronized (PreferencesHelper.class) {
			mPreferences = new PreferencesHelper(context);
		}
		return mPreferences;
	}
	
	/**
	 * Retrieve a String value from the preferences.
	 */
	public String getString(String key) {
		// Missing keys read as the empty string here, as -1 from getLong and getInt, and as false
		// from getBoolean; the setting-specific getters below pass their own defaults.
		return mSharedPreferences.getString(key, "");
	}
	
	/**
	 * Set a String value in the preferences editor, to be written back once
	 * commit() is called.
	 */
	public void setString(String key, String value) {
		mEditor.putString(key, value);
		// commit writes to disk before returning; its boolean result is discarded here and in
		// every other setter.
		mEditor.commit();
	}
	
	/**
	 * Retrieve a long value from the preferences.
	 */
	public long getLong(String key) {
		return mSharedPreferences.getLong(key, -1);
	}
	
	/**
	 * Set a long value in the preferences editor, to be written back once
	 * commit() is called.
	 */
	public void setLong(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
	}
	
	/**
	 * Retrieve a boolean value from the preferences.
	 */
	public boolean getBoolean(String key) {
		return mSharedPreferences.getBoolean(key, false);
	}
	
	/**
	 * Set a boolean value in the preferences editor, to be written back once
	 * commit() is called.
	 */
	public void setBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}
	
	/**
	 * Retrieve an int value from the preferences.
	 */
	public int getInt(String key) {
		return mSharedPreferences.getInt(key, -1);
	}
	
	
	/**
	 * Set a int value in the preferences editor, to be written back once
	 * commit() is called.
	 */
	public void setInt(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}
	
	/**
	 * 获取下载目录
	 * @return 下载目录 
	 */
	public String getDownloadDirectory() {
		// Falls back to DEFAULT_DOWNLOAD_DIR, which was computed from the external storage path
		// when this class was loaded.
		return mSharedPreferences.getString(DOWNLOAD_DIRECTORY,DEFAULT_DOWNLOAD_DIR);
	}
	
	/**
	 * 设置默认下载路径
	 */
	public void setDownloadDirectory(String path) {
		// A null or empty path leaves the stored directory as it was.
		if(!TextUtil.isEmpty(path)) {
			mEditor.putString(DOWNLOAD_DIRECTORY, path);
			mEditor.commit();
		}
	}
	
	/**
	 * 设置搜索历史内容
	 */
	public void setSearchHistory(ArrayList<String> histroys) {
		// Each entry is stored followed by ;\n so that getSearchHistory can split the string back;
		// an entry that contains that sequence would come back split in two.
		String value = covertArraysToString(histroys, SEARCH_SPLIT_CHAR);
		mEditor.putString(SEARCH_HISTORY, value);
		mEditor.commit();		
	}
	
	/**
	 * 获取搜索历史内容
	 */
	public ArrayList<String> getSearchHistory() {
		String value = mSharedPreferences.getString(SEARCH_HISTORY, "");
		// Returns null, not an empty list, when no history is stored or it was cleared.
		ArrayList<String> histroys = covertStringToArrays(value, SEARCH_SPLIT_CHAR);
		return histroys;	
	}
	
	/**
	 * 清除搜索历史内容
	 */
	public void clearSearchHistory() {
		mEditor.putString(SEARCH_HISTORY, "");
		mEditor.commit();	
	}
	
	/**
	 * 获取默认过滤目录
	 */
	public ArrayList<String> getFilterPaths() {
		String paths = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER,"");
		// Null when no filter directories are stored.
		ArrayList<String> result = covertStringToArrays(paths, SPLIT_CHAR);
		return result;
	}


	public ArrayList<String> getFilterPaths(ArrayList<String> queryPaths) {
		String paths = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER,"");
		ArrayList<String> result = null;
		
		if(queryPaths != null) {
			// Null when queryPaths is null, when no filter is stored, or when none of the stored
			// directories is in queryPaths. Otherwise returns the stored directories that also
			// appear in queryPaths, in stored order.
			result = findOverLapString(queryPaths, covertStringToArrays(paths, SPLIT_CHAR));
		}
		
		return result;
	}
	
	/**
	 * 设置搜索路径
	 */
	public void setFilterPaths(ArrayList<String> paths) {
		String value = covertArraysToString(paths, SPLIT_CHAR);
		mEditor.putString(MUSIC_DIRECTORY_FILTER, value);
		mEditor.commit();	
	}
	
	/**
	 * 获取默认搜索大小
	 */
	public long getFilterSize() {
		// An absent setting reads as DEFAULT_FILTER_SIZE, which is 500.
		return mSharedPreferences.getLong(MUSIC_SIZE_FILTER, PreferencesHelper.DEFAULT_FILTER_SIZE);
	}
	
	/**
	 * 设置默认搜索大小
	 */
	public void setFilterSize(final long filterSize) {
		mEditor.putLong(MUSIC_SIZE_FILTER, filterSize);
		mEditor.commit();
	}
	
	/**
	 * 登录状态
	 */
	public int getLoginLevel() {
		return mSharedPreferences.getInt(USER_LOGIN_STATUS, 0);
	}
	
	/**
	 * 保存登录状态
	 */
	public void setLoginLevel(int isSign) {
		mEditor.putInt(USER_LOGIN_STATUS, isSign);
		mEditor.commit();
	}
	
	/**
	 * 是否为第一次加载
	 */
	public boolean isFirstLaunch() {
		// Stored as an int rather than a boolean. An absent key reads as 1, so the app counts as
		// on its first launch until setFirstLaunch stores 0.
		int isFirst = mSharedPreferences.getInt(FIRST_LAUNCH, 1);
		
		return (isFirst == 1);
	}
	
	/**
	 * 设置第一次加载标识
	 */
	public void setFirstLaunch() {
		mEditor.putInt(FIRST_LAUNCH, 0);
		mEditor.commit();
	}
	
	/**
	 * 在线播放策略
	 */
	public boolean getOnlineListenStrategy() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_PLAY, false);
	}
	
	/**
	 * 在线播放策略
	 */
	public void setOnlineListenStrategy(boolean isStrategy) {
		mEditor.putBoolean(AUTO_DOWNLOAD_PLAY, isStrategy);
		mEditor.commit();		
	}
	
	/**
	 * 是否下载专辑封面照片
	 */
	public boolean getDownLoadImage() {
		// Album image and lyric downloads default to on when never set, unlike the online play
		// flag, which defaults to off.
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_IMAGE, true);
	}
	
	/**
	 * 设置是否下载专辑封面照片
	 */
	public void setDownLoadImage(boolean isDownLoad) {
		mEditor.putBoolean(AUTO_DOWNLOAD_IMAGE, isDownLoad);
		mEditor.commit();		
	}
	
	/**
	 * 是否下载歌词
	 */
	public boolean getDownLoadLyric() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_LYRIC, true);
	}
	
	/**
	 * 设置是否下载歌词
	 */
	public void setDownLoadLyric(boolean isDownLoad) {
		mEditor.putBoolean(AUTO_DOWNLOAD_LYRIC, isDownLoad);
		mEditor.commit();		
	}
	
	/**
	 * 获取用户登录的bduss
	 */
	public String getUserBduss() {
		return mSharedPreferences.getString(USER_LOGIN_BDUSS, "");
	}
	
	/**
	 * 保存用户登录的bduss
	 */
	public void setUserBduss(String bduss) {
		mEditor.putString(USER_LOGIN_BDUSS, bduss);
		mEditor.commit();		
	}
	 
	/**
	 * 保存用户登录的bduss & stoken & ptoken
	 */
	public void setUserBduss(String bduss, String ptoken, String stoken) {
		// All three values go out in one commit, so they are persisted together; note the argument
		// order bduss, ptoken, stoken.
		mEditor.putString(USER_LOGIN_BDUSS, bduss);
		mEditor.putString(USER_LOGIN_PTOKEN, ptoken);
		mEditor.putString(USER_LOGIN_STOKEN, stoken);
		mEditor.commit();		
	}
	
	/**
	 * 获取用户名
	 */
	public String getUserName() {
		return mSharedPreferences.getString(USER_NAME, "");
	}
	
	/**
	 * 保存用户名
	 */
	public void setUserName(String name) {
		mEditor.putString(USER_NAME, name);
		mEditor.commit();		
	}
	
	/**
	 * 获取用户昵称
	 */
	public String getUserNickname(){
		return mSharedPreferences.getString(USER_NICKNAME, "");
	}

	
	/**
	 * 获取用户名密码
	 */
	public String getUserPwd() {
		return mSharedPreferences.getString(USER_PWD, "");
	}
	
	/**
	 * 获取用户登录的ptoken
	 */
	public String getUserPtoken() {
		return mSharedPreferences.getString(USER_LOGIN_PTOKEN, "");
	}
	
	/**
	 * 获取用户登录的stoken
	 */
	public String getUserStoken() {
		return mSharedPreferences.getString(USER_LOGIN_STOKEN, "");
	}
	
	
	
	/*****************************************
	 * 下面是与android默认的SharedPreferences兼容
	 */
	public boolean addListener(OnSharedPreferenceChangeListener listener) {
		// The listener is registered with SharedPreferences even when the tracking list already
		// holds it; the return value reports only whether the list changed.
		boolean result = false;
		if(listener != null) {
			WeakReference<OnSharedPreferenceChangeListener> weakReference = new WeakReference<OnSharedPreferenceChangeListener>(listener); 
			synchronized (this) {
				if(!mListeners.contains(weakReference)) {
					result = mListeners.add(weakReference);
				}
			}	
			mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
		}
		return result;
	}
	
	public boolean removeListener(OnSharedPreferenceChangeListener listener) {
		boolean result = false;
		if(listener != null) {
			WeakReference<OnSharedPreferenceChangeListener> weakReference = new WeakReference<OnSharedPreferenceChangeListener>(listener); 
			synchronized (this) {
				result = mListeners.remove(weakReference);
			}	
		}
		// Unregistration happens whether or not the list held the listener.
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
		return result;
	}
	
	public void setSharePreferencesListener(OnSharedPreferenceChangeListener listener) {
		// Registers directly without adding to mListeners, so removeListener's return value does
		// not reflect listeners added here.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void delPreferencesListener(OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		String name = getDefaultSharedPreferencesName(context);
		Log.i(TAG, "getDefaultSharedPreferences preferencesName=" + name);
		// MODE_MULTI_PROCESS asks the platform to reload the file on this call if another process
		// changed it on disk.
		return context.getSharedPreferences(name,
                Context.MODE_MULTI_PROCESS);
	}

	private static String getDefaultSharedPreferencesName(Context context) {
		// Package name plus _preferences, the same name the platform's PreferenceManager uses for
		// its default file.
		return context.getPackageName() + "_preferences";
	}
	
	/**
	 * 获取应用缓存大小
	 */
	public long getTotalCacheSize() {
		return mSharedPreferences.getLong(TOTAL_CACHE_SIZE, 0);
	}
	
	/**
	 * 设置应用缓存大小
	 */
	public void setTotalCacheSize(long size) {
		mEditor.putLong(TOTAL_CACHE_SIZE, size);
		mEditor.commit();
	}
	
	public String  getLatestVersion() {
		// Both version getters fall back to INIT_APP_VERSION when nothing is stored, and both
		// version setters ignore null or empty input.
		return mSharedPreferences.getString(LATEST_VERSION, INIT_APP_VERSION);
	}
	
	/**
	 * 设置最新版本
	 */
	public void setLatestVersion(String  version) {
		if(version != null && version.length() != 0) {
			mEditor.putString(LATEST_VERSION, version);	
			mEditor.commit();
		}
	}
	
	public String  getAppVersion() {
		return mSharedPreferences.getString("baidu_mp3_version", INIT_APP_VERSION);
	}
	
	/**
	 * 设置应用版本
	 */
	public void setAppVersion(String  version) {
		if(version != null && version.length() != 0) {
			mEditor.putString("baidu_mp3_version", version);
			mEditor.commit();
		}
	}
	
	/**
	 * 最近新增天数
	 */
	public void setRecentlyAddedDays(int day) {
		mEditor.putInt(RECENTLY_ADDED_DAYS, day);
		mEditor.commit();
	}
	
	/**
	 * 最近新增天数
	 */
	public int getRecentlyAddedDays() {
		// Defaults to RECENTLY_ADDED_DAYS_LIMIT, which is 14, when never set; setRecentlyAddedDays
		// stores any int without range checks.
		return mSharedPreferences.getInt(RECENTLY_ADDED_DAYS, RECENTLY_ADDED_DAYS_LIMIT);
	}
	
	

}
