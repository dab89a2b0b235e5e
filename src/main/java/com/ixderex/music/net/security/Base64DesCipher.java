/*
 * Encrypts text with DES and returns it in Base64 form, using one lazily built instance whose key
 * is set in the static initializer. Plain text becomes GBK bytes and is encrypted with the shared
 * Cipher. The ciphertext bytes are turned into an ISO-8859-1 string so that each byte becomes one
 * char, and that string goes to Base64Coder.encode. The static block runs getInstance and setKey
 * when the class loads, so the key is in place before any caller can reach encrypt.
 */
package com.ixderex.music.net.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class Base64DesCipher {

    /**
     * Set only by setKey; desEncrypt passes it to cipher.init on every call.
     */
    private Key              key;
    /**
     * Shared by every encrypt call on the single instance.
     */
    private Cipher           cipher;
    
    private static Base64DesCipher instance = null;

    private char[] base64Chars ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    /**
     * Filled in the constructor: the index is a char code, and the value is that char's 0–63
     * Base64 digit or -1.
     */
    private byte[] decodeTable = new byte[256];
    
    static {
        Base64DesCipher.getInstance().setKey("KEY_HERE");
    }
    
    private Base64DesCipher() {
        for (int i = 0; i < 256; i++) {
            // Every code starts at -1, so any char outside the alphabet filled in below reads as
            // invalid.
            decodeTable[i] = (byte) -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            // Lower case continues after upper case, e.g. 'c' maps to 26 + 2 = 28.
            decodeTable[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            // Digits follow the letters, e.g. '7' maps to 52 + 7 = 59.
            decodeTable[i] = (byte) (52 + i - '0');
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
     
        try {
            // If this lookup throws, cipher stays null and the exception is only printed.
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            instance = null;
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            instance = null;
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Base64DesCipher getInstance() {
        if (instance == null) {
            instance = new Base64DesCipher();
        }
        return instance;
    }
    
    private String desEncrypt(String plainText) throws UnsupportedEncodingException, 
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Re-initialising before each encryption puts the cipher in encrypt mode with the current
        // key, whatever earlier calls did.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        final byte[] plainTextBuffer = plainText.getBytes("GBK");
        // The starting size is only a guess; the loop below grows it as needed.
        int bufferSize = 256;
        byte[] cipherText = new byte[bufferSize];
        int cipherTextLength = 0;
        // grow the output buffer until the ciphertext fits
        for (;;) {
            try {
                cipherTextLength = cipher.doFinal(plainTextBuffer, 0, plainTextBuffer.length,
                        cipherText, 0);
                break;
            } catch (ShortBufferException e) {
                // Doubling repeats until the output fits, e.g. a 304-byte ciphertext fails at 256
                // and succeeds at 512.
                bufferSize *= 2;
                cipherText = new byte[bufferSize];
            }
        }       
        // ISO-8859-1 maps each byte value 0–255 to exactly one char, so the ciphertext bytes pass
        // through the String unchanged.
        return new String(cipherText, 0, cipherTextLength, "iso-8859-1");
    }
    
    public String encrypt(String plainText) throws UnsupportedEncodingException,
      InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String desStr = desEncrypt(plainText);
        return Base64Coder.encode(desStr);
    }
    
    public void setKey(String keyString) {
        // getBytes() uses the platform default charset, and DES keys are 8 bytes, so the byte
        // length of keyString is what counts.
        final byte[] keyBytes = keyString.getBytes();
        key = new SecretKeySpec(keyBytes, 0, keyBytes.length, "DES");
    }
}
