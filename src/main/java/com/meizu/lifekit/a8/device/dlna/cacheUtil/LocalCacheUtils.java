/*
 * Stores bitmaps as JPEG files under an img folder in the app's external cache directory, keyed by
 * URL, and reads them back into the shared memory cache. Exceptions in either direction are
 * printed and swallowed, in which case getBitmap returns null.
 */
package com.meizu.lifekit.a8.device.dlna.cacheUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalCacheUtils {
    private String CACHE_DIR;
    private MemoryCacheUtils memoryCacheUtils;
    public LocalCacheUtils(MemoryCacheUtils memoryCacheUtils,Context context){
        CACHE_DIR=context.getExternalCacheDir()+"/img";
        this.memoryCacheUtils=memoryCacheUtils;
    }

    public Bitmap  getBitmap(String url) {

        try {
            // The url is used unchanged as a relative file name, so slashes in it become
            // subdirectories under CACHE_DIR.
            String fileName = url;
            File file = new File(CACHE_DIR, fileName);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file
                        .getAbsolutePath());

                // 将图片存储到内存
                memoryCacheUtils.putBitmap(url, bitmap);

                return bitmap;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void saveBitmap(String url, Bitmap bitmap) {
        FileOutputStream fos = null;

        try {
            String fileName = url;
            File file = new File(CACHE_DIR, fileName);
            // An existing file is never overwritten, so the first saved image for a url stays.
            if (file.exists()) {
                return;
            }
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                // Creates the img folder and any subdirectories produced by slashes in the url.
                parentFile.mkdirs();
            }

            fos = new FileOutputStream(file);

            // Quality 100 is the highest JPEG setting; the stream is closed in finally even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
