/*
 * Holds the constants of the cached song format: the play file's directory suffix, the cipher IV
 * text, the tag written after the magic, and one size used both for read blocks and for locating
 * the song id marker.
 */
package com.ixderex.music.cache.config;

/**
 * Settings of the private song cache format (CacheFile, CacheHelper, CacheFileWorker).
 */
public class CacheConfig {
    /** Appended to the app cache dir: the file a cached song is decoded into for playing. */
    public static final String CACHE_DIR_SUFFIX = "/ultimate_play_cache";
    /** AES-CBC IV, 16 chars. */
    public static final String CIPHER_IV = "a8c3f1e07b2d4956";
    /** Written after the "AT" magic and read back there as the IV, so it equals CIPHER_IV. */
    public static final String VERSION_TAG = CIPHER_IV;

    /**
     * Both getters return this one value, so changing it changes the read block and the marker
     * position together.
     */
    private static final int BUFFER_SIZE = 4096;

    /** Plain bytes read and encrypted per block. */
    public static int getBufferSize() {
        return BUFFER_SIZE;
    }

    /** Block size the song id marker position is computed from. */
    public static int getBlockSize() {
        return BUFFER_SIZE;
    }
}
