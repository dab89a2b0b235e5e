/*
 * Keeps key-value pairs in access order and drops the least recently used ones when put pushes the
 * size over the maximum, or on trim and evictAll. Every drop goes through trimTo, which removes
 * entries under the lock and then calls recycleEldestEntry for each one outside it.
 */
package com.ixderex.java;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * LRU map holding at most maxSize entries; trim() shrinks it to trimSize (on low memory). Every
 * entry that leaves through eviction, trim or evictAll is handed to recycleEldestEntry.
 */
public class LruCache2<K, V> {
    /**
     * The third argument true orders entries by access, so get moves a key to the end and
     * iteration starts at the least recently used one; because get changes that order, it must
     * hold the lock too.
     */
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int mMaxSize;
    private final int mTrimSize;

    public LruCache2(int maxSize, int trimSize) {
        mMaxSize = maxSize;
        mTrimSize = trimSize;
    }

    /**
     * Called with each value that leaves the cache other than by remove or replacement.
     */
    public void recycleEldestEntry(V value) {
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    /**
     * A replaced value is returned, not recycled. Example: with maxSize 3 and keys a, b, c,
     * calling get(a) and then put(d) evicts b.
     */
    public V put(K key, V value) {
        V previous;
        synchronized (this) {
            previous = mMap.put(key, value);
        }
        trimTo(mMaxSize);
        return previous;
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }

    public synchronized int size() {
        return mMap.size();
    }

    public synchronized boolean isEmpty() {
        return mMap.isEmpty();
    }

    public void trim() {
        trimTo(mTrimSize);
    }

    public void evictAll() {
        trimTo(0);
    }

    /**
     * Callbacks run after the lock is released, so a subclass may call back into the cache; a size
     * of 0 empties it, and a size at or above the current count removes nothing.
     */
    private void trimTo(int size) {
        List<V> evicted = new ArrayList<V>();
        synchronized (this) {
            Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
            while (mMap.size() > size && it.hasNext()) {
                evicted.add(it.next().getValue());
                it.remove();
            }
        }
        for (V value : evicted) {
            recycleEldestEntry(value);
        }
    }

    @Override
    public synchronized String toString() {
        return "LruCache2[maxSize=" + mMaxSize + ", size=" + mMap.size() + ", keys=" + mMap.keySet() + "]";
    }
}
