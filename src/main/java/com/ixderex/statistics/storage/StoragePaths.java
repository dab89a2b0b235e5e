/*
 * Resolves directories on external storage. The log directory sits under the default SDK folder
 * and is created at most once per process. The SDK storage path prefers thirdSdkPath, then the
 * path saved through CdnIpProvider, then the default folder. A configured path that already exists
 * or can be created is saved to preferences before it is returned.
 */
package com.ixderex.statistics.storage;

import android.os.Environment;
import android.text.TextUtils;

import com.ixderex.statistics.StatisticsLog;

import java.io.File;

public class StoragePaths {
	/**
	 * Set before mkdirs runs, so a failed mkdirs is not tried again on later calls.
	 */
	private static boolean logDirInitialized = false;
	private static String thirdSdkPath = null;
	
	/**
	 * 外置卡是否可用
	 * 
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		try {
			String status = Environment.getExternalStorageState();
			return status.equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			// Any exception here, including a null state string, ends as false.
			StatisticsLog.logError("StorageHelper", e.getMessage());
		}
		return false;
	}
	
	/**
	 * 获取日志的路径
	 * 
	 * @return log路径
	 */
	public static String getLogPath() {
		StringBuilder logPath = new StringBuilder();
		// The default path ends with "/", so appending "log/" gives ".../97ting_sdk/log/".
		logPath.append(getDefaultStoragePath());
		logPath.append("log/");

		if (!logDirInitialized) {
			StatisticsLog.logInfo("StorageHelper", "getLogPath init");
			File file = new File(logPath.toString());
			logDirInitialized = true;
			if (!file.exists()) {
				boolean result = file.mkdirs();
				StatisticsLog.logInfo("StorageHelper", "getLogPath:" + result);
			}
		}
		return logPath.toString();
	}
	
	/**
	 * Returns the SDK storage path, falling back to the default path.
	 * 
	 * @return storage path
	 */
	public static String getStoragePath() {
		if (!TextUtils.isEmpty(thirdSdkPath)) {
			boolean result = false;
			try {
				String path = thirdSdkPath;
				// An exception from the validator or any later step is logged, and the default
				// path is returned.
				PathValidator.validate(path);
				File file = new File(path);
				if (!file.exists()) {
					result = file.mkdirs();
				} else {
					CdnIpProvider.getInstance().setSdkFilePath(path);
					return thirdSdkPath;
				}
				if (result) {
					CdnIpProvider.getInstance().setSdkFilePath(path);
					StatisticsLog.logInfo("StorageHelper", "thirdsdkpath mkdirs success");
					return thirdSdkPath;
				}else {
					StatisticsLog.logError("StorageHelper", "thirdsdkpath mkdirs fail");
				}
			} catch (Exception e) {
				StatisticsLog.logError("StorageHelper", "getstoragepath exception");
				e.printStackTrace();
			}
		}else {
			// The saved path is returned without checking that it still exists.
			String path = CdnIpProvider.getInstance().getSdkFilePath();
			if (!TextUtils.isEmpty(path)) {
				return path;
			}else {
				StatisticsLog.logError("StorageHelper", "thirdsdkpath is empty");
			}
		}
		return getDefaultStoragePath();
	}
	
	private static String getDefaultStoragePath() {
		// For example, an external directory of "/sdcard" gives "/sdcard/97ting_sdk/".
		return Environment.getExternalStorageDirectory().getPath()+ File.separator +"97ting_sdk/";
	}
}
