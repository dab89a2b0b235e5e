/*
 * Converts a long to and from its 8-byte big-endian form; each method reverses the other.
 */
package com.ixderex.music.cache.crypto;

public class LongByteConverter {

    /**
     * Reads only the first 8 bytes; a shorter array throws.
     */
    public static long bytesToLong(byte[] buffer) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value <<= 8;
            // Masking with 255 stops negative bytes from sign-extending over the higher bits.
            value |= (buffer[i] & 255);
        }
        return value;
    }

    public static byte[] longToBytes(long number) {
        int i = 8;
        byte[] buf = new byte[8];

        // big-endian: the first byte holds the highest bits
        for (int j = 0; j < i; j++) {
            int m = 64 - (j + 1) * 8;
            buf[j] = (byte) ((number >> m) & 0xFF);
        }
        return buf;
    }
}
