/*
 * A checked exception that carries one of the GetFileCallback status codes, so decodeFile can
 * forward it to onError or notEncode.
 */
package com.ixderex.music.cache.exception;

public class DecodeException extends Exception {
    private int errorCode;
    public DecodeException(int errorCode, String s){
        super(s);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
