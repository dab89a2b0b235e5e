/*
 * Forwards debug, info and error messages to android.util.Log under the caller's tag, turning a
 * null message into the text "null".
 */
package com.ixderex.android.common.logging;

/**
 * Logging facade of the SDK's common library over android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable's toString becomes the message, and android.util.Log appends its stack trace.
     */
    public static void e(String tag, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(tr), tr);
    }
}
