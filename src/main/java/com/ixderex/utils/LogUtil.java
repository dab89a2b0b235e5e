/*
 * Sends log calls to Android's Log and also to a text file in storage. Each v/d/i/w/e call goes
 * through only while DEBUG_MODE is on and the message or exception is present. It then hands a
 * formatted line to WriteLogFile, which appends it to an in-memory buffer on a single worker
 * thread. That buffer is written to a timestamped file once it passes about 10 KB, or when flush
 * is called. Buffering and writing both run as tasks on that one thread, so they happen in the
 * order they were submitted, without locking.
 */
package com.ixderex.utils;

import android.support.annotation.Keep;
import android.util.Log;

import com.ixderex.statistics.storage.StoragePaths;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Keep
public class LogUtil {
	/**
	 * Starts on, so console and file logging stay active until setDebugMode(false) is called; each
	 * call reads the flag afresh.
	 */
	private static boolean DEBUG_MODE = true;
	public static final String TAG = "LogUtil";

	private static WriteLogFile mWriteFile = new WriteLogFile();
	private static BlockingQueue<Runnable> mRunnables = new LinkedBlockingDeque<Runnable>();
	/**
	 * One worker with an unbounded queue, so tasks run one at a time in submission order and
	 * submit never refuses work for lack of space.
	 */
	private static ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1,
			0, TimeUnit.SECONDS, mRunnables);

	public static void d(String msg) {
		LogUtil.d(TAG, msg);
	}

	public static void d(String TAG, String msg) {
		if (DEBUG_MODE && !TextUtil.isEmpty(msg)) {
			Log.d(TAG, msg);
			mWriteFile.write("D", TAG, msg);
		}
	}

	public static void e(String msg) {
		LogUtil.e(TAG, msg);
	}

	public static void e(String TAG, Exception ex) {
		if (DEBUG_MODE && ex != null) {
			// String.valueOf turns a null exception message into the text "null" before it reaches
			// Log.e.
			Log.e(TAG, String.valueOf(ex.getMessage()));
			mWriteFile.write("E", TAG, ex.getMessage());
		}
	}

	public static void e(String TAG, String msg) {
		if (DEBUG_MODE && !TextUtil.isEmpty(msg)) {
			Log.e(TAG, msg);
			mWriteFile.write("E", TAG, msg);
		}
	}

	public static void e(String TAG, Throwable ex) {
		if (DEBUG_MODE == true && ex != null) {
			Log.e(TAG, String.valueOf(ex.getMessage()));
			mWriteFile.write("E", TAG, ex.getMessage());
		}
	}

	public static void flush() {
		if (DEBUG_MODE) {
			// Only queues the write task and returns before the file is written.
			mWriteFile.flush();
		}
	}

	public static void i(String msg) {
		LogUtil.i(TAG, msg);
	}

	public static void i(String TAG, String msg) {
		if (DEBUG_MODE && !TextUtil.isEmpty(msg)) {
			Log.i(TAG, msg);
			mWriteFile.write("I", TAG, msg);
		}
	}

	public static boolean isDebugMode() {
		return DEBUG_MODE;
	}

	public static void setDebugMode(boolean mode) {
		LogUtil.DEBUG_MODE = mode;
	}

	public static void v(String msg) {
		LogUtil.v(TAG, msg);
	}

	public static void v(String TAG, String msg) {
		if (DEBUG_MODE && !TextUtil.isEmpty(msg)) {
			Log.v(TAG, msg);
			mWriteFile.write("V", TAG, msg);
		}
	}

	public static void w(String msg) {
		LogUtil.w(TAG, msg);
	}

	public static void w(String TAG, String msg) {
		if (DEBUG_MODE && !TextUtil.isEmpty(msg)) {
			Log.w(TAG, msg);
			mWriteFile.write("W", TAG, msg);
		}
	}

	private static class WriteLogFile {

		/**
		 * Limit for the whole log directory: if it is larger than 10 MB when the class loads, the
		 * directory is deleted.
		 */
		final static long MAX_LOG_SIZE = 10 * 1024 * 1024;
		/**
		 * Computed once when WriteLogFile loads, so a process writes all its lines to one file
		 * named log_yyyyMMddHHmmss.txt after its start time.
		 */
		static final String logFilePath = StoragePaths.getStoragePath() + "log"
				+ TimeUtil.format(System.currentTimeMillis(), "_yyyyMMddHHmmss")
				+ ".txt";
		/**
		 * Read and changed only by tasks on the single executor thread, so it needs no
		 * synchronization.
		 */
		private StringBuilder logBuffer = new StringBuilder();

		static {
			// Runs once at class load, before this run's file exists, so only files already in the
			// directory are measured.
			String filePath = FileUtil.getFileParent(logFilePath);
			if (FileUtil.getDirLength(filePath) > MAX_LOG_SIZE) {
				FileUtil.delDirectory(filePath);
			}
		}

		void flush() {
			Runnable run = new Runnable() {

				@Override
				public void run() {
					// With an empty buffer nothing is written, so a flush with no pending lines
					// leaves the file untouched.
					if (logBuffer.length() > 0) {
						File file = new File(logFilePath);
						if (FileUtil.createNewDirectory(file.getParentFile())) {
							FileUtil.writeStringToFile(file,
									logBuffer.toString(), true);
						}
						// The buffer is cleared even when the directory could not be created, so
						// those lines are dropped rather than retried.
						logBuffer.delete(0, logBuffer.length());
					}
				}
			};
			mExecutor.submit(run);
		}

		void write(String type, String TAG, String msg) {

			final StringBuilder sb = new StringBuilder();
			// If the type, tag or message is empty, sb stays empty and the queued task appends
			// nothing.
			if (!TextUtil.isEmpty(type) && !TextUtil.isEmpty(TAG)
					&& !TextUtil.isEmpty(msg)) {
				sb.append(TimeUtil.format(System.currentTimeMillis(),
						"yyyy/MM/dd HH:mm:ss SSS"));
				// Longer messages are cut to their first 300 chars plus six dots, so a 500-char
				// message is logged as 306 chars.
				if (msg.length() > 300) {
					msg = msg.substring(0, 300) + "......";
				}
				sb.append("  ").append(type).append(", ").append(TAG)
						.append(", ").append(msg).append("\r\n");
			}
			Runnable run = new Runnable() {

				// Captured on the calling thread, so the worker only appends a finished string.
				String logMsg = sb.toString();

				@Override
				public void run() {
					logBuffer.append(logMsg);
					// Writes out once the buffer passes 10 × 1024 = 10240 chars; smaller amounts
					// wait for a later write or a flush.
					if (logBuffer.length() > 10 * 1024) {
						File file = new File(logFilePath);
						if (FileUtil.createNewDirectory(file.getParentFile())) {
							FileUtil.writeStringToFile(file,
									logBuffer.toString(), true);
						}
						logBuffer.delete(0, logBuffer.length());
					}
				}
			};
			mExecutor.submit(run);
		}
	}

}
