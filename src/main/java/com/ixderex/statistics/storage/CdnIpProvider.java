/*
 * A lazily created singleton over the SharedPreferences file "tingmusic", opened in multi-process
 * mode, that stores the SDK file path and reads the last CDN IP. The preferences are opened inside
 * getInstance once a context is known. Each accessor checks prefs for null and then writes
 * nothing, or returns null or "" as its default.
 */
package com.ixderex.statistics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderex.music.SDKEngine;

/**
 * Holds the SDK preferences, such as the storage path and the last CDN IP.
 */
public class CdnIpProvider {
	
	public static int MODE_1 = 1;
	public static int MODE_2 = 2;
	public static int MODE_3 = 3;
	public static int MODE_4 = 4;
	
	private static CdnIpProvider instance = null;
	public final String firstLoginKey = "KEY.FIRST.LOGIN.UPDATA35";
	public final String localMusicSortedKey = "KEY.LOCAL.MUSIC.SORTED";
	public final String localSingerSortedKey = "KEY.LOCAL.SINGER.SORTED";
	public final String localAlbumSortedKey = "KEY.LOCAL.ALBUM.SORTED";
	public final String firstScannerInitKey = "KEY.FIRST.INIT.SCANNERDB";
	private final String qqPreviousNumberKey = "QQPREVIONNUMBER";
	private final String qqMusicCurrentChidKey = "QQMUSIC_CURRENT_CHID";
	private final String qqMusicOrigIdKey = "QQMUSIC_ORIGID";
	
	protected static SharedPreferences prefs = null;
	private static Context appContext = null;

	public static synchronized CdnIpProvider getInstance() {
		if (null == instance) {
			instance = new CdnIpProvider();
		}
		// On the first call the constructor has just set appContext from SDKEngine, so this opens
		// the preferences from that context; after that prefs stays as it is.
		if (null == prefs && null != appContext)
			prefs = appContext.getSharedPreferences("tingmusic",
					Context.MODE_MULTI_PROCESS);
		return instance;
	}

	/**
	 * Clears the singleton so the next getInstance builds a new one, but leaves prefs alone, so a
	 * new context does not reopen preferences already opened.
	 */
	public static void setContext(Context context) {
		instance = null;
		appContext = context;
	}

	/**
	 * setContext here nulls instance while it is being built; getInstance assigns the new object
	 * right after the constructor returns.
	 */
	private CdnIpProvider() {
		setContext(SDKEngine.getInstance().getContext());
	}
	
	public void setSdkFilePath(String path) {
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("KEY_SDK_FILE_PATH", path);
			// commit writes synchronously and its result is ignored.
			editor.commit();
		}
	}
	
	public String getSdkFilePath() {
		String path = null;
		if (null != prefs) {
			path = prefs.getString("KEY_SDK_FILE_PATH", null);
		}
		return path;
	}
	
	public String getLastCdnIp() {
		// Returns "" both when prefs is not open and when the key is absent.
		String lastCdnIp = "";
		if (null != prefs) {
			lastCdnIp = prefs.getString("KEY_LAST_CDN_IP", "");
		}
		return lastCdnIp;
	}
}
