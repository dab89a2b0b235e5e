/*
 * Names the ad cache table, its columns and its content URI. CacheDatabaseHelper uses these names
 * to build the schema and to register URI patterns, so a change here must match the authority and
 * path strings there.
 */
package com.ixderex.aliad.cache;

import android.net.Uri;
import android.provider.BaseColumns;

public class AdContract {

	public static final class CacheTable implements BaseColumns {

		public static Uri getContentUri() {
			// Authority "TingAd" and path "Cache" match the CACHE pattern in CacheDatabaseHelper;
			// a new Uri object is parsed on each call.
			return Uri.parse("content://TingAd/Cache");
		}

		public static final String TABLE = "Cache";

		public static final String AID = "aid";
		public static final String DING_XIANG_IMG = "ding_xiang";
		public static final String DING_XIANG_VIDEO = "ding_xiang_md";
		public static final String BIG_IMG = "datu";
		public static final String SMALL_IMG = "xiaotu";
		public static final String VIDEO = "yinpin";
		public static final String URL = "url";
		public static final String CLICK_URL = "click";
		public static final String IMPRESSION_URL = "impression";
		/**
		 * The PAUSE_URL constant is stored in a column named "playstart".
		 */
		public static final String PAUSE_URL = "playstart";
		public static final String EVENT_URL = "event";
		public static final String DOWNLOAD_URL = "download";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String ATYPE = "atype";
		public static final String DISPLAY_TIME = "display_time";
		public static final String ENABLE_CLICK = "enable_click";
		public static final String ENABLE_SKIP = "enable_skip";

		/**
		 * CacheDatabaseHelper.query applies this when the caller gives no order, so rows come back
		 * earliest start_time first.
		 */
		public static final String DEFAULT_SORT_ORDER = "start_time ASC";
	}
	
	
}
