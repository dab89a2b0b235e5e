/*
 * Turns data into Base64 ASCII bytes without line breaks, so 3 bytes in give 4 out.
 */
package com.ixderex.tmead.util;

import android.util.Base64;

/**
 * Encodes a report value so that it stays text-safe inside an XML attribute: Base64 without line
 * breaks.
 */
public class Encryptor {

    public static byte[] encrypt(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
