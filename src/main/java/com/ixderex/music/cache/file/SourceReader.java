/*
 * Wraps a file in a BufferedInputStream so CacheFile can read header fields and blocks in sequence
 * and ask how many bytes remain. read passes the stream's count straight through, so callers check
 * for short reads themselves.
 */
package com.ixderex.music.cache.file;

import android.support.annotation.NonNull;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.exception.DecodeException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SourceReader {
    private BufferedInputStream input;

    public SourceReader(@NonNull String fileName) throws DecodeException, FileNotFoundException {
        FileInputStream fileInputStream = new FileInputStream(fileName);
        // FileInputStream does not support mark, so this check normally passes; a stream reporting
        // mark support would be rejected with DECODE_FILE_STREAM_ERROR.
        if (fileInputStream.markSupported()) {
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_FILE_STREAM_ERROR, "file markSupported");
        }

        input = new BufferedInputStream(fileInputStream);
    }

    public int available() throws IOException {
        // CacheFile treats this as the remaining length when bounding buffers and finding the
        // marker.
        if (input != null)
            return input.available();
        return 0;
    }

    public int read(byte[] dst) throws IOException {
        if (input != null) {
            // May fill less than dst; callers compare the returned count themselves.
            return input.read(dst);

        }
        return -1;
    }


    public void close() throws IOException {
        if (input != null)
            input.close();
    }
}
