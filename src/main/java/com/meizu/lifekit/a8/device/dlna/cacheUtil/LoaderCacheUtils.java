/*
 * Fetches a bitmap on the shared thread pool, stores it in the memory and file caches, and posts
 * it back to the calling thread for display. display and ImgLoaderRunnable communicate through the
 * bitmap and handler fields: the runnable writes bitmap, then messages handler, whose
 * handleMessage reads it.
 */
package com.meizu.lifekit.a8.device.dlna.cacheUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.utils.common.ThreadPool;

public class LoaderCacheUtils {


    private static final int UPDATE_UI = 1793;
    private final ThreadPool threadPool = ThreadPool.getInstance();
    private MemoryCacheUtils memoryCacheUtils;
    private LocalCacheUtils localCacheUtils;
    private Bitmap bitmap;
    private Handler handler;

    public LoaderCacheUtils(MemoryCacheUtils memoryCacheUtils, LocalCacheUtils localCacheUtils) {
        this.memoryCacheUtils = memoryCacheUtils;
        this.localCacheUtils = localCacheUtils;
    }
    public  void display(Context context,final ImageView imageView, final String url) {
        // The no-argument Handler binds to the current thread's Looper, so display must be called
        // from a thread that has one, such as the main thread; each call replaces the previous
        // handler.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Sets the image only if the view is still tagged with this url, so a row recycled
                // for another track keeps its own image; the view must carry a tag when the
                // message arrives.
                if (imageView.getTag().equals(url)) {
                    imageView.setImageBitmap(bitmap);
                }

                super.handleMessage(msg);
            }

        };
        threadPool.execute(new ImgLoaderRunnable(context,url));
    }

    /**
     * 异步加载图片的任务
     *
     */
    class ImgLoaderRunnable implements Runnable {

        private String url;
        private Context context;
        public ImgLoaderRunnable(Context context,String url) {
            this.context=context;
            this.url = url;
        }

        @Override
        public void run() {
            // 获取图片
            bitmap = LocalMusicUtil.retrieveBitmap(context,url);

            // 存储内存缓存
            memoryCacheUtils.putBitmap(url, bitmap);

            // 存储本地缓存
            localCacheUtils.saveBitmap(url, bitmap);

            // The message code is not read by handleMessage; the message only wakes the handler's
            // thread.
            handler.sendEmptyMessage(UPDATE_UI);
        }
    }
}
