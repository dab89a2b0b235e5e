/*
 * Wraps android.util.Log for the statistics code and drops every message while debugEnabled is
 * false.
 */
package com.ixderex.statistics;

import android.util.Log;

import com.ixderex.utils.TextUtil;

public class StatisticsLog {
    /**
     * Nothing in this class sets it, so as written each method here logs nothing.
     */
    private static boolean debugEnabled = false;

    public static void logException(String tag, Exception e) {
        // Null exceptions are skipped, as the other methods skip null or empty text.
        if (debugEnabled && e != null) {
            Log.e(tag, e.getMessage());
        }
    }

    public static void logDebug(String tag, String info) {
        if (debugEnabled && !TextUtil.isEmpty(info)) {
            Log.d(tag, info);
        }
    }

    public static void logError(String tag, String info) {
        if (debugEnabled && !TextUtil.isEmpty(info)) {
            Log.e(tag, info);
        }
    }

    public static void logInfo(String tag, String info) {
        if (debugEnabled && !TextUtil.isEmpty(info)) {
            Log.i(tag, info);
        }
    }
}
