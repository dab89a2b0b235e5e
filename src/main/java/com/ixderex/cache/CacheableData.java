/*
 * Contract for values the cache stores as a string and rebuilds.
 */
package com.ixderex.cache;

public interface CacheableData {
	
	public abstract CacheableData parseCacheData(String jsonData);
	
	public abstract String buildCacheData();
	
	public abstract boolean isCacheable();
}
