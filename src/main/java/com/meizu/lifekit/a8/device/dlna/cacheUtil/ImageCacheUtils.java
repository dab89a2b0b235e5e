/*
 * Loads an image into an ImageView by checking an in-memory cache, then files in the external
 * cache directory, then a background load. The three helpers share one MemoryCacheUtils, so a file
 * hit or a background load also fills memory for the next request of the same url.
 */
package com.meizu.lifekit.a8.device.dlna.cacheUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class ImageCacheUtils {
    private static final String TAG = ImageCacheUtils.class.getSimpleName();
    private Context context;
    private MemoryCacheUtils memoryCacheUtils;
    private LocalCacheUtils localCacheUtils;
    private LoaderCacheUtils loaderCacheUtils;
    public ImageCacheUtils(Context context) {
        this.context=context;
        memoryCacheUtils=new MemoryCacheUtils();
        localCacheUtils=new LocalCacheUtils(memoryCacheUtils,context);
        loaderCacheUtils=new LoaderCacheUtils(memoryCacheUtils,localCacheUtils);
    }
    /**
     * Cache hits set the image synchronously on the caller's thread; only a miss in both caches
     * goes through LoaderCacheUtils.
     */
    public void display(ImageView imageView, String url) {

        Bitmap bitmap;

        // 从内存缓存中获取图片
            bitmap = memoryCacheUtils.getBitmap(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                Log.i(TAG, "从内存缓存中获取图片");
                return;
            }

        bitmap = localCacheUtils.getBitmap(url);
        // 从本地缓存中获取图片
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            Log.i(TAG, "从本地缓存获取图片 ");
            return;
        }

        // 异步获取图片
        Log.i(TAG, "异步获取图片");
        loaderCacheUtils.display(context,imageView,url);
    }
}
