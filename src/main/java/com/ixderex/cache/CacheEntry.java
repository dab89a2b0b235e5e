/*
 * Holds one cached CacheableData value with its key and timing fields. serialize and parseObject
 * hand off to the held object, and isExpired decides freshness from enterTime plus validTime, both
 * in milliseconds as read from System.currentTimeMillis.
 */
package com.ixderex.cache;

public class CacheEntry {
	private CacheableData object;
	
	private String key;
	
	private long enterTime;
	
	private long validTime;
	
	private long lastUsedTime;

	public CacheEntry() {
	}
	
	public CacheEntry(String key, CacheableData object, long enterTime, long validTime) {
		super();
		this.key = key;
		this.object = object;
		this.enterTime = enterTime;
		this.validTime = validTime;
	}

	public CacheableData getObject() {
		return object;
	}
	
	public void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}
	
	public void setObject(CacheableData object) {
		this.object = object;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public long getValidTime() {
		return validTime;
	}
	
	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}
	
	/**
	 * The value returned by parseCacheData is not kept, so only changes the held object makes to
	 * itself take effect; with no object set, the data is ignored.
	 */
	public void parseObject(String data) {
		if (this.object != null) {
			object.parseCacheData(data);
		}
	}
	
	public String getKey() {
		return key;
	}
	
	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}
	
	public String serialize() {
		if (this.object == null) {
			return null;
		}
		return this.object.buildCacheData();
	}
	
	public long getLastUsedTime() {
		return this.lastUsedTime;
	}
	
	/**
	 * Expiry is strict: an entry entered at 1000 with validTime 500 is still valid at 1500 and
	 * expired from 1501 on.
	 */
	public boolean isExpired() {
		long curTime = System.currentTimeMillis();
		if (curTime > enterTime + validTime)
			return true;
		return false;
	}
	
	@Override
	public String toString() {
		return "CacheEntry [object=" + object + ", key=" + key + ", enterTime=" + enterTime + ", validTime=" + validTime + ", lastUsedTime=" + lastUsedTime + "]";
	}
}
