/*
 * Acts as a process-wide singleton entry point that checks storage write permission, then hands
 * encrypt and decrypt requests for cached song files to a CacheFileWorker and reports results
 * through the two callback interfaces declared here. init must run first to supply the Context:
 * until then context is null, so every getFile call fails with NOT_WRITE_PERMISSION. Encoding
 * writes to a destination the caller gives. Decoding writes into the directory from
 * CacheHelper.getCacheDirPath, not the cacheDir stored by init. getSongInfo reads the embedded
 * song info without any permission check.
 */
package com.ixderex.music.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.ixderex.music.cache.crypto.CacheFileWorker;
import com.ixderex.music.cache.crypto.CacheHelper;

import java.io.FileInputStream;

public class CacheManager {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static CacheManager instance;
    /**
     * Set only by init; hasWritePermission treats a null value as no permission.
     */
    private Context context;
    /**
     * Returned by getCacheDir but not used by the decode path, which asks CacheHelper for its
     * target directory.
     */
    private String cacheDir;
    /**
     * Created once with the instance and shared by every getFile and getSongInfo call.
     */
    private CacheFileWorker fileWorker;

    private CacheManager() {
        fileWorker = new CacheFileWorker();
    }

    private boolean hasWritePermission(Context context) {
        // Below API 23 storage permission is granted at install time, so only a non-null context
        // is needed; from 23 on, the runtime grant of WRITE_EXTERNAL_STORAGE is checked.
        return context != null && (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Keep
    public static CacheManager getInstance() {
        // Fast path that skips the lock once the instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (CacheManager.class) {
            // 为了避免多个线程同时进入判断条件后在创建对象导致初始化多次,因此将对象创建过程加入同步锁
            if (instance == null) {
                instance = new CacheManager();
            }
        }
        return instance;
    }

    public String getCacheDir() {
        return this.cacheDir;
    }

    /**
     * Encrypts srcFilePath into destFilePath with no song info; every result, including the
     * permission failure, reaches callback synchronously on the calling thread.
     */
    @Keep
    public void getFile(@Nullable long songId, @Nullable String srcFilePath, @Nullable String destFilePath, @Nullable CreateFileCallback callback) {
        if (!hasWritePermission(context)) {
            callback.onError(CreateFileCallback.NOT_WRITE_PERMISSION, srcFilePath, destFilePath);
            return;
        }

        fileWorker.createFile(songId, srcFilePath, destFilePath, callback);
    }

    /**
     * Same as the other encode overload, except buf is encrypted into the header as song info,
     * which getSongInfo later returns.
     */
    @Keep
    public void getFile(@Nullable long songId, byte[] buf, @Nullable String srcFilePath, @Nullable String destFilePath, @Nullable CreateFileCallback callback) {
        if (!hasWritePermission(context)) {
            callback.onError(CreateFileCallback.NOT_WRITE_PERMISSION, srcFilePath, destFilePath);
            return;
        }

        fileWorker.createFile(songId, buf, srcFilePath, destFilePath, callback);
    }


    /**
     * 解密文件到缓存目录
     */
    @Keep
    public void getFile(@Nullable String playPath, @Nullable GetFileCallback callback) {
        if (!hasWritePermission(context)) {
            callback.onError(GetFileCallback.NOT_WRITE_PERMISSION, playPath);
            return;
        }

        // Blocks until the whole file is decrypted, calling onStart partway through and onComplete
        // at the end.
        String cachePlayPath = CacheHelper.getCacheDirPath(context);
        fileWorker.decodeFile(playPath, cachePlayPath, callback);
    }

    @Keep
    public byte[] getSongInfo(@Nullable String playPath) {
        // Returns null when the file is missing, not in the cache format, has no song info, or
        // cannot be read.
        return fileWorker.readSongInfo(playPath);
    }


    @Keep
    public void init(Context context, String cacheDir) {
        // Must run before any getFile call; the context is kept for later permission checks and
        // cache path lookup.
        this.context = context;
        this.cacheDir = cacheDir;
    }

    @Keep
    public interface GetFileCallback {
        /**
         * Shared with CreateFileCallback; the 2xxx codes below come from decoding, most of them
         * carried by DecodeException from CacheFile.
         */
        int NOT_WRITE_PERMISSION = 10001;
        int DECODE_SRC_FILE_NOT_FOUND = 2001;
        int DECODE_UNKOWN_ERROR = 2002;
        int DECODE_READ_FILE_LENGTH_ERROR = 2003;
        int DECODE_READ_ENCODE_BYTES_LENGTH_ERROR = 2004;
        int DECODE_READ_ENCODE_BYTES_ERROR = 2005;
        int DECODE_READ_SONG_ID_ERROR = 2006;
        int DECODE_FILE_STREAM_ERROR = 2007;

        /**
         * Never passed to onError; decodeFile routes this code to notEncode instead.
         */
        int DECODE_NOT_ENCODE_FILE = 2008;


        /**
         * Called when the file lacks the AT magic, so it can be played as it is from cacheFile.
         */
        void notEncode(String cacheFile);

        /**
         * Receives a fresh stream on the fully decoded file plus its original length; the receiver
         * must close it, and it is null if opening failed.
         */
        void onComplete(FileInputStream cacheFileStream, long cacheLength);

        void onError(int status, String playPath);

        /**
         * 开始播放前的回调
         */
        void onStart(FileInputStream cacheFileStream, long cacheLength);
    }

    @Keep
    public interface CreateFileCallback {
        /**
         * The 3xxx codes come from encoding; ENCODE_SRC_FILE_NOT_FOUND is also used when the
         * destination cannot be prepared.
         */
        int NOT_WRITE_PERMISSION = 10001;
        int ENCODE_SRC_FILE_NOT_FOUND = 3001;
        int ENCODE_UNKOWN_ERROR = 3002;
        int ENCODE_BYTES_ERROR = 3003;

        void onComplete(String srcFilePath, String destFilePath);

        void onError(int status, String srcFilePath, String destFilePath);

        void onStart(String srcFilePath, String destFilePath);


    }
}
