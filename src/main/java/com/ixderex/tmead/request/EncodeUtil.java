/*
 * Small helpers that URL-encode text, detect and unzip gzip data, and flag a path that is empty or
 * holds a forbidden character.
 */
package com.ixderex.tmead.request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

/**
 * Path and text checks, URL encoding and gzip decoding for the storage and request helpers.
 */
public class EncodeUtil {

    /** UTF-8 URL encoding; null gives "". */
    public static String encode(String s) {
        try {
            // URLEncoder turns spaces into "+": "a b&c" gives "a+b%26c".
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** True when data starts with the gzip magic bytes 1f 8b. */
    public static boolean isGzip(byte[] data) {
        // Needs more than two bytes, so a two-byte array is never taken as gzip.
        return data != null && data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
    }

    /** The unzipped bytes, or null when data is not a whole gzip stream. */
    public static byte[] gunzip(byte[] data) {
        // Only IOException is caught; a null array throws.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True when the path is empty or holds a character no file name may hold; retrying such a path
     * elsewhere cannot help.
     */
    public static boolean checkPath(String path) {
        // Slashes are allowed, so directory paths pass; "a:b" and "x?y" give true, "/sdcard/x"
        // gives false.
        return path == null || path.length() == 0 || path.matches(".*[:*?\"<>|\\r\\n].*");
    }
}
