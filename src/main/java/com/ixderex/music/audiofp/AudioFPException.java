/*
 * A checked exception carrying a numeric ErrorCode and the ErrorDescription text, which is also
 * passed on as the message.
 */
package com.ixderex.music.audiofp;

public class AudioFPException extends Exception {
    public static final int ERROR_UNKNOWN = 255;
    public static final int ERROR_FILE_NOT_EXIST = 1;
    public static final int ERROR_FILE_UNREADABLE = 1;

    public int ErrorCode;
    public String ErrorDescription;

    public AudioFPException(int errCode, String errDesc) {
        super(errDesc);
        ErrorCode = errCode;
        ErrorDescription = errDesc;
    }

}
