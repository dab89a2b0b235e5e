/*
 * Static helpers for an on-disk cache: finding the cache directory and files, making SHA-1 digests
 * from a shared prefix plus a key or byte range, merging two digests into 16 bytes, and AES/CBC
 * encryption and decryption. Both digest methods read their prefix from CacheManager, or
 * SDKEngine, at call time, so their output changes when either source changes. The crypto and
 * digest methods print and swallow their checked exceptions and return null, so callers must test
 * for null.
 */
package com.ixderex.music.cache.crypto;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.config.CacheConfig;
import com.ixderex.music.cache.file.CipherKey;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CacheHelper {
    public static String getCacheDirPath(Context context) {
        if (context == null)
            return null;
        // The File's path text is joined to the suffix with no separator added, so the suffix must
        // start with one, e.g. /data/cache plus /x gives /data/cache/x.
        return context.getCacheDir() + CacheConfig.CACHE_DIR_SUFFIX;
    }

    public static boolean isFileExists(String filePath) {
        if (EmptyChecker.isEmpty(filePath))
            return false;
        File file = new File(filePath);

        return file.exists();
    }

    /**
     * Returns the 20-byte SHA-1 of the prefix followed by the key's decimal digits, e.g. prefix /c
     * and key 42 hash the text /c42; returns null if SHA-1 is unavailable.
     */
    public static byte[] buildKeyDigest(long key) {
        StringBuilder builder = new StringBuilder();

        //构建摘要文本，注意切换appkey后完整性检查会以为本地没有缓存
        if (EmptyChecker.isEmpty(CacheManager.getInstance().getCacheDir()))
            builder.append(SDKEngine.getInstance().getAppkey());
        else
            builder.append(CacheManager.getInstance().getCacheDir());

        builder.append(key);
        byte[] out = builder.toString().getBytes();

        MessageDigest messageDigest;
        byte[] digest = null;
        try {
            messageDigest = MessageDigest
                    .getInstance("SHA-1");
            messageDigest.update(out);

            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Same prefix rule as buildKeyDigest, then start and end as decimal digits with nothing
     * between them, e.g. prefix /c, start 0 and end 1023 hash /c01023.
     */
    public static byte[] buildRangeDigest(long start, long end) {
        StringBuilder builder = new StringBuilder();

        //构建摘要文本，注意切换appkey后完整性检查会以为本地没有缓存
        if (EmptyChecker.isEmpty(CacheManager.getInstance().getCacheDir()))
            builder.append(SDKEngine.getInstance().getAppkey());
        else
            builder.append(CacheManager.getInstance().getCacheDir());

        builder.append(start);
        builder.append(end);
        byte[] out = builder.toString().getBytes();

        byte[] digest = null;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest
                    .getInstance("SHA-1");
            messageDigest.update(out);

            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Returns 16 bytes, the AES-128 key size: with both inputs, the first 8 bytes of src1 then the
     * first 8 of src2; with one input, its first 16 bytes. src1 needs at least 16 bytes, and src2
     * needs 8 when paired or 16 alone, or arraycopy throws.
     */
    public static byte[] concatHalves(byte[] src1, byte[] src2) {
        byte[] dest = new byte[16];
        if (src1 != null && src2 != null) {
            System.arraycopy(src1, 0, dest, 0, dest.length);
            // Overwrites bytes 8 to 15 that the line before took from src1.
            System.arraycopy(src2, 0, dest, dest.length / 2, dest.length / 2);
        } else if (src1 != null) {
            System.arraycopy(src1, 0, dest, 0, dest.length);
        } else if (src2 != null) {
            System.arraycopy(src2, 0, dest, 0, dest.length);
        }
        return dest;
    }

    /**
     * Encrypts length bytes of data from offset, using the fixed IV from CacheConfig. PKCS7
     * padding rounds the output up to the next multiple of 16, so 20 input bytes give 32 and 16
     * also give 32.
     */
    public static byte[] encryptAes(byte[] key, byte[] data, int offset,
                                    int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new CipherKey(key, "AES"),
                    new IvParameterSpec(CacheConfig.CIPHER_IV.getBytes()));
            return cipher.doFinal(data, offset, length);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encryptAes only when given the same key and the IV that was used for encryption. A
     * wrong key or damaged data usually fails the padding check and gives null.
     */
    public static byte[] decryptAes(byte[] key, byte[] iv, byte[] data,
                                    int offset, int length) {
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, new CipherKey(key, "AES"),
                    new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, length);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * File.length also returns 0 for a missing file, so 0 does not show whether the file exists.
     */
    public static long getFileLength(String filePath) {
        if (EmptyChecker.isEmpty(filePath))
            return 0;
        File f = new File(filePath);

        return f.length();
    }

    /**
     * 检查文件所在目录是否存在，不存在则创建目录；如果文件存在，则删除
     *
     * @return 返回路径是否有效
     */
    public static boolean prepareFile(String filePath) {
        if (EmptyChecker.isEmpty(filePath))
            return false;

        File file = new File(filePath);
        File fileDir = file.getParentFile();
        if (!fileDir.exists())
            fileDir.mkdirs();

        if (file.exists())
            file.delete();

        // true means only that the path was non-empty; whether mkdirs or delete succeeded is not
        // reported.
        return true;
    }
}
