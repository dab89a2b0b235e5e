/*
 * Checked exception that carries a numeric OAuth error code, either given directly or mapped from
 * a server error name. The String constructor keeps the name and converts it through a fixed
 * lookup. Names it does not recognise become ERROR_UNKNOWN. The int constructor leaves the name
 * null. The async jobs read getErrorCode and pass the result to their listeners.
 */
package com.ixderex.music.oauth;

import android.support.annotation.Keep;

@Keep
public class OAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Callers use SUCCESS (0) to mean that no exception was caught; the other codes are not
     * contiguous, jumping from 9 to 16 and ending at 255.
     */
    public static final int   SUCCESS                     = 0;
    public static final int   ERROR_INVALID_RESQ          = 1;
    public static final int   ERROR_INVALID_CLIENT        = 2;
    public static final int   ERROR_INVALID_GRANT         = 3;
    public static final int   ERROR_UNAUTH_CLIENT         = 4;
    public static final int   ERROR_UNSUPPORTED_GRANT     = 5;
    public static final int   ERROR_INVALID_SCOPE         = 6;
    public static final int   ERROR_EXPIRED_TOKEN         = 7;
    public static final int   ERROR_REDIRECT_URI_MISMATCH = 8;
    public static final int   ERROR_UNSUPPORTED_RESPONSE  = 9;
    public static final int   ERROR_ACCESS_DENIED         = 16;
    public static final int   ERROR_CERTIFICATE_ERROR     = 17;
    public static final int   ERROR_UNKNOWN               = 255;

    private int               mErrorCode;
    private String            mErrorName;

    public OAuthException(int code, String msg) {
        super(msg);
        mErrorCode = code;
    }

    /**
     * errorName must be non-null, because the lookup calls equals on it.
     */
    public OAuthException(String errorName, String msg) {
        super(msg);
        mErrorName = errorName;
        mErrorCode = getErrorCode(mErrorName);
    }

    /**
     * Matching is exact and case-sensitive, e.g. "invalid_grant" yields 3 while "INVALID_GRANT"
     * yields 255.
     */
    private static int getErrorCode(String msg) {
        if (msg.equals("invalid_request")) {
            return ERROR_INVALID_RESQ;
        } else if (msg.equals("invalid_client")) {
            return ERROR_INVALID_CLIENT;
        } else if (msg.equals("invalid_grant")) {
            return ERROR_INVALID_GRANT;
        } else if (msg.equals("unauthorized_client")) {
            return ERROR_UNAUTH_CLIENT;
        } else if (msg.equals("unsupported_grant_type")) {
            return ERROR_UNSUPPORTED_GRANT;
        } else if (msg.equals("invalid_scope")) {
            return ERROR_INVALID_SCOPE;
        } else if (msg.equals("expired_token")) {
            return ERROR_EXPIRED_TOKEN;
        } else if (msg.equals("redirect_uri_mismatch")) {
            return ERROR_REDIRECT_URI_MISMATCH;
        } else if (msg.equals("unsupported_response_type")) {
            return ERROR_UNSUPPORTED_RESPONSE;
        } else if (msg.equals("access_denied")) {
            return ERROR_ACCESS_DENIED;
        } else if (msg.equals("certificate_erorr")) {
            return ERROR_CERTIFICATE_ERROR;
        } else {
            return ERROR_UNKNOWN;
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Null when the exception was built with the int constructor.
     */
    public String getErrorName() {
        return mErrorName;
    }

}
