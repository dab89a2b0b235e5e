/*
 * Static helpers that name downloaded song files and clamp a requested page size.
 */
package com.ixderex.music.helper;

import com.ixderex.utils.FileUtil;
import com.ixderex.utils.TextUtil;

/**
 * 本地音乐管理
 * 
 */
public class MusicHelper {
	/**
	 * Joins the non-empty parts with '-' in the order album name, song name, song id, album id,
	 * bitrate, then appends suffix with no separator. For example, album A, song S, bitrate 128
	 * and suffix .mp3 give A-S-128.mp3 before filterFileName runs.
	 */
	public static String generateFileName(String maxBitrate, String songName, String songId,String albumName,String albumId, String suffix) {
		StringBuilder sb = new StringBuilder();
		if(! TextUtil.isEmpty(albumName)){
			sb.append(albumName);
		}
		if (! TextUtil.isEmpty(songName)) {
			if (!TextUtil.isEmpty(sb)) {
				sb.append("-");
			}
			sb.append(songName);
		}
		if (! TextUtil.isEmpty(songId)) {
			if (!TextUtil.isEmpty(sb)) {
				sb.append("-");
			}
			sb.append(songId);
		}
		if(! TextUtil.isEmpty(albumId)){
			if (!TextUtil.isEmpty(sb)) {
				sb.append("-");
			}
			sb.append(albumId);
		}
		if (! TextUtil.isEmpty(maxBitrate)) {
			if (!TextUtil.isEmpty(sb)) {
				sb.append("-");
			}
			sb.append(maxBitrate);
		}
		if (! TextUtil.isEmpty(suffix)) {
			sb.append(suffix);
		}		
		return FileUtil.filterFileName(sb.toString());
	}
	

	/**
	 * Values of zero or below become 20 and values of 100 or more become 100; e.g. 0 gives 20, 150
	 * gives 100, and 35 stays 35.
	 */
	public static int getPageSize(int pageSize) {
		int NUM_PER_PAGE = 20;
		final int MAX_PAGE_SIZE = 100;
		if (pageSize <= 0) {
			pageSize = NUM_PER_PAGE;
		} else if (pageSize >= MAX_PAGE_SIZE) {
			pageSize = MAX_PAGE_SIZE;
		}
		
		return pageSize;
	}
}
