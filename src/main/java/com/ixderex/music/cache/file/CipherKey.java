package com.ixderex.music.cache.file;

import javax.crypto.spec.SecretKeySpec;

/**
 * Thin wrapper over SecretKeySpec. The superclass rejects a null or empty key with
 * IllegalArgumentException.
 */
public class CipherKey extends SecretKeySpec {

    /**
     * Construct a secret key from the given byte array and algorithm.
     *
     * @param key       the raw key.
     * @param algorithm the name of the algorithm this key will be used
     *                  for. Examples of secret-key algorithms include HMAC, RC4, etc.
     * @throws IllegalArgumentException if the given key material is
     *                                  {@code null} or empty.
     */
    public CipherKey(byte[] key, String algorithm) {
        super(key, algorithm);
    }

}
