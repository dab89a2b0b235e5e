package com.ixderex.music.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.StreamPlayerThreadPool;
import com.ixderex.music.model.User;
import com.ixderex.utils.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * <B>说明 : </B> 本地播放接口
 */
@Keep
public class LocalPlayer {

	private static final String TAG = "LocalPlayer";

	/**
	 * Retry counter shared by the stream and file-path paths. It is set back to 0 after a load
	 * succeeds or after the final failure is reported.
	 */
	private int resetPreparePlayer = 0;

	private MediaPlayer mMediaPlayer;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private Context mContext;

	private boolean mIsInitialized = false;
	private boolean mHasError = false;

	/**
	 * The latest load job. A new setDataSourceAsync cancels it, so cache callbacks from an older
	 * load see isCancel() and do nothing.
	 */
	private Job mPrepareJob;

	private static final int NOT_STARTED = 0;
	private static final int STOPPED = 1;
	private static final int PLAYING = 2;
	private static final int PAUSED = 3;

	/**
	 * Only position() reads this; start, resume, pause and stop set it.
	 */
	private int mStatus = NOT_STARTED;

	public LocalPlayer(Context c) {
		mMediaPlayer = new MediaPlayer();
		mContext = c;
		// A partial wake lock keeps the CPU running during playback while the screen is off; this
		// needs the WAKE_LOCK permission.
		mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
	}

	/**
	 * Duration in milliseconds once prepared; -1 before onPrepared or after an error.
	 */
	public int duration() {
		if (!mHasError && isInitialized()) {
			return mMediaPlayer.getDuration();
		}
		return -1;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int getSessionId() {
		// Audio session ids exist from API 9 on; older devices get 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return mMediaPlayer.getAudioSessionId();
		} else {
			return 0;
		}
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * 播放器是否播放
	 */
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		mMediaPlayer.pause();
		mStatus = PAUSED;
	}

	/**
	 * 当前播放位置
	 */
	public int position() {
		// After stop this gives 0 instead of asking the stopped MediaPlayer for its position.
		if (mHasError) {
			return -1;
		} else if (mStatus == STOPPED) {
			return 0;
		}
		return mMediaPlayer.getCurrentPosition();
	}

	/** 同步准备播放 */
	public void prepare() throws IOException {
		if (mMediaPlayer != null) {
			mMediaPlayer.prepare();
		}
	}

	/** 异步准备播放 */
	public void prepareAsync() {
		if (mMediaPlayer != null) {
			mMediaPlayer.prepareAsync();
		}
	}

	/**
	 * 释放播放器
	 */
	public void release() {
		// The released MediaPlayer is not replaced here, so this LocalPlayer should not be used
		// again afterwards.
		stop();
		mMediaPlayer.release();
		mIsInitialized = false;
	}

	/**
	 * 重置播放器 需要重新设置播放地址
	 */
	public void reset() {
		// Clears both flags so that duration, position and seek work again once the next source is
		// prepared.
		mIsInitialized = false;
		mHasError = false;
		mMediaPlayer.reset();
	}

	/**
	 * 继续播放
	 */
	public void resume() {
		mMediaPlayer.start();
		mStatus = PLAYING;
	}

	/**
	 * 设置播放位置
	 * 
	 * @param whereto 目标位置
	 * @return 目标位置，出错时为 -1
	 */
	public int seek(int whereto) {
		if (mHasError) {
			return -1;
		} else {
			mMediaPlayer.seekTo(whereto);
			// Seeking also starts playback, so a seek on a paused player resumes it.
			start();
			return whereto;
		}

	}

	/**
	 * 设置播放地址。如果进入这个方法，播放器会先进行播放器重置再重新加载资源
	 * 
	 * @param path 播放地址
	 */
	public void setDataSourceAsync(final String path) {
		// Cancels the earlier load first, so only the newest path can reach the player.
		if (mPrepareJob != null) {
			mPrepareJob.cancel();
			mPrepareJob = null;
		}
		mPrepareJob = new Job() {
			@Override
			protected void run() {
				if (!isCancel()) {
					setDataSource(this, path);
				}
			}
		};
		StreamPlayerThreadPool.submits(mPrepareJob);
	}

	private void setDataSource(final Job job, final String path) {
		LogUtil.d(TAG, "+++setDataSourceAsync,path:" + path);
		
		try {
			// reset puts the player back in the idle state that setDataSource needs. The listeners
			// are registered again on each load because mErrorListener may have replaced
			// mMediaPlayer with a fresh object.
			reset();
			mMediaPlayer.setOnPreparedListener(mPreparedlistener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Checked again after the reset, in case a newer load cancelled this job in the
			// meantime.
			if (!job.isCancel()) {

				if (path.startsWith("content://")) {
					mMediaPlayer.setDataSource(mContext, Uri.parse(path));
					mMediaPlayer.prepareAsync();
				} else{
					CacheManager
							.getInstance()
							.getFile(
									path,
									new CacheManager.GetFileCallback() {
										
										// The start of a cache read is ignored; playback is set up
										// only in onComplete or notEncode.
										@Override
										public void onStart(FileInputStream fis,
												long size) {
										}

										@Override
										public void onError(int errorCode,
												String message) {
											if (!job.isCancel()) {
												mIsInitialized = false;
												// Cache failures reach the same handler as player
												// errors, with what set to CacheStatus.WHAT and
												// extra set to the cache's error code.
												mErrorListener
														.onError(
																mMediaPlayer,
																CacheStatus.WHAT,
																errorCode);
											}
										}

										@Override
										public void onComplete(
												final FileInputStream fis,
												final long length) {
											if (!job.isCancel()) {
												final User user = SDKEngine
														.getInstance().getUser();
												// Only a logged-in VIP user's stream is played;
												// everyone else gets CacheStatus.NOT_VIP_USER.
												if (user != null
														&& user.isVip()) {
													try {
														// Plays the stream's file descriptor from offset 0
														// for length bytes.
														mMediaPlayer
																.setDataSource(
																		fis.getFD(),
																		0,
																		length);
														mMediaPlayer
																.prepareAsync();
													} catch (final IOException e) {
														// Up to five attempts in total (counter 0 through 3
														// retries). The retry calls onComplete again, which
														// sets the source and prepares once more.
														if (resetPreparePlayer <= 3) {
															resetPreparePlayer++;
															onComplete(
																	fis,
																	length);
															return;
														}
														mIsInitialized = false;
														mErrorListener
																.onError(
																		mMediaPlayer,
																		CacheStatus.WHAT,
																		CacheStatus.IO_EXCEPTION);
													}
													resetPreparePlayer = 0;
												} else {
													mIsInitialized = false;
													mErrorListener
															.onError(
																	mMediaPlayer,
																	CacheStatus.WHAT,
																	CacheStatus.NOT_VIP_USER);
												}
											}
										}

										@Override
										public void notEncode(String filePath) {
											// The cache returned a plain file path, which is
											// played directly with the same retry scheme as
											// onComplete.
											if (!job.isCancel()) {
												try {
													mMediaPlayer
															.setDataSource(filePath);
													mMediaPlayer.prepareAsync();
												} catch (final IOException e) {
													if (resetPreparePlayer <= 3) {
														resetPreparePlayer++;
														notEncode(filePath);
														return;
													}
													mIsInitialized = false;
													mErrorListener
															.onError(
																	mMediaPlayer,
																	CacheStatus.WHAT,
																	CacheStatus.IO_EXCEPTION);
												}
												resetPreparePlayer = 0;
											}
										}
									});
				}
			}
		} catch (IOException | IllegalArgumentException ex) {
			// Setup failures are recorded as not initialized and reported to the error listener.
			mIsInitialized = false;
			if (!job.isCancel()) {
				mErrorListener.onError(mMediaPlayer, CacheStatus.WHAT,
						CacheStatus.IO_EXCEPTION);
			}
		}

	}

	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener onBufferingUpdateListener) {
		mOnBufferingUpdateListener = onBufferingUpdateListener;
	}

	public void setOnCompletionListener(
			OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	@SuppressLint("NewApi")
	public void setSessionId(int sessionId) {
		if (mMediaPlayer == null) {
			LogUtil.d(TAG, "the mMediaPlayer is null ," +
					"can't set sessionid");
			return;
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				// MediaPlayer accepts a session id only in the idle state, so this must come
				// before a source is set; below API 9 the call is skipped.
				mMediaPlayer.setAudioSessionId(sessionId);
			}
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	 * 开始播放
	 */
	public void start() {
		mMediaPlayer.start();
		mStatus = PLAYING;
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		// Stops only a playing player. An exception from an invalid state is swallowed, and the
		// status becomes STOPPED in every case.
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (Exception ex) {
		}
		mStatus = STOPPED;
	}

	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion();
			}
		}
	};

	// 播放器准备完成后标记为已初始化并通知外部监听
	MediaPlayer.OnPreparedListener mPreparedlistener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			mIsInitialized = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared();
			}
		}
	};

	/**
	 * 播放流缓存update监听器
	 */
	MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(percent);
			}
		}
	};

	/**
	 * Called both by MediaPlayer and directly by the cache callbacks. It always sets mHasError,
	 * releases the current player and creates a new one with no source, so playback needs another
	 * setDataSourceAsync. Only the server-died branch sets the wake mode again. Returning false
	 * tells MediaPlayer the error was not handled, and MediaPlayer then calls its completion
	 * listener.
	 */
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		public boolean onError(MediaPlayer mp, int what, int extra) {
			boolean result = false;
			mHasError = true;
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				// MediaServer 已终止，需要重新创建 MediaPlayer 对象
				mIsInitialized = false;
				mMediaPlayer.release();
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setWakeMode(mContext,
						PowerManager.PARTIAL_WAKE_LOCK);
				break;
			default:
				mIsInitialized = false;
				mMediaPlayer.release();
				mMediaPlayer = new MediaPlayer();
				break;
			}
			// 没有外部监听时视为已处理
			if (mOnErrorListener == null || mOnErrorListener.onError(what, extra)) {
				result = true;
			}
			return result;
		}
	};

	/**
	 * 播放器初始化成功时提供监听事件
	 */
	public interface OnPreparedListener {
		/**
		 * 播放器就绪时的事件
		 */
		public void onPrepared();
	}

	/**
	 * 播放完成时的监听事件
	 */
	public interface OnCompletionListener {
		/** 当前文件播放完的时的事件 */
		public void onCompletion();
	}

	/**
	 * 播放出错时的监听事件
	 */
	public interface OnErrorListener {
		/**
		 * 播放出错时的事件
		 * 
		 * @param what 错误类型
		 * @param extra 错误码
		 * @return 是否已处理
		 */
		public boolean onError(int what, int extra);
	}

	/**
	 * Receives the buffering percentage forwarded by mBufferingUpdateListener.
	 */
	public interface OnBufferingUpdateListener {
		/**
		 * 当前流媒体播放缓冲更新百分比
		 * 
		 * @param percent 缓冲百分比
		 */
		void onBufferingUpdate(int percent);

	}
}
