/*
 * Creates a directory after recursively creating any missing ancestors, walking up getParentFile
 * until it reaches a folder that already exists.
 */
package com.meizu.lifekit.utils.common;

import android.util.Log;

import java.io.File;

public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();

	
	/**
	 * 创建文件夹 此接口保证多级目录都创建成功（即使父文件夹 不存在）
	 * @param dir 传入以文件 对象形成创建新的 文件夹（目录）
	 */
	public static boolean makeParentDirForDir(File dir) {
		if (dir.getParentFile().exists()) {
			if (!dir.mkdir()) {
				Log.w(TAG, "if mkdir failed!"+"dir="+dir.getAbsolutePath()+" ,maybe the file is exists");
			}
		} else {
			makeParentDirForDir(dir.getParentFile());
			if (!dir.mkdir()) {
				Log.w(TAG, "else mkdir failed!"+"dir="+dir.getAbsolutePath()+" ,maybe the file is exists");
			}
		}
		// Returns true in every case; a failed mkdir, including one for an existing folder, is
		// only logged.
		return true;
	}
}
