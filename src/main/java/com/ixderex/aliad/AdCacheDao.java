/*
 * Keeps ad cache rows in one table reached through CacheDatabaseHelper and the content URI of
 * AdContract.CacheTable, and shares one instance of itself. queryEntries reads the rows of one ad
 * slot whose time window is live. insertEntry replaces an earlier row for the same slot and media.
 * deleteExpired removes ended rows and their picture and audio files, calling deleteEntry for each
 * row.
 */
package com.ixderex.aliad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixderex.aliad.cache.AdContract;
import com.ixderex.aliad.cache.CacheDatabaseHelper;
import com.ixderex.utils.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdCacheDao{
	/**
	 * Helper opened on "TingAd.db" at version 2; every query and delete below goes through it.
	 */
	private final CacheDatabaseHelper database;

	private static AdCacheDao sInstance;

	private AdCacheDao(Context context) {
		database = CacheDatabaseHelper.getInstance(context, "TingAd.db", 2);
	}

	/**
	 * Creates the instance lazily. Synchronized so threads calling it at the same moment get the
	 * same object; only the first caller's Context is ever used.
	 */
	protected static synchronized AdCacheDao getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdCacheDao(context);
		}
		return sInstance;
	}

	/**
	 * Returns rows for adId whose window strictly contains time, earliest start first. Example:
	 * start_time 100 and end_time 200 match time 150, but not time 100, since both bounds are
	 * strict. Returns null, not an empty list, when nothing matches or the cursor is null.
	 */
	protected List<CacheEntry> queryEntries(int adId, long time) {
		List<CacheEntry> entries = null;
		StringBuilder selection = new StringBuilder();
		selection.append("aid").append("=?");
		selection.append(" AND ");
		selection.append("start_time").append("<?");
		selection.append(" AND ");
		selection.append("end_time").append(">?");
		String[] selectionArgs = new String[] { String.valueOf(adId), String.valueOf(time), String.valueOf(time) };
		StringBuilder orderBy = new StringBuilder();
		orderBy.append("start_time").append(" ASC");
		Cursor c = database.query(AdContract.CacheTable.getContentUri(), null, selection.toString(), selectionArgs,
				orderBy.toString());
		// A positive count guarantees a first row, so the do-while reads it before advancing; the
		// cursor is closed on both paths.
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

	/**
	 * Stores an ad, replacing the row of the same ad (slot, pictures, audio and link) fetched
	 * before.
	 */
	protected void insertEntry(CacheEntry entry) {
		// ifnull turns NULL columns into '' to match the "" that valueOf passes for null fields,
		// because a plain = in SQL never matches NULL.
		database.delete(AdContract.CacheTable.getContentUri(),
				"aid=? AND ifnull(datu,'')=? AND ifnull(xiaotu,'')=? AND ifnull(yinpin,'')=? AND ifnull(url,'')=?",
				new String[] { String.valueOf(entry.getAid()), valueOf(entry.getDatu()), valueOf(entry.getXiaotu()),
						valueOf(entry.getYinpin()), valueOf(entry.getUrl()) });
		ContentValues values = new ContentValues();
		values.put("aid", entry.getAid());
		values.put("ding_xiang", entry.getDingXiang());
		values.put("ding_xiang_md", entry.getDingXiangMD());
		values.put("datu", entry.getDatu());
		values.put("xiaotu", entry.getXiaotu());
		values.put("yinpin", entry.getYinpin());
		values.put("url", entry.getUrl());
		values.put("click", entry.getClick());
		values.put("impression", entry.getImpression());
		values.put("playstart", entry.getPlaystart());
		values.put("event", entry.getEvent());
		values.put("download", entry.getDownload());
		values.put("start_time", entry.getStartTime());
		values.put("end_time", entry.getEndTime());
		values.put("atype", entry.getAtype());
		values.put("display_time", entry.getDisplayTime());
		// Booleans are stored as integers 1 and 0.
		values.put("enable_click", entry.getEnableClick() ? 1 : 0);
		values.put("enable_skip", entry.getEnableSkip() ? 1 : 0);
		database.insert(AdContract.CacheTable.getContentUri(), values);
	}

	/**
	 * Pairs with the ifnull calls in insertEntry's delete, so a null field and a stored NULL
	 * compare equal.
	 */
	private static String valueOf(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Deletes by the row's _id, not by aid, so only that one row goes.
	 */
	protected void deleteEntry(int id) {
		StringBuilder selection = new StringBuilder();
		selection.append("_id").append("=?");
		String[] selectionArgs = new String[] { String.valueOf(id) };
		database.delete(AdContract.CacheTable.getContentUri(), selection.toString(), selectionArgs);
	}

	/**
	 * Rows with start_time or end_time of 0 never match, so they are never removed here. Example:
	 * end_time 500 with time 600 is deleted; end_time 0 is kept. For each match it deletes the big
	 * picture, small picture and mp3 files, then the row.
	 */
	protected void deleteExpired(Context context, long time) {
		List<CacheEntry> entries = null;
		StringBuilder selection = new StringBuilder();
		selection.append("end_time").append("<?");
		selection.append(" AND ");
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
		// All rows are read and the cursor closed before any file or row is deleted.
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
