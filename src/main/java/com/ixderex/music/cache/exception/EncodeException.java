/*
 * A checked exception carrying a CreateFileCallback status code, thrown by writeBlock when a block
 * fails to encrypt.
 */
package com.ixderex.music.cache.exception;

public class EncodeException extends Exception {
    private int errorCode;
    public EncodeException(int errorCode, String s){
        super(s);
        this.errorCode = errorCode;
    }
}
