/*
 * Singleton SQLiteOpenHelper over one "cache" table keyed by a UNIQUE text key, holding serialized
 * data plus enter, last-used and valid times. The writable database is opened in the constructor.
 * Queries run on the calling thread, while writes are wrapped in Jobs: inserts go to
 * DatabaseThreadPool, and updates and deletes go to DataRequestThreadPool, so no order between
 * those two pools is set here. Each insert is followed by trimCache, which caps the row count.
 * Raising the version drops and recreates the table, losing every cached row.
 */
package com.ixderex.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixderex.cache.CacheEntry;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.DatabaseThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

/**
 * 缓存表
 * 
 * id                   这一行的ID
 * key (UNIQUE)         缓存KEY
 * data                 数据
 * enter_time           进入缓存的时间
 * last_used_time       最后一次使用的时间
 * valid_time           有效时间
 * 
 */
public class CacheDbHelper extends SQLiteOpenHelper {
	private static CacheDbHelper instance = null;
	private SQLiteDatabase database = null;
	/**
	 * Upper bound on rows that trimCache keeps.
	 */
	private static int MAX_ENTRIES = 200;
	
	private CacheDbHelper(Context context) {
		// Version 2. A higher number makes onUpgrade wipe the table.
		super(context, "97ting_cache.db", null, 2);
		openDatabase();
	}
	
	/**
	 * Returns the stored helper when one exists; otherwise it builds one from this context and
	 * stores it.
	 */
	public static CacheDbHelper getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (CacheDbHelper.class) {
			instance = new CacheDbHelper(context);
		}
		return instance;
	}
	
	private void createTable(SQLiteDatabase database) {
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS cache ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "key TEXT UNIQUE," 
					+ "data TEXT NOT NULL," 
					+ "enter_time INTEGER NOT NULL," 
					+ "last_used_time INTEGER NOT NULL,"
					+ "valid_time INTEGER NOT NULL" 
					+ "); ");
		} catch (SQLException e) {
			LogUtil.e("CacheDBHelper", "create cache db err");
			e.printStackTrace();
		}
	}
	
	/**
	 * Columns are found by name. The data is decoded into the entry's current object before the
	 * time fields are set.
	 */
	private void fillEntry(CacheEntry entry, Cursor cursor) {
		if (entry == null || cursor == null) {
			return;
		}
		entry.setKey(cursor.getString(cursor.getColumnIndex("key")));
		entry.parseObject(cursor.getString(cursor.getColumnIndex("data")));
		entry.setEnterTime(cursor.getLong(cursor.getColumnIndex("enter_time")));
		entry.setLastUsedTime(cursor.getLong(cursor.getColumnIndex("last_used_time")));
		entry.setValidTime(cursor.getLong(cursor.getColumnIndex("valid_time")));
	}
	
	/**
	 * If opening fails, database stays null.
	 */
	private void openDatabase(){
		try {
			database = getWritableDatabase();
		}catch(IllegalStateException e){
			database = null;
		}catch(SQLiteException e){
			database = null;
		}
	}
	
	/**
	 * delete table
	 * @param database
	 */
	private void dropTable(SQLiteDatabase database){
		try {
			database.execSQL("DROP TABLE IF EXISTS cache");
		} catch (SQLException e) {
			LogUtil.e("CacheDBHelper", "can not  drop table cache");
			e.printStackTrace();
		}
	}
	
	/**
	 * close database
	 */
	private void closeDatabase(){
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				LogUtil.d("CacheDBHelper", "closeDataBase error");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * get entry by key
	 * @param key 
	 * @return entry
	 */
	public CacheEntry queryEntry(String key, CacheEntry entry) {
		LogUtil.d("CacheDBHelper", "get key : " + key);
		if (TextUtil.isEmpty(key) || entry == null) {
			LogUtil.d("CacheDBHelper", "get error , url is invalidate");
			return null;
		}
		String selection = "key=?";
		String[] selectionArgs = { key };
		// Passing null for columns reads every column. Since key is UNIQUE, at most one row
		// matches, and only the first is read.
		Cursor cursor = database.query("cache", null, selection, selectionArgs, null, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		fillEntry(entry, cursor);
		cursor.close();
		return entry;
	}
	
	public void trimCache() {
		// Deletes the oldest rows by last_used_time above MAX_ENTRIES. With 205 rows, max(5, 0)
		// removes the 5 least recently used; with 150 rows, max(-50, 0) removes none.
		String sql = " _id IN (SELECT _id FROM cache ORDER BY last_used_time LIMIT 0, max((SELECT COUNT(*) FROM CACHE)-"  + MAX_ENTRIES + ", 0))";
		database.delete("cache", sql, null);
	}
	
	/**
	 * insert cache entry
	 * @param entry 
	 */
	public void insertEntry(final CacheEntry entry) {
		// If serialize returns null, insertEntryData returns without writing. Only the entry's
		// validTime is stored; its enterTime is not.
		insertEntryData(entry.getKey(), entry.serialize(), entry.getValidTime());
	}
	
	/**
	 * delete cache entry
	 * @param key 
	 */
	public void deleteEntry(String key) {
		
		if (TextUtil.isEmpty(key)) {
			LogUtil.d("CacheDBHelper", "delete error , key is invalidate");
			return;
		}
		final String[] keys = { key };
		final Job job = new Job() {
			@Override
			protected void run() {
				database.delete("cache", "key=?", keys);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * insert a cache row, replacing any row with the same key
	 */
	public void insertEntryData(String key, String data, long validTime) {
		// Nothing is written for an empty key or empty data.
		if (TextUtil.isEmpty(key) || TextUtil.isEmpty(data)) {
			return;
		}
		final ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("data", data);
		// Both times come from the clock at this call, not at the time the job runs.
		values.put("enter_time", System.currentTimeMillis());
		values.put("last_used_time", System.currentTimeMillis());
		values.put("valid_time", validTime);
		Job job = new Job() {
			@Override
			protected void run() {
				try {
					// One statement replaces a row with the same UNIQUE key, so no separate delete
					// on another pool can run after it and remove the fresh row.
					database.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
					// Trimming right after each insert keeps the table at or below MAX_ENTRIES
					// once the job finishes.
					trimCache();
				} catch (SQLiteException e) {
					LogUtil.d("Job", "insertCacheEntry error , " + e.getMessage());
				}
			}
		};
		DatabaseThreadPool.submit(job);
	}
	
	/**
	 * update cache entry last used time and valid time
	 * @param entry 
	 */
	public void updateEntry(CacheEntry entry){
		if (entry == null) {
			LogUtil.d("CacheDBHelper", "update error cacheEntry is null");
			return;
		}
		final ContentValues values = new ContentValues();
		// Only last_used_time and valid_time change. The stored data and enter_time stay as
		// inserted.
		values.put("last_used_time", entry.getLastUsedTime());
		values.put("valid_time", entry.getValidTime());
		final String[] keys = { entry.getKey() };
		Job job = new Job() {
			@Override
			protected void run() {
				database.update("cache", values, "key=?", keys);
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	@Override
    protected void finalize() throws Throwable{
        super.finalize();
        // The shared database handle is closed when the helper is finalized.
        closeDatabase();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
		// Keeps the handle passed in during creation, so it is set even before getWritableDatabase
		// returns in openDatabase.
		this.database = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d("CacheDBHelper", "onupgrade oldVersion = " + oldVersion +" and newVersion is " + newVersion);
		// Drop and recreate discards all cached data on any version change.
		dropTable(db);
		createTable(db);
	}
}
