/*
 * Bridges the device's MediaStore and the covers inside audio files to Track objects.
 * scanAllAudioFiles turns each music row into a Track, retrieveBitmap decodes the cover stored in
 * a file, getBitmap looks only in the caches, and fetchBitmapAsyncCache hands an ImageView to
 * ImageCacheUtils for display.
 */
package com.meizu.lifekit.a8.device.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.meizu.lifekit.a8.device.dlna.cacheUtil.ImageCacheUtils;
import com.meizu.lifekit.a8.device.dlna.cacheUtil.LocalCacheUtils;
import com.meizu.lifekit.a8.device.dlna.cacheUtil.MemoryCacheUtils;
import com.meizu.lifekit.a8.entity.Track;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地音乐工具: the phone's songs from MediaStore as Tracks played through DLNA (cp "dlan_player",
 * playUrl the file path, duration in milliseconds, no cover URL), and the cover pictures embedded
 * in the files.
 */
public class LocalMusicUtil {
    private static final String TAG = LocalMusicUtil.class.getSimpleName();
    public static final String CP_LOCAL = "dlan_player";

    /**
     * Column order matters here. scanAllAudioFiles reads these columns by index 0 to 6, so
     * inserting or moving one shifts every field it fills.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
    };

    /**
     * 扫描所有音乐文件. Runs a query on the caller's thread: call it off the main thread. No
     * provider or no permission gives an empty list.
     */
    public static ArrayList<Track> scanAllAudioFiles(Context context) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        Cursor cursor = null;
        try {
            // Only rows flagged IS_MUSIC are read, in MediaStore's default sort order.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, MediaStore.Audio.Media.IS_MUSIC + "!=0", null,
                    MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            // query may return null; the loop is then skipped and the list stays empty.
            while (cursor != null && cursor.moveToNext()) {
                Track track = new Track();
                track.setTrackID(cursor.getString(0));
                track.setTrackTitle(cursor.getString(1));
                track.setArtistName(cursor.getString(2));
                track.setArtistID(cursor.getString(3));
                track.setAlbumName(cursor.getString(4));
                // DURATION is in milliseconds, and DATA is the file path that becomes playUrl.
                track.setDuration(cursor.getInt(5));
                track.setPlayUrl(cursor.getString(6));
                track.setCp(CP_LOCAL);
                tracks.add(track);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "scan audio files failed: " + e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tracks;
    }

    /**
     * The cover of the file at url from the caches only (memory, then the cache folder); null
     * when neither holds it.
     */
    public static Bitmap getBitmap(Context context, String url) {
        MemoryCacheUtils memoryCache = new MemoryCacheUtils();
        Bitmap bitmap = memoryCache.getBitmap(url);
        // The memory cache is passed to LocalCacheUtils, so both lookups use the same instance.
        return bitmap != null ? bitmap : new LocalCacheUtils(memoryCache, context).getBitmap(url);
    }

    /**
     * Reads the picture embedded in the audio file at url; null when it has none or cannot be
     * read.
     */
    public static Bitmap retrieveBitmap(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource takes a file path and throws IllegalArgumentException for one it
            // cannot open; the catch below turns that into null.
            retriever.setDataSource(url);
            byte[] picture = retriever.getEmbeddedPicture();
            // decodeByteArray also gives null when the bytes are not an image format it can read.
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            Log.w(TAG, "no picture in " + url + ": " + e);
            return null;
        } finally {
            try {
                // release runs on every path, including the returns above. Its IOException is
                // caught and only logged, so it cannot replace the result.
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, "release: " + e);
            }
        }
    }

    /**
     * Shows the cover of the file at url in imageView: from the caches at once, else read from
     * the file in the background. The view's tag is set to url, so a row recycled for another
     * file meanwhile is left alone. Call it on the main thread.
     */
    public static void fetchBitmapAsyncCache(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // An empty url clears the image, so the view does not keep a previous file's cover.
            imageView.setImageBitmap(null);
            return;
        }
        imageView.setTag(url);
        new ImageCacheUtils(context.getApplicationContext()).display(imageView, url);
    }
}
