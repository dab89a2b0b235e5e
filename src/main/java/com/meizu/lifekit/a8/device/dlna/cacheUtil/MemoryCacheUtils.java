/*
 * Wraps one static LruCache shared by every instance, sized to an eighth of the maximum heap and
 * measured in bitmap bytes, so the least recently used entries are evicted once the total exceeds
 * that.
 */
package com.meizu.lifekit.a8.device.dlna.cacheUtil;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存缓存: one LruCache for the whole app, an eighth of the heap, so every
 * ImageCacheUtils sees the images the others have loaded.
 */
public class MemoryCacheUtils {
    private static final LruCache<String, Bitmap> sCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public Bitmap getBitmap(String url) {
        // A null url counts as a miss, because LruCache rejects null keys.
        return url == null ? null : sCache.get(url);
    }

    /** A file without a picture gives no bitmap; nothing is stored for it. */
    public void putBitmap(String url, Bitmap bitmap) {
        // LruCache throws on null keys or values, hence both checks.
        if (url != null && bitmap != null) {
            sCache.put(url, bitmap);
        }
    }
}
