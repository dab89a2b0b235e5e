/*
 * Collects statistics records, buffers them in memory, appends them to a log file on a dedicated
 * I/O thread, and uploads the file's contents in batches. pushLog sends a record at once when it
 * is forced, external storage is mounted and the network is up; otherwise it caches the record,
 * and the cache is flushed to the file 300 ms after it reaches 100 characters. Every 10 minutes
 * the main-thread handler asks the I/O thread to read up to about 1 MB of the file, group the
 * lines by the number before their first '<', and submit each group as a background upload job.
 * The results come back to the I/O thread, which counts the outstanding groups. When every group
 * succeeds, the bytes already read are cut from the file; otherwise the file is kept whole for the
 * next pass.
 */
package com.ixderex.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixderex.android.common.logging.Log;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.onlinedata.ApiEndpoints;
import com.ixderex.statistics.storage.StorageFile;
import com.ixderex.statistics.storage.StoragePaths;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class StatisticsManager {
	private static final String TAG_LOG = "StatisticsManager";
	private static final String SharedPreferenceName = "staticsPreference";
	/**
	 * Preference key under which logPos is saved, either after a batch is submitted or as -1 once
	 * a pass ends.
	 */
	private static final String SP_KEY_LOG_POSITION = "logPos";
	private static final String SP_KEY_LOG_SEND_TIME = "sendTime";
	private static final String StatisticsLogName = "playLog";
	private static final String TmpStatisticsLogName = "playLogTmp";
	/**
	 * 10 × 60 × 1000 = 600000 ms, the delay between periodic stored-log checks.
	 */
	private static final long FREQUENCY = 10 * 60 * 1000;
	private static StatisticsManager instance = null;
	private static final Object lock = new Object();
	private static Context appContext = null;
	private SharedPreferences preferences = null;
	/**
	 * Bytes of the log file consumed by the latest read pass, and the offset from which backupLog
	 * keeps data. It is set to 0 when a read starts and to -1 once a pass ends or its data is
	 * trimmed.
	 */
	private long logPos = -1;
	/**
	 * A value of 0 or less stops the periodic check from re-arming itself after its next run.
	 */
	private long sendFrequency = FREQUENCY;
	/**
	 * Time the log file was last trimmed or released, persisted under SP_KEY_LOG_SEND_TIME. It
	 * defaults to the current time when nothing has been stored yet.
	 */
	private long sendTime;

	/**
	 * Number of batch uploads in the current pass whose results have not arrived. Only submissions
	 * made with sendCallback are counted.
	 */
	private int pendingCount = 0;
	/**
	 * Records waiting to be written to the log file. Callers append to it from their own threads,
	 * and the I/O thread drains it.
	 */
	private StringBuffer pendingBuffer = new StringBuffer();
	private HandlerThread ioThread = null;
	/**
	 * Runs on the main looper. Message 1 is the periodic timer: it requests a non-forced
	 * stored-log check and then re-schedules itself sendFrequency ms later.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				try {
					postSendStored(false);
					StatisticsLog.logDebug("StatisticsManager",
							"send other info sendFrequence=" + sendFrequency);
					Log.d("StatisticsManager",
							"send other info sendFrequence=" + sendFrequency);

					if (sendFrequency > 0) {
						this.sendEmptyMessageDelayed(1, sendFrequency);
					}
				} catch (Exception e) {
					// not to throw exception when send data.
					e.printStackTrace();
				}
			}
				break;
			}
		}
	};

	/**
	 * Lazily creates the single instance. The method is synchronized on the class, so concurrent
	 * first calls still build only one object.
	 */
	public static synchronized StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	/**
	 * Replaces the application context and clears the stored instance, so the next getInstance
	 * builds a new manager. The constructor also calls this, before getInstance assigns the new
	 * object.
	 */
	public static synchronized void init(Context context) {
		instance = null;
		appContext = context;
	}

	/**
	 * Restores logPos and the last send time from private preferences, starts the I/O thread, and
	 * arms the first periodic check sendFrequency ms later.
	 */
	private StatisticsManager() {
		init(SDKEngine.getInstance().getContext());
		sending = false;
		if (preferences == null && appContext != null) {
			preferences = appContext.getSharedPreferences(SharedPreferenceName,
					Context.MODE_PRIVATE);
			logPos = preferences.getLong(SP_KEY_LOG_POSITION, -1);
			sendTime = preferences.getLong(SP_KEY_LOG_SEND_TIME,
					System.currentTimeMillis());
		}
		// ioHandler must exist before the first timer message fires, because postSendStored posts
		// to it.
		initIoThread();
		mainHandler.sendEmptyMessageDelayed(1, sendFrequency);
	}

	/***
	 * 整理日志数据，组包发送日志数据
	 * 
	 */
	private void submitLog(final String sendInfo, final int cmd,
			final ResultCallback callback) {
		// Wraps the text in the request XML with XmlPacker, gzips it, hex-encodes it, and uploads
		// it on MinPriorityThreadPool. An empty stage or a compression error drops the record
		// without any callback.
		if (TextUtil.isEmpty(sendInfo))
			return;

		String request = XmlPacker.getXmlPack(sendInfo, cmd);
		StatisticsLog.logDebug("StatisticsManager", "getXmlPack  \r\n"
				+ request);

		byte[] data = ("" + request).getBytes();

		if (data == null || data.length == 0)
			return;
		String enc = "";
		try {
			enc = CompressUtil.bytesToHex(CompressUtil.gzipBytes(data));
			StatisticsLog.logDebug("StatisticsManager", "压缩后的：" + enc);
		} catch (Exception e) {
			e.printStackTrace();
			StatisticsLog.logError("StatisticsManager", e.toString());
			return;
		}
		if (TextUtil.isEmpty(enc))
			return;
		final String compressed = enc;
		// Only batch uploads are counted, so that sendCallback can tell when every group of a pass
		// has answered. Immediate sends through sendNowCallback are not tracked.
		if (callback == sendCallback) {
			pendingCount++;
		}
		/**
		 * 提交任务到异步线程
		 */
		MinPriorityThreadPool.submit(new Job() {
			// Set by run on a pool thread and read in onPostRun. It stays -1 if sendReport fails.
			int result = -1;

			@Override
			protected void run() {
				result = ReportSender.sendReport(
						ApiEndpoints.getInstance().reportSongsUrl, compressed);
			}

			@Override
			public void onPostRun() {
				// Success is reported as (0, ""), while a failure returns the original sendInfo so
				// the callback can queue it again.
				if (result == 0) {
					if (callback != null)
						callback.onResult(0, "");
					else
						StatisticsLog.logError("Job",
								"resultListener is null");
				} else {
					if (callback != null)
						callback.onResult(result, sendInfo);
					else
						StatisticsLog.logError("Job",
								"resultListener is null");
				}
			}
		});
	}

	/**
	 * Asks the I/O thread for a stored-log check using message 2 (CHECK_STATS); arg1 set to 1
	 * marks a forced send.
	 */
	private void postSendStored(boolean force) {
		Message msg = ioHandler.obtainMessage();
		msg.what = 2;
		msg.arg1 = force ? 1 : 0;
		ioHandler.sendMessage(msg);
	}

	/**
	 * Once the buffer holds at least 100 characters, WRITE_STATS is re-scheduled 300 ms ahead.
	 * Removing the earlier message means a burst of records leads to a single file write; for
	 * example, 60 characters followed by 50 characters gives 110 and schedules a write. Returns
	 * false for empty input or when appending runs out of memory.
	 */
	private boolean cacheString(String s) {
		if (s == null || s.length() <= 0)
			return false;

		boolean flag = false;
		try {
			pendingBuffer.append(s);
			if (pendingBuffer.length() >= 100) {
				ioHandler.removeMessages(1);
				ioHandler.sendEmptyMessageDelayed(1, 300);
			}
			flag = true;
		} catch (OutOfMemoryError e) {
			StatisticsLog.logError(TAG_LOG, e.toString());
		}
		return flag;
	}

	/**
	 * Parses the integer written before the first '<' of a record; for example, "3<item cmd=..."
	 * yields 3. Returns 0 when there is no '<', when the prefix is blank, or when it is not a
	 * number.
	 */
	private int parseCmd(String str) {
		int cmd = 0;
		if (str == null || str.indexOf("<") == -1)
			return cmd;

		str = str.substring(0, str.indexOf("<"));
		if (str.trim().equals(""))
			return cmd;

		try {
			cmd = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			StatisticsLog.logError(TAG_LOG, e.toString());
		}
		return cmd;
	}

	public static final int WRITE_STATS = 1;
	public static final int CHECK_STATS = 2;

	private Handler ioHandler = null;

	public static interface ResultCallback {
		void onResult(int result, String szMessage);
	}

	/**
	 * Starts the "StatIo" thread only once. Its handler runs file writes, stored-log reads and
	 * send bookkeeping one at a time, in message order.
	 */
	private void initIoThread() {
		if (ioThread != null) {
			return;
		}
		ioThread = new HandlerThread("StatIo");
		ioThread.start();
		ioHandler = new Handler(ioThread.getLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WRITE_STATS:
					try {
						Writer w = openWriter();
						// Without a writer, the buffer is left untouched and is tried again on the
						// next flush.
						if (w == null) {
							return;
						}
						// Writes a snapshot and then deletes only that many leading characters, so
						// records appended by cacheString during the write stay queued for the
						// next flush.
						String tmpString = pendingBuffer.toString();
						try {
							w.write(tmpString);
							w.flush();
							pendingBuffer.delete(0, tmpString.length());
							pendingBuffer.trimToSize();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (java.lang.OutOfMemoryError e) {
						StatisticsLog.logError(TAG_LOG, e.toString());
					}
					break;
				case CHECK_STATS:
					sendStoredLogs(msg.arg1 == 1);
					break;
				default:
					break;
				}
			}
		};
	}

	private boolean sending = false;
	private boolean sendFailed = false;

	/**
	 * Runs on the I/O thread. It returns early while an earlier pass is still waiting for results
	 * or when the network is down. Otherwise it reads the file, submits one upload per group, and
	 * saves logPos so that a fully successful pass can trim exactly the bytes that were read.
	 */
	private void sendStoredLogs(boolean force) {
		if (sending) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(appContext)) {
			return;
		}
		// Reset before any submission, because submitLog increments it once per group and
		// sendCallback decrements it once per result.
		pendingCount = 0;
		sendFailed = false;
		Map<Integer,StringBuffer> logInfos = readStoredLogs();
		if (logInfos == null) {
			return;
		}
		boolean send = (logPos > 0) || force;
		StatisticsLog.logDebug("StatisticsManager", "send other info needSend="
				+ send);
		for (int cmd : logInfos.keySet()) {
			String info = logInfos.get(cmd).toString();
			if (TextUtil.isEmpty(info)) {
				continue;
			}
			if (send) {
				StatisticsLog.logDebug("StatisticsManager",
						"sendStaticsPlayLogInfoInIoThread send_info: \r\n"
								+ info);
				// While sending is true, later checks are skipped until sendCallback has counted
				// every result of this pass.
				sending = true;
				submitLog(info, cmd, sendCallback);
			}
		}
		// Persists how far this pass read, but only when at least one group was sent.
		if (sending) {
			saveLogPos();
		}
	}

	private BufferedWriter logWriter = null;
	private BufferedReader logReader = null;

	/**
	 * Opens the log file for appending and reuses that writer until closeStreams. Missing
	 * directories (the path up to the last '/') and a missing file are created first. Returns null
	 * if the file cannot be created or opened.
	 */
	private Writer openWriter() {
		if (logWriter == null) {
			String fn = StoragePaths.getLogPath() + StatisticsLogName;
			try {
				String path = fn.substring(0, fn.lastIndexOf('/') + 1);
				StorageFile dir = new StorageFile(path);
				if (!dir.exists()) {
					dir.ensureDirectory();
				}
				StorageFile sf = new StorageFile(fn);
				boolean created = true;
				if (!sf.exists()) {
					created = sf.ensureFile();
				}
				if (created) {
					logWriter = new BufferedWriter(new FileWriter(sf.getFile(), true));
				}
			} catch (FileNotFoundException e) {
				StatisticsLog.logException(TAG_LOG, e);
			} catch (Exception e) {
				StatisticsLog.logException(TAG_LOG, e);
			}
		}
		return logWriter;
	}

	/**
	 * Moves result handling onto the I/O thread, so pendingCount, sendFailed and sending are
	 * changed only there. A result that arrives while no pass is active is dropped.
	 */
	private ResultCallback sendCallback = new ResultCallback() {
		@Override
		public void onResult(final int result, String message) {
			ioHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!sending) {
						return;
					}
					// Once every group has reported, any failure keeps the file rather than
					// trimming it.
					if (result != 0) {
						sendFailed = true;
					}
					pendingCount--;
					if (pendingCount <= 0) {
						onSendFinished(!sendFailed);
					}
				}
			});
		}
	};

	/**
	 * Handles results of immediate sends. On failure, the record is put back into the pending
	 * buffer with the SDK version in front, so it again has the "number<item ..." form that
	 * parseCmd and readStoredLogs expect.
	 */
	private ResultCallback sendNowCallback = new ResultCallback() {
		public void onResult(final int result, String message) {
			if (result == 0) {
				StatisticsLog.logDebug("StatisticsManager",
						"mSendcallback_SendNow OK \r\n");

			} else {
				StatisticsLog.logDebug("StatisticsManager",
						"mSendcallback_SendNow Err :" + message);
				String sendLog = String.valueOf(SDKEngine.getInstance().getSDKVersion()) + message;
				cacheString(sendLog);
			}
		}
	};

	/**
	 * Uploads one record right away, or caches it when there is no network. The number in front of
	 * the first '<' is dropped, and the SDK version is passed as the group number instead.
	 */
	private void sendLog(String log) {
		if (TextUtil.isEmpty(log))
			return;
		if (!NetworkUtil.isNetworkConnected(appContext)) {
			cacheString(log);
			return;
		}
		String sendInfo = log
				.substring(log.indexOf("<"), log.length());
		if (TextUtil.isEmpty(sendInfo))
			return;
		StatisticsLog.logDebug("StatisticsManager",
				"sendStaticsPlayLogInfo send_info: \r\n" + sendInfo);

		submitLog(sendInfo, SDKEngine.getInstance().getSDKVersion(), sendNowCallback);
	}

	/**
	 * Ends a batch pass. On success, the bytes that were read are cut from the file before the
	 * streams close; on failure the streams just close, leaving the file whole for a retry. In
	 * both cases a new pass can start afterwards.
	 */
	private void onSendFinished(boolean clear) {
		if (clear) {
			finishLog();
		} else {
			closeStreams();
		}
		sending = false;
		pendingCount = 0;
	}

	/**
	 * Opens a reader on the log file and reuses it until closeStreams, creating the directory and
	 * the file when they are missing. Returns null if that fails.
	 */
	private Reader openReader() {
		if (logReader == null) {
			String fn = StoragePaths.getLogPath() + StatisticsLogName;
			try {
				String path = fn.substring(0, fn.lastIndexOf('/') + 1);
				StorageFile dir = new StorageFile(path);
				if (!dir.exists()) {
					dir.ensureDirectory();
				}
				StorageFile sf = new StorageFile(fn);
				boolean created = true;
				if (!sf.exists()) {
					created = sf.ensureFile();
				}
				if (created) {
					logReader = new BufferedReader(new FileReader(sf.getFile()));
				}
			} catch (FileNotFoundException e) {
				StatisticsLog.logException(TAG_LOG, e);
			} catch (Exception e) {
				StatisticsLog.logException(TAG_LOG, e);
			}
		}
		return logReader;
	}


	/**
	 * Builds one StringBuffer per leading number and appends each matching record from its '<'
	 * onward. For example, "3<item a/>" and "3<item b/>" both land under key 3. Lines without both
	 * '<' and '>' still count toward logPos but are not sent.
	 */
	private Map<Integer, StringBuffer> readStoredLogs() {
		Map<Integer, StringBuffer> logInfos = new HashMap<Integer, StringBuffer>();
		BufferedReader reader = (BufferedReader) openReader();
		try {
			String line = "";
			logPos = 0;
			// Reads at most about 1 MB per pass; logPos counts the bytes of each line plus the
			// "\r\n" every record is written with, and later serves as the byte offset to keep from.
			while (logPos < 1024 * 1024) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				// readLine strips the line terminator; adding it back keeps the records inside a
				// group on separate lines.
				line = line + "\r\n";
				logPos += line.getBytes().length;
				if (line.indexOf("<") != -1 && line.indexOf(">") != -1) {
					/**
					 * 根据 cmd 取数据
					 */
					int cmd = parseCmd(line);
					line = line
							.substring(line.indexOf("<"), line.length());
					if (logInfos.containsKey(cmd)) {
						StringBuffer cmdSb = logInfos.get(cmd);
						cmdSb.append(line);
					} else {
						StringBuffer cmdSb = new StringBuffer();
						cmdSb.append(line);
						logInfos.put(cmd, cmdSb);

					}
				}
			}
		} catch (IOException e) {
			StatisticsLog.logError(TAG_LOG, e.toString());
			// Zeroing logPos prevents the finally block from trimming the file after a failed
			// read. The null result tells the caller to skip this pass.
			logPos = 0;
			return null;
		} catch (Exception e) {
			StatisticsLog.logError(TAG_LOG, e.toString());
			logPos = 0;
			return null;
		} catch (OutOfMemoryError e) {
			StatisticsLog.logError(TAG_LOG, e.toString());
			logPos = 0;
			return null;
		} finally {
			// When the scanned bytes held no usable record, they are trimmed at once rather than
			// read again on every pass.
			if (logInfos != null && logInfos.isEmpty() && logPos > 0) {
				// this is no log to send, clear.
				finishLog();
			}
		}
		return logInfos;
	}

	/**
	 * commit writes synchronously, so the saved position is on disk before the method returns.
	 */
	private void saveLogPos() {
		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(SP_KEY_LOG_POSITION, logPos);
			editor.commit();
		}
	}

	private void saveSendTime() {
		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(SP_KEY_LOG_SEND_TIME, sendTime);
			editor.commit();
		}
	}

	/**
	 * Releases both streams so the next pass reopens the file, which may have been replaced, from
	 * its start. Also marks that no pass is running (logPos -1) and stores the current time.
	 */
	private void closeStreams() {
		if (logReader != null) {
			try {
				logReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			logReader = null;
		}
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			logWriter = null;
		}
		logPos = -1;
		saveLogPos();

		// save current time when update log files
		sendTime = System.currentTimeMillis();
		saveSendTime();
	}

	/**
	 * Trimming must come before closeStreams, because backupLog reads logPos and closeStreams
	 * resets it.
	 */
	private void finishLog() {
		backupLog();
		closeStreams();
	}

	/**
	 * Keeps only the bytes after logPos by copying them into the temporary file, deleting the
	 * original, and moving the copy into its place. For example, a 5000-byte file read up to
	 * logPos 3000 keeps the 2000 bytes appended after that read.
	 */
	private void backupLog() {
		StorageFile orignSf = new StorageFile(StoragePaths.getLogPath()
				+ StatisticsLogName);
		StorageFile tmpSf = new StorageFile(StoragePaths.getLogPath()
				+ TmpStatisticsLogName);
		if (logPos > 0 && orignSf.exists()) {
			boolean copied = false;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				// Any old temporary file is deleted first; the FileOutputStream below then creates
				// it again.
				if (tmpSf.exists()) {
					tmpSf.delete();
				} else {
					tmpSf.ensureFile();
				}
				fis = new FileInputStream(orignSf.getFile());
				fos = new FileOutputStream(tmpSf.getFile());
				fis.skip(logPos);
				int temp;
				byte[] tmparray = new byte[1024];
				while ((temp = fis.read(tmparray)) != -1) {
					fos.write(tmparray, 0, temp);
				}
				copied = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			logPos = -1;
			saveLogPos();
			orignSf.delete();
			if (copied) {
				tmpSf.moveTo(orignSf);
			}
		} else {
			// Nothing was read, or the log file is gone, so only the position is reset.
			logPos = -1;
			saveLogPos();
		}
	}

	/**
	 * Sends at once only when forced, external storage is mounted and the network is up. In every
	 * other case the record is queued for the log file.
	 */
	public void pushLog(StringBuffer logBuffer, boolean force) {
		boolean sdcardState = StoragePaths.isExternalStorageMounted();
		if (sdcardState) {
			if (force && NetworkUtil.isNetworkConnected(appContext)) {
				StatisticsLog.logDebug("StatisticsManager",
						"push log NoW: is null? = " + (logBuffer == null));
				if (logBuffer != null) {
					sendLog(logBuffer.toString());
				}
			} else {
				cacheBuffer(logBuffer);
			}
		} else {
			StatisticsLog.logError(TAG_LOG, "[pushLog][sdcardState: false]");
			cacheBuffer(logBuffer);
		}
	}

	/**
	 * Returns false for null or empty buffers; otherwise it returns the result of cacheString.
	 */
	public boolean cacheBuffer(StringBuffer buffer) {
		if (buffer != null && buffer.length() > 0) {
			return cacheString(buffer.toString());
		}
		return false;
	}

}
