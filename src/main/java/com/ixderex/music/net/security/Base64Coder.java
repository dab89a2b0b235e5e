/*
 * Base64-encodes a string without line breaks, mapping each char to one byte.
 */
package com.ixderex.music.net.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of a string whose chars are bytes (ISO-8859-1), as Base64DesCipher produces them.
 */
public class Base64Coder {

    public static String encode(String text) {
        // ISO-8859-1 keeps chars 0 to 255 as single bytes; higher chars become '?'.
        return Base64.encodeToString(text.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
    }
}
