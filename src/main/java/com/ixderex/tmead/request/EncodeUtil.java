package com.ixderex.tmead.request;

/**
 * Path and text checks for the storage and request helpers.
 */
public class EncodeUtil {

    /**
     * True when the path is empty or holds a character no file name may hold; retrying such a path
     * elsewhere cannot help.
     */
    public static boolean checkPath(String path) {
        return path == null || path.length() == 0 || path.matches(".*[:*?\"<>|\\r\\n].*");
    }
}
