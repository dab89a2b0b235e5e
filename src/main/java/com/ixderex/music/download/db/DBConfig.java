/*
 * Names the content provider authority and builds the download table's content URI from it and
 * DBHelper's table name.
 */
package com.ixderex.music.download.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBConfig {

	/**
	 * Content URI of the download table served by DownloadContentProvider; the column names are
	 * the ones DBHelper creates.
	 */
	public static final class DownloadItemColumns implements BaseColumns {
		/**
		 * Must equal the authority the provider is registered under, or resolvers find no provider
		 * for the URI.
		 */
		public static final String AUTHORITY = "Ultimate.Music.MP3";

		public static Uri getContentUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + DBHelper.TABLE_DOWNLOAD);
		}
	}
}
