/*
 * Singleton two-tier cache with an in-memory LruCache2 in front of the SQLite table behind
 * CacheDbHelper. putData writes to memory and queues a database insert. getData tries memory
 * first, then falls back to the database by filling the caller's empty object. Every entry it
 * finds is recorded in entriesById, and once the pending entries pass maxSize a background job
 * writes their last-used and valid times back. removeData clears the key from both tiers, and the
 * database delete runs on a pool thread.
 */
package com.ixderex.cache;

import android.content.Context;

import com.ixderex.cache.db.CacheDbHelper;
import com.ixderex.java.LruCache2;
import com.ixderex.music.manager.DatabaseThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.concurrent.ConcurrentHashMap;

public class DataCache {
	/**
	 * Pending entries are flushed when their count goes above this, so the eleventh distinct entry
	 * starts a write-back.
	 */
	private final int maxSize = 10;
	
	private Context context;
	
	private static DataCache instance;

	protected LruCache2<String, CacheEntry> memoryCache;
	
	private int hitCount = 0;
	
	private int missCount = 0;

	/**
	 * Keyed by entry.hashCode(), which CacheEntry does not override, so the same entry object read
	 * twice stays a single pending item.
	 */
	private ConcurrentHashMap<Integer, CacheEntry> entriesById = new ConcurrentHashMap<Integer, CacheEntry>();
	
	private int expireSeconds = 60;

	private DataCache() {
		
	}
	
	private DataCache(Context context) {
		this.context = context;
		// Entries dropped by the LRU reach onEntryEvicted, whose body is empty.
		memoryCache = new LruCache2(2, 0) {
			// evicted entries are not written back anywhere
			public void onEntryEvicted(CacheEntry entry) {
			}

			@Override
			public void recycleEldestEntry(Object evicted) {
				onEntryEvicted((CacheEntry) evicted);
			}
		};
	}

	/**
	 * The first context passed is kept; contexts passed in later calls are ignored once the
	 * instance exists.
	 */
	public static DataCache getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (DataCache.class) {
			if (instance == null) {
				instance = new DataCache(context);
			}
		}
		return instance;
	}
	
	private void persistEntries() {
		Job job = new Job() {
			@Override
			protected void run() {
				CacheEntry entry;
				// Keys are copied first so entries can be removed while looping. Each removed
				// entry goes to updateEntry, which queues its own job on another pool.
				Object[] keys = entriesById.keySet().toArray();
				for (Object key : keys) {
					entry = entriesById.remove((Integer) key);
					CacheDbHelper.getInstance(context).updateEntry(entry);
				}
			}
		};
		DatabaseThreadPool.submit(job);
	}
	
	private void saveEntryToDb(CacheEntry entry) {
		CacheDbHelper.getInstance(context).insertEntry(entry);
	}
	
	/**
	 * 添加数据到内存缓存中
	 * 
	 * @param key
	 * @param data
	 */
	private void putInMemory(String key, CacheEntry data) {
		// An entry whose serialize gives null or empty text is not stored in memory. This also
		// covers an entry with no object.
		if (TextUtil.isEmpty(key) || data == null 
				|| TextUtil.isEmpty(data.serialize())) {
			return;
		}
		memoryCache.put(key, data);
	}
	
	/**
	 * The caller's emptyData becomes the entry's object and is filled in place. If no row matches,
	 * queryEntry gives null, which putInMemory skips.
	 */
	private CacheEntry loadEntryFromDb(String key, CacheableData data) {
		CacheEntry entry = new CacheEntry();
		entry.setObject(data);
		entry = CacheDbHelper.getInstance(context).queryEntry(key, entry);
		putInMemory(key, entry);
		return entry;
	}
	
	/**
	 * An empty key or null emptyData returns null without throwing and without touching the
	 * counters. Otherwise a found value is always returned or reported through an exception.
	 */
	public CacheableData getData(String key, CacheableData emptyData) 
			throws DataExpiredException, DataNotCachedException {
		CacheableData object = null;
		if (TextUtil.isEmpty(key) || emptyData == null) {
			return object;
		}
		CacheEntry value = memoryCache.get(key);
		if (value == null) {
			value = loadEntryFromDb(key, emptyData);
			if (value != null) {
				LogUtil.d("DataCache", "load from db key = " + key);
			}
		} else {
			LogUtil.d("DataCache", "load from memory key = " + key);
		}
		CacheEntry entry = value;
		if (entry != null) {
			entry.setLastUsedTime(System.currentTimeMillis());
			// This runs before the expiry check, so expired entries are also queued for write-back
			// and counted as hits before getData throws.
			entriesById.put(entry.hashCode(), entry);
			if (entriesById.size() > maxSize) {
				persistEntries();
			}
			object = value.getObject();
		}
		if (object == null) {
			missCount++;
		} else {
			hitCount++;
		}
		if (object == null) {
			throw new DataNotCachedException();
		}
		// An expired entry stays in memory and in the database. The caller only learns of the
		// expiry through the exception.
		if (value.isExpired()) {
			throw new DataExpiredException();
		}
		return object;
	}
	
	/**
	 * 添加数据到缓存中, 不能缓存已经过期的数据
	 * 
	 * @param key
	 * @param data
	 * @param validTime 有效时间
	 * @return May return null, when data is null
	 */
	public CacheableData putData(String key, CacheableData data, long validTime) {
		CacheableData object = null;
		// A zero or negative validTime is rejected, as is data that reports itself not cacheable.
		if (TextUtil.isEmpty(key) || data == null || !data.isCacheable() || validTime <= 0) {
			return object;
		}
		long curTime = System.currentTimeMillis();
		CacheEntry entry = new CacheEntry(key, data, curTime, validTime);
		putInMemory(key, entry);
		// The row's enter_time is taken again inside insertEntryData, a moment after curTime, and
		// is written later on a pool thread.
		saveEntryToDb(entry);
		return data;
	}
	
	/**
	 * 删除缓存
	 * 
	 * @param key 
	 */
	public void removeData(String key) {
		if (memoryCache != null)
			memoryCache.remove(key);
		CacheDbHelper.getInstance(context).deleteEntry(key);
	}
}
