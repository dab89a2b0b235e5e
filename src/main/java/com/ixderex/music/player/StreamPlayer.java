/*
 * Streams a track into a local cache file and plays that file with an AudioPlayer once enough
 * bytes have arrived. A prepare call resets the previous track, then runs a Job on
 * StreamPlayerThreadPool that looks up the track and its file link. That Job either plays a
 * complete cache file at once or submits a MusicDownloadTask to the download pool. The task's
 * progress callbacks, handled by DownloadTaskListener, call preparePlayer when the preload
 * threshold is reached, and again after a block once more data has arrived. OnMediaBaseListener
 * receives the player's callbacks, and reaching the end before the download finishes becomes a
 * block. The size, flag and position fields are shared by pool threads, player callbacks, the
 * connectivity broadcast and the caller, and release unregisters the receiver that the constructor
 * registers.
 */
package com.ixderex.music.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.ixderex.music.cancel.Cancelable;
import com.ixderex.music.helper.MediaScanner;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.InstantThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.StreamPlayerDownloadMusicThreadPool;
import com.ixderex.music.manager.StreamPlayerThreadPool;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 流式音乐播放类，支持边下载边缓冲播放，支持错误回调
 */
public class StreamPlayer implements MediaScanner.MediaScannerListener {
	/** MediaPlayer 出错，无资源 */
	public static final int ERROR_NO_URL = -100;
	/** MediaPlayer 内部出错* */
	public static final int ERROR_INTERNAL = -101;
	/** 文件下载错误，比如写文件失败等* */
	public static final int ERROR_DOWNLOAD = -102;
	/** 这首歌曲的播放连接不能使用* */
	public static final int ERROR_MUSIC_URL_NOT_AVAILABLE = 101;

	// ------------------------ MediaPlayer EEOR -------------------
	/** MediaPlayer 写SD卡错误 * */
	public static final int ERROR_SAVE_FAIL = -1;
	/** MediaPlayer 出错，参数输入错误 */
	public static final int ERROR_ILL_ARG_RES = -201;
	/** MediaPlayer 出错，IO错误 */
	public static final int ERROR_IO_RES = -203;
	/** MediaPlayer 出错，状态错误 */
	public static final int ERROR_ILL_STATE_RES = -202;

	/** 播放文件不存在 */
	public static final int ERROR_PLAY_FILE_NULL = -206;
	/** 其他异常 */
	public static final int ERROR_OTHER = -207;

	/** 前后声音ID一致 */
	public static final int ERRPR_SAME_MUSICID = -204;
	/** 前后播放准备错误 */
	public static final int ERRPR_START_PREPARE = -205;
	// -------------------------------------------------------------

	private static final String TAG = "StreamPlayer";

	// ------------------------------------------------------------
	private Context mContext;
	
	/** auto resume state */
	public static int AUTO_RESUME_DOWNLOAD = 1;
	/**
	 * Read only by the connectivity receiver. AUTO_RESUME_DOWNLOAD resumes on any connection, WIFI
	 * only on Wi-Fi, NETWORK on any connection including Wi-Fi, and NONE never resumes.
	 */
	public static int AUTO_RESUME_DOWNLOAD_WIFI = 2;
	public static int AUTO_RESUME_DOWNLOAD_NETWORK = 3;
	public static int AUTO_RESUME_DOWNLOAD_NONE = 4;
	/** auto resume download type  */
	private int isResumeDownloadType;

	/** 播放器状态
	 * none ,playing ,pause ,stop , complete ,error ,block
	 * */
	private int mPlayerState;
	/**
	 * Set by start (PLAY), pause (PAUSE), stop (STOP), onCompletion (COMPLETE), onError (EEOR) and
	 * blockPlayer (BLOCK); resetState returns it to NONE.
	 */
	public static final int PLAYER_STATE_NONE = 0;
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_PAUSE = 2;
	public static final int PLAYER_STATE_STOP = 3;
	public static final int PLAYER_STATE_COMPLETE = 4;
	public static final int PLAYER_STATE_EEOR = 5;
	public static final int PLAYER_STATE_BLOCK = 6;
	/** 当前是否阻塞 */
	private boolean mIsBlocked;
	/** 当前正在执行的下载任务 */
	private MusicDownloadTask mAliveTask;
	/** 待播放歌曲的文件长度 */
	private long mFileSize;
	/** 已下载的长度 */
	private long mDownloadSize;
	/** 阻塞时已下载的长度 */
	private long mPreviousDownloadSize;
	/** 待播放的歌曲长度 */
	private int mDuration;
	/** 播放器播放的歌曲当前位置 */
	private int mCurrentPosition;
	/** 阻塞后的播放位置 */
	private int mBlockPosition;
	/** 歌曲文件的比特率 */
	private double mBitRate;

	/**
	 * Bitrate label string, distinct from the numeric mBitRate above; isCurrentMusic compares
	 * against it, and completion or a successful clearCache sets it back to the default listen
	 * label.
	 */
	private String mBitrate;
	/** 待播放/播放的歌曲Id */
	private long mMusicId;
	/** 歌曲是否已经准备好 */
	private boolean mIsPrepared;
	/** 正在下载歌曲 */
	private boolean mIsStartDownload;
	/** 本地缓存文件是否存在 */
	private boolean mIsFileExist;
	/** 是否无网络时停止下载 */
	private boolean isStopDownloadWhenPause;
	/** 预加载大小 */
	private int MIN_PRELOAD_SIZE = 256 * 1024;
	/**
	 * When an IOException occurs during preparation, mPreloadSize grows in MIN_PRELOAD_SIZE steps
	 * while it is at most this value. From 256 KiB, that allows eight enlargements before
	 * ERROR_IO_RES is reported at 2.25 MiB.
	 */
	private int MAX_PRELOAD_SIZE = 2 * 1024 * 1024;
	/**
	 * Bytes that must be downloaded before the first preparePlayer call; the prepare Job resets it
	 * to MIN_PRELOAD_SIZE for each track.
	 */
	private int mPreloadSize;
	/** low flow or high flow */
	private boolean mIsHD;
	/** 待播放歌曲的文件路径 */
	private String mFileName;

	private String mFileExt;

	private long mLastAddTime;

	private static final int KB = 1024;

	// 基本继承于MediaPlayer，在这里作为一个变量
	private AudioPlayer mMediaPlayer;

	// 播放器的音频流类型
	private int mAudioStreamType;

	/**
	 * A single listener instance is shared by every MusicDownloadTask this player creates, so its
	 * progress counter is reset in taskStarted.
	 */
	private final DownloadTaskListener mDownloadTaskListener = new DownloadTaskListener();

	private OnBlockListener mOnBlockListener;
	private OnCompletionListener mCompletionListener;
	private OnPreparedListener mPreparedListener;
	private OnErrorListener mErrorListener;
	private OnSeekCompleteListener mSeekCompleteListener;
	private OnBufferingUpdateListener mBufferingUpdateListener;
	private OnMusicListener mOnMusicListener;
	private OnSavedListener mOnSavedListener;
	private OnDownloadErrorListener mDownloadErrorListener;

	private OnShowLinkListener mShowLinkListener;

	private String mShowLink = "";
	private boolean isShowLink = false;

	/**
	 * Assigned only through setSeekPosition.
	 */
	private int mSeekPosition = -1;

	/**
	 * prepare(long) uses this label, and mIsHD becomes true only when the bitrate equals
	 * DEFAULT_LOSSLESS_BITRATE.
	 */
	private static final String DEFAULT_LISTEN_BITRATE = "MP3-128K-FTD";
	private static final String DEFAULT_LOSSLESS_BITRATE = "MP3-320K-FTD";

	/**
	 * Appended to the MD5 of the generated file name to form cache file paths; clearCacheFolder
	 * filters on the same suffix.
	 */
	private static final String TAG_SUFFIX = ".player_cache";

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnBlockListener {
		void onBlocked();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		/**
		 * The returned value is passed back as the result of the player's own error callback; with
		 * no listener, notifyError returns false.
		 */
		boolean onError(int what);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(AudioPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		/**
		 * Called only with a percentage larger than the previous one reported for the same task.
		 */
		void onBufferingUpdate(int percent);

		/**
		 * Sent from taskCompleted, including the overload that takes an int result.
		 */
		void onBufferingEnd();
	}

	public interface OnMusicListener {
		void onGetMusic(Music music);
	}

	public interface OnSavedListener {
		public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
		public static final int SAVE_STATUS_SUCCESS = 0;
		public static final int SAVE_STATUS_ERROR_FAIL = -2;
		
		void onSave(int code, String path);
	}

	public interface OnDownloadErrorListener {
		/**
		 * Receives the throwable from taskFailed; the player state is not changed on this path.
		 */
		void onDownloadError(Throwable e);
	}

	public interface OnShowLinkListener {
		void onIsShowLink(boolean bool);

		void onGetShowLink(String link);
	}
	
	// 网络状态监听
	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing after release, because release sets mMediaPlayer to null.
			if (mMediaPlayer != null) {
				if (!NetworkUtil.isNetworkConnected(context)) {
					LogUtil.i("Network", "cancelDownload");
					// On disconnect, cancelDownload keeps mAliveTask and its listener so
					// resumeDownload can restart the same task later; the flag records that a
					// resume is pending.
					cancelDownload();
					setStopDownloadWhenPause(StreamPlayer.this, true);
				} else {
					LogUtil.i("Network","isResumeDownloadType=" + isResumeDownloadType);
					// On Wi-Fi, both RESUME and WIFI types resume. If the type is NETWORK, this
					// check fails and the else-if below resumes instead, so NETWORK also resumes
					// on Wi-Fi.
					if (NetworkUtil.isWifi(context) && isStopDownloadWhenPause
							&& (isResumeDownloadType == AUTO_RESUME_DOWNLOAD
									|| isResumeDownloadType == AUTO_RESUME_DOWNLOAD_WIFI)) {
						resumeDownload();
						setStopDownloadWhenPause(StreamPlayer.this, false);
					}else if (isStopDownloadWhenPause
							&& (isResumeDownloadType == AUTO_RESUME_DOWNLOAD || isResumeDownloadType == AUTO_RESUME_DOWNLOAD_NETWORK)){
						resumeDownload();
						setStopDownloadWhenPause(StreamPlayer.this, false);
					}
				}
			}
		}
	};
	

	/**
	 * One instance serves every callback of the player. Each preparePlayer call binds it to that
	 * attempt's Cancelable, so callbacks belonging to a cancelled job or download task are
	 * ignored.
	 */
	private class OnMediaBaseListener implements AudioPlayer.OnInfoListener,
			AudioPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
			AudioPlayer.OnCompletionListener,
			AudioPlayer.OnSeekCompleteListener {

		private Cancelable cancel;

		private boolean isCancel() {
			// This is true before the first preparePlayer call, because no Cancelable is bound
			// yet; errors raised then are swallowed by returning true.
			return cancel == null || cancel.isCancel();
		}

		private void setCancel(Cancelable cancel) {
			this.cancel = cancel;
		}

		@Override
		public void onCompletion(AudioPlayer mp) {
			LogUtil.i(TAG, "MediaPlayer onCompletion...");

			// Reaching the end only counts as completion when the whole file has been downloaded.
			// Otherwise the decoder simply ran out of cached bytes, and playback is blocked until
			// more data arrives.
			if (isDownloadSuccess()) {

				LogUtil.i(TAG, "MediaPlayer Completion...");
				setPlayerState(StreamPlayer.this, PLAYER_STATE_COMPLETE);
				// 当播完歌后设置比特率为初始值并将音乐Id设为0标识播放结束
				setBitrate(StreamPlayer.this, DEFAULT_LISTEN_BITRATE);
				// A music id of 0 marks that playback has finished, so isCurrentMusic no longer
				// matches this track.
				setMusicId(StreamPlayer.this, 0);
				if (mCompletionListener != null) {
					mCompletionListener.onCompletion();
				}
			} else {
				// 未下载完成就播放到末尾，进入阻塞状态
				LogUtil.i(TAG, "MediaPlayer Block...");
				blockPlayer(StreamPlayer.this, mOnBlockListener);
			}
		}

		@Override
		public boolean onError(AudioPlayer mp, int what, int extra) {

			LogUtil.e(TAG, Thread.currentThread().getName()
					+ ", MediaPlayer Error(" + what + " , " + extra + ")");
			// Returning true marks the error as handled, so errors from cancelled attempts or
			// after release reach no listener and leave the state unchanged.
			if (isCancel() || mMediaPlayer == null) {
				return true;
			}
			setPlayerState(StreamPlayer.this, PLAYER_STATE_EEOR);
			return notifyError(what);
		}

		@Override
		public boolean onInfo(AudioPlayer mp, int arg1, int arg2) {
			LogUtil.e(TAG, Thread.currentThread().getName()
					+ ", MediaPlayer Info(" + arg1 + " , " + arg2 + ")");
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer player) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", onPrepared");
			if (isCancel() || player == null) {
				return;
			}
			mDuration = player.getDuration();

			LogUtil.i(TAG, Thread.currentThread().getName() + ", duration = "
					+ mDuration);
			if (mDuration > 0) {
				// Gives bytes per millisecond through integer division of the long size by the int
				// duration. For example, 4,000,000 bytes over 240,000 ms gives 16, not 16.67. seek
				// uses this value to estimate how far playback can go.
				mBitRate = mFileSize / mDuration;
				LogUtil.i(TAG, Thread.currentThread().getName() + ", mBitRate = "
						+ mBitRate);
			}
			// Must be set before the seek below, because seek returns without moving when
			// mIsPrepared is false.
			mIsPrepared = true;

			// 当阻塞时可以开始播放，则设置播放位置为上次阻塞的位置并重置阻塞标志
			if (mIsBlocked) {
				mIsBlocked = false;
				// Restores the position recorded by blockPlayer, so a re-prepared file resumes
				// where playback stalled instead of at zero.
				if (mBlockPosition > 0) {
					seek(mBlockPosition);
				}
			}
			if (mPreparedListener != null) {
				LogUtil.i(TAG, Thread.currentThread().getName() + ", onPrepared");
				mPreparedListener.onPrepared();
			}
			LogUtil.i(TAG, Thread.currentThread().getName() + ", 缓冲"
					+ mPreloadSize + "可以开始播放");			
		}

		@Override
		public void onSeekComplete(AudioPlayer mp) {
			LogUtil.i(TAG, "MediaPlayer onSeekComplete...");
			LogUtil.i(TAG, "MediaPlayer Duration=" + mp.getDuration()
					+ ",CurrentPosition=" + mp.getCurrentPosition());
			LogUtil.i(TAG, "StreamPlayer Duration=" + mDuration
					+ ",CurrentPosition=" + mCurrentPosition);
			if (isCancel()) {
				return;
			}
			if (mSeekCompleteListener != null) {
				mSeekCompleteListener.onSeekComplete(mp);
			}
		}

	}
	
	/**
	 * 下载任务的回调，根据下载进度更新缓冲并启动播放
	 */
	class DownloadTaskListener implements MusicDownloadTask.MusicDownloadTaskListener {
		/** 下载进度，百分比 */
		int mDownloadProgress = 0;

		@Override
		public void taskCancelled(MusicDownloadTask task, Object extra) {
			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", +++taskCancelled");
		}

		@Override
		public void taskCompleted(MusicDownloadTask task, Object extra) {
			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", +++taskCompleted!!!!");
			if (mBufferingUpdateListener != null) {
				mBufferingUpdateListener.onBufferingEnd();
			}
		}

		@Override
		public void taskFailed(MusicDownloadTask task, Throwable error) {
			LogUtil.e(TAG, Thread.currentThread().getName()
					+ ", +++taskFailed");
			if (mDownloadErrorListener != null) {
				mDownloadErrorListener.onDownloadError(error);
			}
		}

		@Override
		public void taskProgress(MusicDownloadTask task, long downloadSize,
				long totalSize) {
			// The task can be cancelled while a progress event is being delivered; this avoids
			// updating sizes for a stale download.
			if (task.isCancel()) {
				return;
			}
			// 总长度有效时更新文件长度
			if (totalSize >= 0) {
				setFileSize(StreamPlayer.this, totalSize);
			}

			setDownloadSize(StreamPlayer.this, downloadSize);
			// Percentage of the total, truncated: 512,000 of 4,000,000 bytes gives 12. While the
			// file size is still -1 the quotient is negative, so no update is sent.
			int downloadProgress = (int) (mDownloadSize * 100.0F / mFileSize);
			if (downloadProgress > mDownloadProgress) {
				mDownloadProgress = downloadProgress;
				// 为了防止有些时候出现缓冲百分比退化，只要大于才更新
				notifyBufferUpdate(downloadProgress);
			}

			if (task.isCancel()) {
				return;
			}

			// 预加载缓冲大小。
			int preloadSize = mPreloadSize;

			// 下载大小大于等于预加载大小可以直接播放。
			if (mIsStartDownload
					&& (downloadSize >= preloadSize || mDownloadSize == mFileSize)) {
				LogUtil.i(
						TAG,
						Thread.currentThread().getName()
								+ ", start player!!!! DownloadProgress > PreloadSize, "
								+ downloadSize + " > " + preloadSize);
				// Cleared before preparing so later progress events skip this branch. An
				// IOException in preparePlayer sets it again with a larger preload, so the next
				// threshold triggers another attempt.
				setStartDownload(StreamPlayer.this, false);

				preparePlayer(task, task.getFilename());
				LogUtil.i(TAG, Thread.currentThread().getName()
						+ ", preparePlayer finish");
				return;
			} else if (task.isCancel()) {
				return;
			}

			// 通过音乐是高清的还是普通的来获取Buffer大小
			Configuration mConf = Configuration.getInstance(mContext);
			// The buffer size depends on whether the track was prepared with the lossless bitrate;
			// both values come from Configuration.
			long bufferSize;
			if (mIsHD) {
				bufferSize = mConf.getHDMp3BufferSize();
			} else {
				bufferSize = mConf.getMiniMp3BufferSize();
			}

			// 阻塞后又缓冲了足够的数据或已下载完成时重新准备播放
			if (mIsBlocked
					&& ((mPreviousDownloadSize != -1 && mDownloadSize
							- mPreviousDownloadSize > bufferSize) || mDownloadSize == mFileSize)) {
				LogUtil.i(
						TAG,
						Thread.currentThread().getName()
								+ ", +++taskProgress，DownloadSize - PreviousDownloadSize > bufferSize，"
								+ mDownloadSize + " - "
								+ mPreviousDownloadSize + " > " + bufferSize);
				// After a block, preparation is retried once more than bufferSize bytes have
				// arrived since blocking, or when the download is complete. With a buffer size of
				// 300,000 bytes and a block at 1,000,000 bytes, the retry starts once more than
				// 1,300,000 bytes are down. mIsBlocked stays set until onPrepared clears it.
				preparePlayer(task, task.getFilename());
			}
		}

		@Override
		public void taskStarted(MusicDownloadTask task) {
			LogUtil.i(TAG, "+++taskstarted");
			// Resetting to 0 lets a new or resumed task report its progress from the start, since
			// the listener instance is shared.
			mDownloadProgress = 0;
		}

		public void taskCompleted(MusicDownloadTask task, int result) {
			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", +++taskCompleted!!!!");
			// Preparation starts here only when result equals 1; every result ends buffering for
			// the listener.
			if (result == 1) {
				preparePlayer(task, task.getFilename());
			}
			if (mBufferingUpdateListener != null) {
				mBufferingUpdateListener.onBufferingEnd();
			}
		}
	}

	long lastRunnableTime = 0;
	final int RUNNABLE_TIME_OUT = 10 * 1000;

	private Job prepareJob;

	/**
	 * Uses the music audio stream.
	 */
	public StreamPlayer(Context context) {
		this(context, AudioManager.STREAM_MUSIC);
	}

	public StreamPlayer(Context context, int audioStreamType) {
		LogUtil.i(TAG, "StreamPlayer");
		mContext = context;

		// 初始化为自动下载
		isResumeDownloadType =  AUTO_RESUME_DOWNLOAD;

		mPlayerState = PLAYER_STATE_NONE;
		mIsBlocked = false;
		mAliveTask = null;
		// -1 marks the sizes as unknown; isDownloadSuccess requires a positive file size, so the
		// initial state never counts as complete.
		mFileSize = -1;
		mDownloadSize = -1;
		mPreviousDownloadSize = -1;
		mDuration = 0;
		mCurrentPosition = 0;
		mBlockPosition = 0;
		mBitRate = -1;
		mIsPrepared = false;
		mIsStartDownload = false;
		mIsFileExist = false;
		isStopDownloadWhenPause = false;

		mPreloadSize = MIN_PRELOAD_SIZE;

		// 初始化成mp3格式；
		mFileExt = ".mp3";
		mAudioStreamType = audioStreamType;

		// init player;
		mMediaPlayer = createPlayer();
	}

	/**
	 * 创建一个播放器引擎
	 * @return {@link AudioPlayer}
	 */
	private AudioPlayer createPlayer() {
		// Every listener points at the shared OnMediaBaseListener, which decides from the current
		// Cancelable whether a callback still applies.
		AudioPlayer player = new AudioPlayer();
		player.setAudioStreamType(mAudioStreamType);
		player.setOnInfoListener(mOnMediaBaseListener);
		player.setOnErrorListener(mOnMediaBaseListener);
		player.setOnPreparedListener(mOnMediaBaseListener);
		player.setOnCompletionListener(mOnMediaBaseListener);
		player.setOnSeekCompleteListener(mOnMediaBaseListener);
		registerNetworkListener();
		return player;
	}

	/**
	 * 进入阻塞状态，记录阻塞时的播放位置和已下载长度
	 */
	static void blockPlayer(StreamPlayer player, OnBlockListener listener) {
		// The guard records only the first stall. Later end-of-stream callbacks do not overwrite
		// the saved position and size until seek, onPrepared or a failed prepare clears the flag.
		if (!player.mIsBlocked) {
			setBlocked(player, true);
			LogUtil.i(TAG, "Block CurrentPosition=" + player.mCurrentPosition
					+ ", DownloadSize=" + player.mDownloadSize);
			// mCurrentPosition is refreshed only by position and seek, so the saved position is
			// the last value one of them stored.
			setBlockPosition(player, player.mCurrentPosition);
			setPreviousDownloadSize(player, player.mDownloadSize);
			if (listener != null) {
				listener.onBlocked();
			}
			setPlayerState(player, PLAYER_STATE_BLOCK);
		}
	}

	static void setDownloadSize(StreamPlayer player, long downloadSize) {
		player.mDownloadSize =  downloadSize;
	}

	static void setFileSize(StreamPlayer player, long fileSize) {
		player.mFileSize = fileSize;
	}

	static void setFileExt(StreamPlayer player, String fileExt) {
		player.mFileExt = fileExt;
	}

	static void setPreloadSize(StreamPlayer player, int size) {
		player.mPreloadSize = size;
	}

	static void setPreviousDownloadSize(StreamPlayer player, long previousDownloadSize) {
		player.mPreviousDownloadSize = previousDownloadSize;
	}

	static void setBlocked(StreamPlayer player, boolean blocked) {
		player.mIsBlocked =  blocked;
	}

	static void setBlockPosition(StreamPlayer player, int position) {
		player.mBlockPosition = position;
	}

	static void setCurrentPosition(StreamPlayer player, int position) {
		player.mCurrentPosition = position;
	}

	static void setShowLink(StreamPlayer player, String link) {
		player.mShowLink = link;
	}

	/**
	 * 
	 * @param bitrate
	 *            高清（DEFAULT_LOSSLESS_BITRATE） 普通（DEFAULT_LISTEN_BITRATE）
	 */
	static void setBitrate(StreamPlayer player, String bitrate) {
		player.mBitrate = bitrate;
	}

	static void setFileExist(StreamPlayer player, boolean isExist) {
		player.mIsFileExist =  isExist;
	}

	static void setMusicId(StreamPlayer player, long musicId) {
		player.mMusicId =  musicId;
	}

	static void setMusicFile(StreamPlayer player, MusicFile musicFile) {
		player.musicFile =  musicFile;
	}
	static void setPlayerState(StreamPlayer player, int state) {
		player.mPlayerState =  state;
	}
	static void setStartDownload(StreamPlayer player, boolean start) {
		player.mIsStartDownload =  start;
	}
	static void setFileName(StreamPlayer player, String fileName) {
		player.mFileName =  fileName;
	}
	static void setBitRate(StreamPlayer player, double bitRate) {
		player.mBitRate =  bitRate;
	}
	static void setStopDownloadWhenPause(StreamPlayer player, boolean stop) {
		player.isStopDownloadWhenPause =  stop;
	}
	static void setShowLink(StreamPlayer player, boolean show) {
		player.isShowLink =  show;
	}
	static void setSeekPosition(StreamPlayer player, int position) {
		player.mSeekPosition =  position;
	}

	private MusicFile musicFile;

	private OnMediaBaseListener mOnMediaBaseListener = new OnMediaBaseListener();

	private void preparePlayer(final Cancelable cancelable, final String file) {
		// Timestamp checked by prepareReset. It is non-zero only while an attempt is in progress,
		// and an attempt running over ten seconds makes the next prepare close both thread pools.
		lastRunnableTime = SystemClock.elapsedRealtime();
		LogUtil.i(TAG, Thread.currentThread().getName() + ", preparePlayer...");
		FileInputStream in = null;
		boolean prepareStarted = false;
		try {

			// 在调用播放前检查任务是否已取消，取消了就不要继续执行了
			if (cancelable.isCancel()) {
				// A cancelled job or download task must not reset the player that a newer track
				// may already be using.
				return;
			}
			// Both an empty path and a missing file are reported as ERROR_PLAY_FILE_NULL.
			if (TextUtil.isEmpty(file)) {
				notifyError(ERROR_PLAY_FILE_NULL);
				return;
			}
			if (!new File(file).exists()) {
				notifyError(ERROR_PLAY_FILE_NULL);
				return;
			}
			if (mMediaPlayer == null) {
				return;
			}
			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", MediaPlayer reset");
			// reset returns the player to its idle state, which setDataSource requires even if an
			// earlier track is still loaded.
			mMediaPlayer.reset();

			// Bound before the data source is set, so the asynchronous onPrepared and onError
			// callbacks are checked against this attempt's Cancelable.
			mOnMediaBaseListener.setCancel(cancelable);
			in = new FileInputStream(file);

			// Offset 0 and length mFileSize, the total size reported by the download or the cache
			// file's length, even though the file may still be partly written. The stream is
			// closed in finally, which Android allows once setDataSource has returned.
			mMediaPlayer.setDataSource(in.getFD(), 0, mFileSize);

			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", MediaPlayer prepareAsync");
			mMediaPlayer.prepareAsync();
			// Only after this point does onPrepared become responsible for clearing the block
			// flag.
			prepareStarted = true;
			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", MediaPlayer prepareAsync finish");
		} catch (IllegalArgumentException e) {
			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", IllegalArgumentException");
			// Failures belonging to a cancelled attempt are logged but not reported to the error
			// listener.
			if (!cancelable.isCancel()) {
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				notifyError(ERROR_ILL_ARG_RES);
			}
		} catch (IllegalStateException e) {
			LogUtil.i(TAG, Thread.currentThread().getName()
					+ ", IllegalStateException");
			if (!cancelable.isCancel()) {
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				notifyError(ERROR_ILL_STATE_RES);
			}
		} catch (IOException e) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", IOException");
			if (!cancelable.isCancel()) {

				// 预加载大小未超过上限时加大预加载量后重新缓冲，否则认为出现了真正的IO错误
				if (mPreloadSize <= MAX_PRELOAD_SIZE) {
					// An IOException usually means too little of the file was cached to parse.
					// This raises the preload by 256 KiB and sets mIsStartDownload again, so a
					// later progress event retries preparation.
					setPreloadSize(this, mPreloadSize + MIN_PRELOAD_SIZE);
					setStartDownload(this, true);
				} else {
					LogUtil.e(TAG, e.getMessage());
					e.printStackTrace();
					notifyError(ERROR_IO_RES);
				}
			}
		} catch (Exception e) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", Exception");
			if (!cancelable.isCancel()) {
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				notifyError(ERROR_OTHER);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			// Always reached, so the timeout check never sees this attempt as hanging. The block
			// flag is cleared here only when asynchronous preparation was not started; otherwise
			// onPrepared clears it.
			lastRunnableTime = 0;
			if (!prepareStarted) {
				mIsBlocked = false;
			}
		}
	}

	/**
	 * Cancel下载任务 {@hide}
	 */
	public void cancelDownload() {
		// 下载任务存在且未完成时取消
		if (mAliveTask != null && !mAliveTask.isFinished()) {
			// Unlike stopDownload, this keeps the task and its listener so resumeDownload can
			// restart it; a finished task is left alone.
			mAliveTask.cancelTask();
		}
	}

	/**
	 * Returns the listener's verdict, or false when no error listener is set.
	 */
	private boolean notifyError(int what) {

		LogUtil.i(TAG, "notify error:" + what);
		return mErrorListener != null ? mErrorListener.onError(what) : false;
	}

	
	/**
	 * Pausing and rewinding, instead of calling stop, keeps the player in a state where it can be
	 * reset and prepared again.
	 */
	private void stopPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(0);
		}
	}

	/**
	 * Tears down the previous track before a new prepare, so no callback from the old job or
	 * download can start playback for it.
	 */
	private void prepareReset() {

		long musicId = mMusicId;
		LogUtil.i(TAG, musicId + ", prepareReset");
		if (isPlaying()) {
			stopPlayer();
		}
		// Cancelling the job makes its isCancel checks return true, so a lookup still running
		// stops at its next check.
		if (prepareJob != null) {
			prepareJob.cancel();
			prepareJob = null;
		}
		if (mAliveTask != null) {
			// 先将回调设为null
			// 这样可以保证不会执行taskProgress方法里的播放
			mAliveTask.setListener(null);
			// The listener is detached first, as the comment above says; stopTask then ends the
			// download, and the reference is dropped.
			mAliveTask.stopTask();
			mAliveTask = null;
		}

		// Also sets mMusicId to 0, which prepare then overwrites with the new id.
		resetState();
		// 上一个准备任务执行超时则关闭播放相关的线程池
		long mTime = SystemClock.elapsedRealtime();
		// Example: an attempt started at 50,000 ms and still running at 61,000 ms has taken 11,000
		// ms, more than 10,000, so both pools are closed.
		if (lastRunnableTime > 0 && (mTime - lastRunnableTime > RUNNABLE_TIME_OUT)) {
			LogUtil.i(TAG, musicId + ", RUNNABLE_TIME_OUT");
			StreamPlayerThreadPool.close();
			StreamPlayerDownloadMusicThreadPool.close();
		}
	}

	
	@SuppressLint("NewApi")
	public int getSessionId() {
		int session_id = 0;
		// Returns 0 when the player is not prepared, the API level is below 9, the player was
		// released, or the call throws IllegalStateException.
		if (mIsPrepared) {
			try {
				// 音频会话id只支持2.3往上版本
				if (Build.VERSION.SDK_INT >= 9 && mMediaPlayer != null) {
					session_id = mMediaPlayer.getAudioSessionId();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
		return session_id;
	}

	/**
	 * 设置音频会话id
	 * 
	 * @param session_id
	 */
	@SuppressLint("NewApi")
	public void setSessionId(int session_id) {

		// Audio session ids require API level 9; on older devices, or after release, the call is
		// skipped.
		try {
			if (Build.VERSION.SDK_INT >= 9 && mMediaPlayer != null) {
				mMediaPlayer.setAudioSessionId(session_id);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 注册接受广播监听事件
	 */
	private void registerNetworkListener() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for connectivity changes for the player's lifetime; release unregisters it.
		mContext.registerReceiver(mNetworkListener, new IntentFilter(mFilter));
	}

	/**
	 * 扫描媒体文件 {@hide}
	 * 
	 * @param mFilePath
	 *            {@link String} 媒体文件路径
	 * @param mMediaType
	 *            {@link String} 媒体文件类型以"/"分隔如:"audio/mpeg" "video/avi"
	 */
	private void scannerMedia(String mFilePath, String mMediaType) {
		LogUtil.d(TAG, "+++scannerMedia,filePath == " + mFilePath
				+ ",fileType" + mMediaType);
		// This player is registered as listener, but its onScanCompleted does nothing.
		MediaScanner mMscn = new MediaScanner(mContext);
		mMscn.setMediaScannerListener(this);
		mMscn.scanFile(mFilePath, mMediaType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}

	protected OnCompletionListener getOnCompletionListener() {
		return mCompletionListener;
	}

	/**
	 * check the music exists
	 */
	private boolean checkFileExist(Music music, int fileLength) {
		// Looks in the save folder with the real extension, unlike the cache check, which uses an
		// MD5 name and the cache suffix.
		String fileName = Configuration.getInstance(mContext).getSavePath()
				+ MusicHelper.generateFileName(null, music.mArtist,
						music.mAlbumTitle, music.mTitle, music.bitrate,
						mFileExt);
		File file = new File(fileName);
		// A file of a different length is treated as absent.
		return file.exists() && file.length() == fileLength;
	}

	/**
	 * check the music cache exists
	 */
	private boolean checkCacheExist(Music music, int fileLength) {
		// The cache name is built the same way as in the prepare Job and startDownloadMusic, so
		// these three must stay in step.
		String fileName = Configuration.getInstance(mContext).getCachePath()
				+ MD5Util.encode(MusicHelper.generateFileName(null,
						music.mArtist, music.mAlbumTitle, music.mTitle,
						music.bitrate, null)) + TAG_SUFFIX;
		File file = new File(fileName);
		// With no MusicFile attached the result is always false. In prepare, mMusicFile is
		// assigned just before this check.
		if (music.mMusicFile != null) {
			return file.exists() && file.length() == fileLength;
		}
		return false;
	}

	private boolean isDownloadSuccess() {
		LogUtil.e(TAG, Thread.currentThread().getName()
				+ ", MediaPlayer DownloadSize=" + mDownloadSize +" , FileSize="+mFileSize);
		// A positive size is required because both sizes start at -1, and -1 == -1 must not count
		// as a completed download.
		return mFileSize > 0 && mDownloadSize == mFileSize;
	}

	/**
	 * 以普通音质准备播放
	 * 
	 * @param musicId
	 *            {@link long } 歌曲Id
	 * @throws IllegalArgumentException
	 *             when the ID is invalid
	 */
	public void prepare(long musicId) {
		// The id is checked before delegating, so an invalid id throws on the calling thread.
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}
		prepare(musicId, StreamPlayer.DEFAULT_LISTEN_BITRATE);
	}

	/**
	 * 无损播放方法
	 * 
	 * @param musicId
	 *            {@link long}
	 * @throws IllegalArgumentException
	 *             when the ID is invalid
	 */
	public void prepareLossless(long musicId) {
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}
		prepare(musicId, StreamPlayer.DEFAULT_LOSSLESS_BITRATE);
	}

	public boolean checkSDK() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** 获取音乐的文件名 */
	public String getFileName() {
		// Returns null when no name is set or when the file has been deleted, for example by
		// clearCache.
		return mFileName != null && new File(mFileName).exists() ? mFileName : null;
	}

	public int duration() {
		return mDuration;
	}

	/*
	 * 获取缓冲进度，结果为千分比，不可用时返回-1
	 */
	public long downloadProgress() {
		// Per mille, not percent: 2,000,000 of 4,000,000 bytes gives 500. It stays -1 until the
		// player is prepared and both sizes are positive.
		long result = -1;
		if (mIsPrepared && mDownloadSize > 0 && mFileSize > 0) {
			result = mDownloadSize * 1000 / mFileSize;
		}
		return result;
	}

	/** 开始播放 */
	public void start() {
		LogUtil.i(TAG, "++++start");

		// Calls before preparation finishes are ignored, so callers start playback from the
		// prepared listener.
		if (mIsPrepared) {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
			mPlayerState = PLAYER_STATE_PLAY;
			LogUtil.d(TAG, "++++start,mPlayerState;" + mPlayerState);
		}
	}

	public int seek(int destPosition) {
		LogUtil.d(TAG, " seek isPrepared = " + mIsPrepared);

		// Before preparation the request is dropped and the current position is returned.
		if (!mIsPrepared) {
			destPosition = position();
			return destPosition;
		}
		LogUtil.d(TAG, " seek destPosition = " + destPosition);
		// 下载完成可以直接播放
		// 有缓冲为了保证播放流畅需要判断是否有播放的资源
		// 没有的话该操作无效
		if (!isDownloadSuccess()) {
			// 以下判断为估算，因此可能不是完全准确
			double bitRate = mBitRate;
			LogUtil.d(TAG, " seek bitRate = " + bitRate);
			double availablePosition = 0;
			// Estimates the playable time in milliseconds from the downloaded bytes. At 16
			// bytes/ms, 1,600,000 bytes allow 100,000 ms.
			if (bitRate > 0) {
				availablePosition = mDownloadSize / bitRate;
			}
			LogUtil.d(TAG, " seek availablePosition = " + availablePosition);
			// 比特率未知或已下载播放时间不足返回
			if (bitRate <= 0 || destPosition + 10 * 1000 > availablePosition) {
				// The target plus a 10-second margin must fit inside the downloaded part. In the
				// example above, seeking to 95,000 ms needs 105,000 ms and is refused, as is any
				// seek while the bitrate is unknown.
				destPosition = position();
				return destPosition;
			}
		}
		try {
			// Cached before seeking so position() returns the target while the player is paused
			// and not playing.
			mCurrentPosition = destPosition;
			if (mMediaPlayer != null) {
				LogUtil.i(TAG, "seek " + "MediaPlayer seekTo:" + destPosition);
				mMediaPlayer.seekTo(destPosition);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// 当前有开始进行了seek就可以修改阻塞标志
		mIsBlocked = false;
		// The block flag is cleared after a successful seek so the next stall records a fresh
		// position.
		return destPosition;
	}

	public int position() {
		try {
			// Only a playing player is queried; otherwise the cached value is returned, which also
			// avoids IllegalStateException from an unprepared player.
			int position = isPlaying() ? mMediaPlayer.getCurrentPosition()
					: mCurrentPosition;
			// 如果当前处于播放状态获取其位置，然后设置为当前位置
			setCurrentPosition(this, position);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return mCurrentPosition;
	}

	/**
	 * 暂停播放
	 * */
	public void pause() {
		LogUtil.i(TAG, "pause ");
		// A pause before preparation leaves both the player and its state untouched.
		if (!mIsPrepared) {
			LogUtil.i(TAG, "mIsPrepared is false");
		} else {
			try {
				if (mMediaPlayer != null) {
					mMediaPlayer.pause();
				} else {
					LogUtil.i(TAG, "mMediaPlayer is null");
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayerState = PLAYER_STATE_PAUSE;
		}
	}

	public void resetState() {
		LogUtil.i(TAG, mMusicId + ", resetState");
		mIsStartDownload = false;
		mIsPrepared = false;
		mIsBlocked = false;
		mDownloadSize = -1;
		mFileSize = -1;
		mBitRate = -1;
		mDuration = 0;
		mCurrentPosition = 0;
		mPreviousDownloadSize = -1;
		// A zero id means no current track, so isCurrentMusic returns false after a reset.
		mMusicId = 0;
		mIsFileExist = false;
		mPlayerState = PLAYER_STATE_NONE;
		mFileName = null;
	}

	public void release() {
		LogUtil.i(TAG, mMusicId + ", release");
		resetState();
		
		// After this point every method's null checks turn player calls into no-ops; the instance
		// cannot play again.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (prepareJob != null) {
			prepareJob.cancel();
			prepareJob = null;
		}
		// The job is cancelled before the download is stopped, so a running lookup cannot start a
		// new download after release.
		stopDownload();
		try {
			if (mNetworkListener != null) {
				mContext.unregisterReceiver(mNetworkListener);
			}
		} catch (IllegalArgumentException ise) {
			// Only the not-registered case is ignored, so a second release does not throw here;
			// other argument errors propagate.
			if (ise.getMessage().contains("Receiver not registered")) {
				// Ignore
			} else {
				 throw ise;
			}
		}
	}

	/**
	 * Takes one of the AUTO_RESUME_DOWNLOAD constants; the value is read only when connectivity
	 * changes.
	 */
	public void setAutoResumeDownload(int autoResumeDownloadType) {
		this.isResumeDownloadType = autoResumeDownloadType;
	}

	/**
	 * 继续下载和缓冲，该方法主要在下载被取消后再继续使用
	 */
	public void resumeDownload() {
		// Only a task stopped by cancelDownload qualifies: it must be cancelled but not finished,
		// and a network connection must exist.
		if (NetworkUtil.isNetworkConnected(mContext) && mAliveTask != null
				&& mAliveTask.isCancel() && !mAliveTask.isFinished()) {
			LogUtil.i(TAG, "begin to connect network");
			mAliveTask.resume();
			// Runs the task on a new plain thread, while onResumeBlock submits the same task to
			// the download pool.
			new Thread(mAliveTask).start();
		}
	}

	/**
	 * 得到MediaPlayer对象
	 * 
	 * @return
	 */
	public MediaPlayer getMediaPlayer() {
		// The AudioPlayer is returned as a MediaPlayer; the value is null after release.
		return mMediaPlayer;
	}

	public MusicFile getMusicFile() {
		return musicFile;
	}

	/**
	 * 得到当前音乐ID
	 * 
	 * @return
	 */
	public long getMusicId() {
		return mMusicId;
	}

	/**
	 * 判别当前musicId是否与正在播放的一致
	 * 
	 * @param musicId
	 * @param bitrate
	 * @return
	 */
	public boolean isCurrentMusic(long musicId, String bitrate) {
		if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
			throw new IllegalArgumentException(
					"the song id or the bitrate is invalid");
		}
		// Both the id and the exact bitrate label must match, so the same track at another quality
		// is not current.
		return mMusicId == musicId && bitrate.equals(mBitrate);
	}

	/**
	 * 判别当前music是否与正在播放的一致
	 * 
	 * @param music
	 * @param bitrate
	 * @return
	 */
	public boolean isCurrentMusic(Music music, String bitrate) {
		if (music == null || TextUtil.isEmpty(music.mId)
				|| TextUtil.isEmpty(bitrate)) {
			throw new IllegalArgumentException(
					"the song id or the bitrate is invalid");
		}
		// Long.parseLong throws NumberFormatException if mId is not numeric.
		return isCurrentMusic(Long.parseLong(music.mId), bitrate);
	}
	
	/**
	 * stop Download
	 * {@hide}
	 */
	public void stopDownload() {
		// A finished task is kept in place, so getFileName and the sizes still describe its cache
		// file.
		if (mAliveTask != null && !mAliveTask.isFinished()) {
			// 先将回调设为null
			// 这样可以保证不会执行taskProgress方法里的播放
			mAliveTask.setListener(null);
			mAliveTask.stopTask();
			mAliveTask = null;
		}
	}

	public void stop() {
		LogUtil.i(TAG, "stop");
		// The player is rewound only when prepared; the download is stopped and the state is reset
		// in every case.
		if (mIsPrepared) {
			stopPlayer();
		}
		mPlayerState = PLAYER_STATE_STOP;
		// 停止所有的后续缓冲
		stopDownload();
		// 清除所有状态，为下次准备做准备
		resetState();
		LogUtil.d(TAG, "stop,mPlayerState;" + mPlayerState);
	}

	/**
	 * Restarts the current task without the network and cancel checks that resumeDownload applies.
	 */
	public void onResumeBlock() {
		if (mAliveTask != null) {
			mAliveTask.resume();
			StreamPlayerDownloadMusicThreadPool.submits(mAliveTask);
		}

	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		// false until prepared, after release, or when the player throws IllegalStateException.
		if (mIsPrepared) {
			try {
				if (mMediaPlayer != null) {
					isPlaying = mMediaPlayer.isPlaying();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return isPlaying;
	}

	
	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	
	public void setOnBlockListener(OnBlockListener listener) {
		mOnBlockListener = listener;
	}

	
	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	/**
	 * 设置歌曲播放准备所用参数，在后台线程中获取歌曲信息后开始缓冲或直接播放缓存
	 */
	public void prepare(final long musicId, final String bitrate) {

		LogUtil.i(TAG, "play music id = " + musicId + " bitrate = " + bitrate);

		// Must run before the new id is set, because resetState clears mMusicId.
		prepareReset();
		setMusicId(this, musicId);

		setBitrate(this, bitrate);
		// 设置是否是高清版本
		mIsHD = bitrate.equals(StreamPlayer.DEFAULT_LOSSLESS_BITRATE);

		LogUtil.i(TAG, "MusicId::" + musicId + ", 准备播放歌曲, prepare");
		// All network lookups run off the caller's thread. Each blocking step is followed by an
		// isCancel check, so a newer prepare, which cancels this job, stops it before it touches
		// shared state.
		prepareJob = new Job() {

			@Override
			public void run() {
				// The same timestamp preparePlayer sets; it is cleared in finally, so only a job
				// still running counts toward the ten-second timeout.
				lastRunnableTime = SystemClock.elapsedRealtime();
				try {
					LogUtil.i(TAG, Thread.currentThread().getName() + ", "+getName()+", 准备播放线程启动");
					if (isCancel()) {
						return;
					}
					Music music = MusicManager.getInstance(mContext)
							.getMusicSync(musicId, bitrate);
					LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲信息");
					if(isCancel()){
						return;
					}
					if (!music.isAvailable()) {
						// Known service error codes are mapped to player codes for the error
						// listener; any other code is passed through unchanged.
						switch (music.getErrorCode()) {
						case 101:
							notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
							break;

						case 22009:
							notifyError(1002);
							break;

						case 22465:
							notifyError(1100);
							break;
						case 22466:
							notifyError(1001);
							break;
						default:
							notifyError(music.getErrorCode());
						}
						return;
					}

					// Listeners receive the metadata before the file link is fetched.
					if (mOnMusicListener != null) {
						mOnMusicListener.onGetMusic(music);
					}

					if (isCancel()) {
						return;
					}
					// Stored in the field so getMusicFile returns it, and attached to music, which
					// checkCacheExist requires.
					musicFile = MusicManager
							.getInstance(mContext)
							.getMusicFileSync(music, "Streaming", music.bitrate);
					music.mMusicFile = musicFile;
					LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲文件");
					if(isCancel()){
						return;
					}
					// File lookup errors are mapped in the same way as the metadata errors above,
					// with unknown codes passed through.
					if (!musicFile.isAvailable()) {
						switch (musicFile.getErrorCode()) {
						case 3001:
							notifyError(1004);
							break;
						case 3002:

							notifyError(1005);
							break;
						case 3003:

							notifyError(1006);
							break;
						case 3004:

							notifyError(1007);
							break;
						case 3005:

							notifyError(1008);
							break;
						default:
							notifyError(musicFile.getErrorCode());
						}
						return;
					}
					
					if (TextUtil.isEmpty(musicFile.mFileLink)) {
						LogUtil.e("Job", Thread.currentThread().getName() + ", filelink is null");
						notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
						return;
					}
					String downlink = musicFile.mFileLink;
					// Each track starts from the minimum preload, undoing enlargements made for
					// the previous track.
					setPreloadSize(StreamPlayer.this, MIN_PRELOAD_SIZE);
					// The extension from the file info replaces the ".mp3" set in the constructor.
					setFileExt(StreamPlayer.this, "." + musicFile.mFileExt);
					if (isCancel()) {
						return;
					}
					// The remote content length decides whether an existing cache file is
					// complete.
					int fileSize = HttpClientHelper.getContentLength(mContext,
							downlink);
					// 缓存文件已完整存在时直接播放缓存
					if (checkCacheExist(music, fileSize)) {
						LogUtil.i("Job", "checkCacheExist true");
						
						// The cache hit takes its sizes from the local file, so download, previous
						// and total sizes are equal and isDownloadSuccess is true, which makes
						// seek unrestricted.
						String cacheName = Configuration.getInstance(mContext).getCachePath()
								+ MD5Util.encode(MusicHelper.generateFileName(null,
										music.mArtist, music.mAlbumTitle, music.mTitle,
										music.bitrate, null)) + TAG_SUFFIX;
						setFileName(StreamPlayer.this, cacheName);
						
						long fileSize2 = new File(mFileName).length();
						setDownloadSize(StreamPlayer.this, fileSize2);
						setPreviousDownloadSize(StreamPlayer.this, fileSize2);
						setFileSize(StreamPlayer.this, fileSize2);
						LogUtil.w("Job", "checkCacheExist : mFilename" + mFileName);
						// Prepared directly on this job's thread with the job as Cancelable; no
						// download task is created for a cached track.
						preparePlayer(this, cacheName);
						setFileExist(StreamPlayer.this, true);
						// Reports 100 when the cache file has a positive length.
						notifyBufferUpdate((int) (mDownloadSize * 100.0F / mFileSize));
						return;
					}

					LogUtil.i(TAG, Thread.currentThread().getName() + ", 准备缓冲歌曲");
					// Without a complete cache, playback waits for the download task to reach the
					// preload size.
					startDownloadMusic(music, downlink);
				} finally {
					// Cleared even on early returns and exceptions, so a finished job never counts
					// as timed out.
					lastRunnableTime = 0;
				}
			}
		};
		prepareJob.setName("Music Id::"+String.valueOf(musicId));
		LogUtil.i(TAG, musicId+ ", prepare StreamPlayerThreadPool QueueSize::"+StreamPlayerThreadPool.getInstance().getQueueSize()
				+ ", StreamPlayerDownloadMusicThreadPool QueueSize::"+StreamPlayerDownloadMusicThreadPool.getInstance().getQueueSize());
		// Returns at once; results arrive through the listeners.
		StreamPlayerThreadPool.submits(prepareJob);

	}

	/**
	 * 启动下载任务
	 */
	private synchronized void startDownloadMusic(Music music, String link) {
		// Reported as ERROR_NO_URL.
		if (music == null || TextUtil.isEmpty(link)) {
			notifyError(ERROR_NO_URL);
			return;
		}
		// The download starts only if the track still matches the current id; a stale job whose id
		// no longer matches starts nothing.
		String currentMusicId = String.valueOf(mMusicId);
		// 只为当前要播放的歌曲启动下载
		if (currentMusicId.equals(music.mId)) {
	
			// Set before the task is submitted, so the first progress event that reaches the
			// preload size triggers preparePlayer.
			mIsStartDownload = true;

			/* 开启新下载任务 */
			String cacheFileName = Configuration.getInstance(mContext).getCachePath()
					+ MD5Util.encode(MusicHelper.generateFileName(null,
							music.mArtist, music.mAlbumTitle, music.mTitle,
							music.bitrate, null)) + TAG_SUFFIX;
			// Stored so getFileName, clearCache and the cache check all refer to the file the task
			// writes.
			setFileName(this,cacheFileName);
			// 开启下载线程
			mAliveTask = new MusicDownloadTask(mContext, link, cacheFileName,
					mDownloadTaskListener);
			mAliveTask.setName("Music Id::"+currentMusicId);
			// synchronized keeps the flag, file name and task reference consistent when several
			// jobs reach this point.
			StreamPlayerDownloadMusicThreadPool.submits(mAliveTask);

		}

	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener mListener) {
		mSeekCompleteListener = mListener;
	}

	/**
	 * Runs on the thread that reports the progress, not necessarily the main thread.
	 */
	private void notifyBufferUpdate(int percent) {
		if (mBufferingUpdateListener != null) {
			mBufferingUpdateListener.onBufferingUpdate(percent);
		}
	}

	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener listener) {
		mBufferingUpdateListener = listener;
	}

	public void setOnMusicListener(OnMusicListener listener) {
		mOnMusicListener = listener;

	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
		mDownloadErrorListener = listener;
	}

	public void setOnSaveListener(OnSavedListener mListener) {
		mOnSavedListener = mListener;
	}
	
	public void setOnShowLinkListener(OnShowLinkListener mListener) {
		mShowLinkListener = mListener;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		// Ignored before preparation and after release.
		if (mIsPrepared && mMediaPlayer != null) {
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	public void clearCache() {
		LogUtil.d(TAG, "clearCache fileName = " + mFileName);
		// The bitrate label is reset only if the file was actually deleted.
		if (FileUtil.deleteFile(mFileName)) {
			setBitrate(StreamPlayer.this, DEFAULT_LISTEN_BITRATE);
		}
	}
	
	public void clearCacheFolder() {
		InstantThreadPool.submit(new Job(){

			@Override
			protected void run() {
				String offlineFolderPath = Configuration.getInstance(mContext).getCachePath();
				// Runs on InstantThreadPool. It sums the length of the files with the cache suffix
				// and passes that total with the folder path to FileUtil.removeOldFiles.
				FileUtil.removeOldFiles(offlineFolderPath,FileUtil.getDirLength(offlineFolderPath, ".player_cache"),".player_cache");
			}});
	}

	public boolean isMusicCacheExit() {
		// True only after the prepare Job played a complete cache file; resetState clears it.
		return mIsFileExist;
	}

}
