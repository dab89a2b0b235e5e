/*
 * Null-safe emptiness test and UTF-8 URL encoding for strings.
 */
package com.ixderex.tmead.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static boolean isEmpty(String s) {
        // Whitespace counts as content, so " " is not empty.
        return s == null || s.length() == 0;
    }

    /**
     * URL-encodes s as UTF-8 so it can stand in an attribute or a query; null gives "".
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this fallback is not expected to run.
            return s;
        }
    }
}
