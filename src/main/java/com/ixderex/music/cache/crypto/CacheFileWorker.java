/*
 * Drives the cache file format in both directions, with CacheFile handling the byte layout and
 * SourceReader the input. createFile streams a source file into an encrypted cache file one chunk
 * at a time. decodeFile rebuilds the original bytes into a pre-sized destination, telling the
 * caller once playback can begin and again at the end. readSongInfo parses just far enough into an
 * encrypted file to return its song info. All three run synchronously and turn failures into
 * callback codes or a null result rather than thrown exceptions.
 */
package com.ixderex.music.cache.crypto;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.config.CacheConfig;
import com.ixderex.music.cache.exception.DecodeException;
import com.ixderex.music.cache.file.CacheFile;
import com.ixderex.music.cache.file.SourceReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheFileWorker {

    /**
     * Returns null instead of throwing when the file cannot be opened, so callbacks may receive a
     * null stream.
     */
    private FileInputStream openInputStream(String destFilePath) {

        FileInputStream cacheFileStream = null;
        try {
            cacheFileStream = new FileInputStream(destFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cacheFileStream;
    }

    public void createFile(long songId, String srcFilePath, String destFilePath, CacheManager.CreateFileCallback callback){
        // Passes null song info, which CacheFile stores as a zero length.
        createFile( songId, null, srcFilePath,  destFilePath, callback);
    }

    public void createFile(long songId,byte[] buf, String srcFilePath, String destFilePath, CacheManager.CreateFileCallback callback) {

        boolean exist = CacheHelper.isFileExists(srcFilePath);
        if (!exist) {//原文件不存在
            callback.onError(CacheManager.CreateFileCallback.ENCODE_SRC_FILE_NOT_FOUND, srcFilePath, destFilePath);
            return;
        }

        // A destination that cannot be prepared is reported with the same code as a missing
        // source.
        boolean isHasDirOrcreate = CacheHelper.prepareFile(destFilePath);
        if (!isHasDirOrcreate) {
            callback.onError(CacheManager.CreateFileCallback.ENCODE_SRC_FILE_NOT_FOUND, srcFilePath, destFilePath);
            return;
        }

        SourceReader reader = null;
        CacheFile file = null;

        try {
            reader = new SourceReader(srcFilePath);
            // From here CacheFile owns this stream, and file.close in the finally block closes it.
            FileOutputStream out = new FileOutputStream(destFilePath);
            file = new CacheFile(out,songId,CacheHelper.getFileLength(srcFilePath));
            callback.onStart(srcFilePath, destFilePath);

            // The order must match what CacheFile reads back: magic and tag, source length, song
            // info, then blocks.
            file.writeMagic();//写入标识,
            file.writeFileLength();//写入真实文件流的长度
            file.writeData(buf);

            byte[] dataBuffer = new byte[CacheConfig.getBufferSize()];

            int readLength = 0;
            // Each chunk of up to getBufferSize bytes becomes one encrypted block; a read of 0 or
            // -1 ends the loop, so no empty block is ever written.
            while ((readLength = reader.read(dataBuffer)) > 0) {


                file.writeBlock(dataBuffer, readLength);
                dataBuffer = new byte[CacheConfig.getBufferSize()];
            }
            // The return still runs the finally block, so both files are closed first; only
            // exceptions fall through to the unknown-error callback below.
            callback.onComplete(srcFilePath, destFilePath);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (reader != null)
                    reader.close();
                if (file != null)
                    file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, possibly after onStart was already called.
        callback.onError(CacheManager.CreateFileCallback.ENCODE_UNKOWN_ERROR, srcFilePath, destFilePath);

    }


    public void decodeFile(String srcFilePath, String destFilePath, CacheManager.GetFileCallback callback) {
        boolean exist = CacheHelper.isFileExists(srcFilePath);
        if (!exist) {//原文件不存在
            callback.onError(CacheManager.GetFileCallback.DECODE_SRC_FILE_NOT_FOUND, srcFilePath);
            return;
        }

        boolean isHasDirOrcreate = CacheHelper.prepareFile(destFilePath);
        if (!isHasDirOrcreate) {
            callback.onError(CacheManager.GetFileCallback.DECODE_SRC_FILE_NOT_FOUND, srcFilePath);
            return;
        }

        boolean isStartPlay = false;
        CacheFile file = null;
        RandomAccessFile tempFileOutputStream = null;

        try {
            // The constructor scans the whole header to recover songId and the key, then reopens
            // the file, so reading restarts from the first byte here.
            file = new CacheFile(srcFilePath);
            // On success this also reads the 16-byte IV that song info and block decryption need.
            boolean checkMagic = file.checkMagic();
            if (!checkMagic) {
                callback.notEncode(srcFilePath);
                return;
            }

            tempFileOutputStream = new RandomAccessFile(destFilePath, "rw");
            long srcLength = file.readSrcLength();
            // Pre-sizing to the original length lets each block land at its offset, and lets the
            // onStart receiver see the full length.
            tempFileOutputStream.setLength(srcLength);

            // 跳过歌曲信息
            file.readSongInfo();


            boolean isEnd = false;
            long seek = 0;
            while (!isEnd) {
                tempFileOutputStream.seek(seek);
                // Each call returns one decrypted block; a short or corrupt block throws
                // DecodeException, which ends decoding with its code.
                byte[] decodeBytes = file.readBlock();
                tempFileOutputStream.write(decodeBytes);

                seek += decodeBytes.length;

                // Fires once, after more than 1 MiB has been written; with 4096-byte blocks that
                // happens after block 257, since 256 × 4096 is exactly 1048576 and not greater.
                if (!isStartPlay && seek > 1024 * 1024) {
                    isStartPlay = true;
                    callback.onStart(openInputStream(destFilePath), srcLength);
                }
                //不能播放时，最终判断结束判断依据
                if (seek >= srcLength)
                    isEnd = true;
            }

            // Opens a second, separate stream; any stream passed to onStart stays open and belongs
            // to the receiver.
            callback.onComplete(openInputStream(destFilePath), srcLength);
            return;
        } catch (DecodeException e) {
            // A not-encoded code raised while parsing is treated like a missing magic rather than
            // an error.
            if (CacheManager.GetFileCallback.DECODE_NOT_ENCODE_FILE == e.getErrorCode()) {
                callback.notEncode(srcFilePath);
            } else
                callback.onError(e.getErrorCode(), srcFilePath);
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
                if (tempFileOutputStream != null) {
                    tempFileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for plain IO failures; DecodeException paths return earlier after their own
        // callback.
        callback.onError(CacheManager.GetFileCallback.DECODE_UNKOWN_ERROR, srcFilePath);
    }

    /**
     * Returns null when the file is missing, lacks the magic, has empty song info, or any read
     * fails.
     */
    public byte[] readSongInfo(String srcFilePath) {
        boolean exist = CacheHelper.isFileExists(srcFilePath);
        if (!exist) {//原文件不存在
            return null;
        }

        CacheFile file = null;

        byte[] encodeSongInfo = null;
        try {
            file = new CacheFile(srcFilePath);
            boolean checkMagic = file.checkMagic();
            if (!checkMagic) {
                return null;
            }
            // Read only to move past the length field so the next read starts at the song info.
            file.readSrcLength();

            encodeSongInfo = file.readSongInfo();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DecodeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return encodeSongInfo;
    }
}
