/*
 * Each static method passes its tag and message unchanged to the Log call of the matching level;
 * the Throwable overload also logs the stack trace.
 */
package com.yunos.ckcaptivewifi.utils;

import android.util.Log;

/**
 * 配网库的日志输出，转到 android.util.Log。
 */
public class CKLOG {

	public static void Debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void Info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void Error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void Error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
