package com.ixderex.aliad;

import android.content.Context;
import android.database.Cursor;

import com.ixderex.aliad.cache.AdContract;
import com.ixderex.aliad.cache.CacheDatabaseHelper;
import com.ixderex.utils.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdCacheDao{
	private final CacheDatabaseHelper database;

	private static AdCacheDao sInstance;

	private AdCacheDao(Context context) {
		database = CacheDatabaseHelper.getInstance(context, "TingAd.db", 2);
	}

	protected static synchronized AdCacheDao getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdCacheDao(context);
		}
		return sInstance;
	}

	/**
	 * Returns ads for adId that are live at time, earliest start first; null, not an empty list,
	 * when none match.
	 */
	protected List<CacheEntry> queryEntries(int adId, long time) {
		List<CacheEntry> entries = null;
		StringBuilder selection = new StringBuilder();
		selection.append("aid").append("=?");
		selection.append(" AND ");
		// Both bounds are strict, so an ad is not returned exactly at its start or end time.
		selection.append("start_time").append("<?");
		selection.append(" AND ");
		selection.append("end_time").append(">?");
		String[] selectionArgs = new String[] { String.valueOf(adId), String.valueOf(time), String.valueOf(time) };
		StringBuilder orderBy = new StringBuilder();
		orderBy.append("start_time").append(" ASC");
		Cursor c = database.query(AdContract.CacheTable.getContentUri(), null, selection.toString(), selectionArgs,
				orderBy.toString());
		if (c != null && c.getCount() > 0) {
			entries = new ArrayList<>();
			c.moveToFirst();
			do {
				entries.add(new CacheEntry(c));
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return entries;
	}

	protected void deleteEntry(int id) {
		StringBuilder selection = new StringBuilder();
		selection.append("_id").append("=?");
		String[] selectionArgs = new String[] { String.valueOf(id) };
		database.delete(AdContract.CacheTable.getContentUri(), selection.toString(), selectionArgs);
	}

	protected void deleteExpired(Context context, long time) {
		List<CacheEntry> entries = null;
		StringBuilder selection = new StringBuilder();
		selection.append("end_time").append("<?");
		selection.append(" AND ");
		// Rows with a zero start or end time are never treated as expired.
		selection.append("start_time").append("!=0");
		selection.append(" AND ");
		selection.append("end_time").append("!=0");
		String[] selectionArgs = new String[] { String.valueOf(time) };
		Cursor c = database.query(AdContract.CacheTable.getContentUri(), null, selection.toString(), selectionArgs, null);
		if (c != null && c.getCount() > 0) {
			entries = new ArrayList<>();
			c.moveToFirst();
			do {
				entries.add(new CacheEntry(c));
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		// Cached files are removed before the row, while the entry still gives their paths.
		if (entries != null) {
			Iterator<CacheEntry> iter = entries.iterator();
			while (iter.hasNext()) {
				CacheEntry entry = iter.next();
				FileUtil.deleteFile(entry.getBigPic(context));
				FileUtil.deleteFile(entry.getSmallPic(context));
				FileUtil.deleteFile(entry.getMp3(context));
				deleteEntry(entry.getId());
			}
		}
	}

	protected void onUpgrade(int oldVersion) {

	}
}
