/*
 * Streams one track at a time through a single AudioPlayer. prepare() validates the request,
 * resets state, and submits a Job to StreamPlayerThreadPool that fetches the Music and its
 * MusicFile from MusicManager. The Job then hands the file link to preparePlayer(), which starts
 * asynchronous preparation. One OnMediaBaseListener receives every player callback and holds the
 * Job as its Cancelable, so callbacks from a preparation that was later superseded are dropped.
 * mIsPrepared is false only from prepareReset() until onPrepared or any notifyError(), and while
 * it is false a new prepare() is refused. Playback controls, seek limits and download-progress
 * reporting all read the fields that this flow fills.
 */
package com.ixderex.music.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cancel.Cancelable;
import com.ixderex.music.helper.MediaScanner;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.StreamPlayerThreadPool;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CarStreamPlayer implements MediaScanner.MediaScannerListener {
    /**
     * Callbacks the caller registers through the setters near the end of the class; each is held
     * in one field and replaced on every set call.
     */
    public interface OnPreparedListener {
        public void onPrepared();
    }

    public interface OnCompletionListener {
        public void onCompletion();
    }

    public interface OnBufferingUpdateListener {
        public void onBufferingUpdate(int percent);

        public void onBufferingEnd();
    }

    public interface OnBlockListener {
        public void onBlocked();
    }

    public interface OnErrorListener {
        /**
         * Called to indicate an error
         *
         * @param errorCode the error code
         * @return True if the method handled the error, false if it didn't.
         */
        public boolean onError(int errorCode);
    }

    public interface OnDownloadErrorListener {
        public void onDownloadError(Throwable throwable);
    }

    /**
     * Interface definition of a callback to be invoked indicating the
     * completion of a seek operation.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp The player that issued the seek operation
         */
        public void onSeekComplete(AudioPlayer mp);
    }

    /**
     * Status values a save callback can carry; nothing in this class calls onSave.
     */
    public interface OnSavedListener {
        public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
        public static final int SAVE_STATUS_ERROR_FAIL = -2;

        public static final int SAVE_STATUS_SUCCESS = 0;

        void onSave(int id, String path);
    }

    public interface OnShowLinkListener {
        void onIsShowLink(boolean isBuy);

        void onGetShowLink(String link);
    }

    public interface OnMusicListener {
        void onGetMusic(Music music);
    }

    /**
     * Negative codes come from the player itself. ERROR_MUSIC_URL_NOT_AVAILABLE is positive
     * because it is also compared directly against the error code of a fetched Music.
     */
    public static final int ERROR_NO_URL = -100;

    public static final int ERROR_INTERNAL = -101;
    public static final int ERROR_DOWNLOAD = -102;
    public static final int ERROR_MUSIC_URL_NOT_AVAILABLE = 101;

    public static final int ERROR_SAVE_FAIL = -1;

    /**
     * Each of these three codes is reported by preparePlayer when reset, setDataSource or
     * prepareAsync throws that exception.
     */
    public static final int ERROR_ILL_ARG_RES = -201; //IllegalArgumentException
    public static final int ERROR_ILL_STATE_RES = -202;  //IllegalStateException
    public static final int ERROR_IO_RES = -203;  //IOException

    /**
     * Codes from ERROR_SAME_MUSICID and ERROR_PREPARED are sent through notifyOtherError so that a
     * rejected prepare() leaves the running preparation untouched.
     */
    public static final int ERROR_SAME_MUSICID = -204;  //相同歌曲ID
    public static final int ERROR_START_PREPARE = -205;  //开始准备
    public static final int ERROR_PLAY_FILE_NULL = -206;  //播放的文件为空
    public static final int ERROR_OTHER = -207;   //其他异常
    public static final int ERROR_PREPARED = -208;  //上一首歌曲没有准备完成

    /**
     * mPlayerState takes these values. onCompletion sets COMPLETE, onError sets EEOR,
     * start/pause/stop set PLAY/PAUSE/STOP, and resetState returns it to NONE.
     */
    public static final int PLAYER_STATE_NONE = 0;//播放器空闲
    public static final int PLAYER_STATE_PLAY = 1;//播放
    public static final int PLAYER_STATE_PAUSE = 2;//暂停
    public static final int PLAYER_STATE_STOP = 3;//停止
    public static final int PLAYER_STATE_COMPLETE = 4;//播放完成
    public static final int PLAYER_STATE_EEOR = 5;//播放错误
    public static final int PLAYER_STATE_BLOCK = 6;//播放阻塞
    //播放器播放状态
    private int mPlayerState;


    private static final String TAG = "StreamPlayer";

    private AudioPlayer mMediaPlayer;

    /**
     * Holds the elapsed-realtime timestamp at which the prepare Job or preparePlayer began; both
     * reset it to 0 in their finally blocks, so 0 means no preparation step is running.
     */
    long lastRunnableTime = 0;

    private static final int KB = 1024;
    /**
     * The initial preload size. preparePlayer adds this step on each IOException retry, and
     * MAX_PRELOAD_SIZE is the bound at which retries stop.
     */
    private int MIN_PRELOAD_SIZE = 256 * KB;//256KB
    private int MAX_PRELOAD_SIZE = 2 * 1024 * KB;//2 * 1024KB

    private static final String TAG_SUFFIX = ".player_cache";
    /**
     * Although named as a timeout, seek() uses it as a 10,000 ms margin that must also fit inside
     * the downloaded part.
     */
    final int RUNNABLE_TIME_OUT = 10 * 1000;

    /**
     * Bitrate keys passed to MusicManager. prepare(long) uses the listen key and prepareLossless
     * uses the lossless one, and mIsHD is true only for the lossless key.
     */
    private static final String DEFAULT_LISTEN_BITRATE = "MP3-128K-FTD";
    private static final String DEFAULT_LOSSLESS_BITRATE = "MP3-320K-FTD";

    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnErrorListener mErrorListener;
    private OnDownloadErrorListener mDownloadErrorListener;
    private OnSavedListener mOnSavedListener;
    private OnShowLinkListener mShowLinkListener;
    private OnBlockListener mOnBlockListener;
    private OnMusicListener mOnMusicListener;

    /**
     * A single instance is registered for every AudioPlayer callback. Its cancel token therefore
     * gates onPrepared, onError and onSeekComplete together.
     */
    private OnMediaBaseListener mOnMediaBaseListener = new OnMediaBaseListener();


    /**
     * The Job for the current prepare request; prepareReset and release cancel it before it is
     * replaced or dropped.
     */
    private Job prepareJob;
    private MusicFile musicFile;
    private int isResumeDownloadType = 1;
    private String mFileExt;
    private long mLastAddTime;
    private Context mContext;

    //当前的情况
    private int mPreloadSize;
    /**
     * The file size and downloaded size are in bytes, and -1 means unknown. resetState restores
     * both to -1.
     */
    private long mFileSize = -1;
    private long mDownloadSize = -1;
    private long mPreviousDownloadSize = -1;

    /**
     * Duration and positions are in milliseconds, as reported by MediaPlayer.
     */
    private int mDuration = 0;
    private int mCurrentPosition = 0;
    private int mBlockPosition = 0;
    /**
     * Bytes per millisecond, derived in onPrepared; -1 or 0 makes seek() refuse any jump while the
     * download is incomplete.
     */
    private double mBitRate = -1;
    private long mMusicId;
    private String mBitrate;
    private MusicDownloadTask mAliveTask = null;
    /**
     * Starts true so the first prepare() is accepted. Only prepareReset sets it false, and
     * onPrepared, notifyError or resetState set it true again.
     */
    private boolean mIsPrepared = true;
    private boolean mIsHD;
    private boolean mIsStartDownload = false;
    private boolean mIsFileExist = false;
    private String mFileName;
    private int mAudioStreamType;

    public CarStreamPlayer(Context context) {
        this(context, AudioManager.STREAM_MUSIC);
    }

    /**
     * The application context is taken from SDKEngine rather than from the argument. The stream
     * type is stored before createPlayer runs because createPlayer reads it.
     */
    public CarStreamPlayer(Context context, int audioStreamType) {
        mPreloadSize = MIN_PRELOAD_SIZE;
        mFileExt = ".mp3";
        mContext = SDKEngine.getInstance().getContext();
        mAudioStreamType = audioStreamType;
        mMediaPlayer = createPlayer();
    }

    /**
     * 检查音乐缓存是否存在
     *
     * @param music The music want to check
     * @return true:cache exist,false:not exist
     */
    private boolean checkCacheExist(Music music, int filePreSize) {
        // The cache name is the MD5 of the generated artist/album/title/bitrate name, placed in
        // the cache directory and ending in TAG_SUFFIX.
        String fileName = Configuration.getInstance(mContext).getCachePath()
                + MD5Util.encode(MusicHelper.generateFileName(null, music.mArtist,
                music.mAlbumTitle, music.mTitle, music.bitrate, null)) + TAG_SUFFIX;
        File cache = new File(fileName);
        // A cache counts as present only when the Music already carries a MusicFile and the file
        // length equals filePreSize exactly; a partial or larger file returns false.
        return (music.mMusicFile == null) ? false : (cache.exists() && cache.length() == filePreSize);
    }


    private boolean checkFileExist(Music music, int filePreSize) {
        // Saved files keep the readable generated name plus mFileExt, so this path differs from
        // the hashed cache path for the same track.
        String fileName = Configuration.getInstance(mContext).getSavePath()
                + MusicHelper.generateFileName(null, music.mArtist,
                music.mAlbumTitle, music.mTitle, music.bitrate, mFileExt);
        File cache = new File(fileName);
        return (cache.exists() && cache.length() == filePreSize);
    }

    /**
     * Builds the single AudioPlayer and routes all five of its callbacks to mOnMediaBaseListener.
     * Only the constructor calls this, so a released player is never recreated.
     */
    private AudioPlayer createPlayer() {
        AudioPlayer player = new AudioPlayer();
        player.setAudioStreamType(mAudioStreamType);
        player.setOnInfoListener(mOnMediaBaseListener);
        player.setOnErrorListener(mOnMediaBaseListener);
        player.setOnPreparedListener(mOnMediaBaseListener);
        player.setOnCompletionListener(mOnMediaBaseListener);
        player.setOnSeekCompleteListener(mOnMediaBaseListener);

        return player;
    }


    public long downloadProgress() {
        // Returns progress in thousandths. For example, 512,000 of 4,096,000 bytes gives 125. It
        // returns -1 while preparing or while either size is still unknown.
        return (mIsPrepared && mDownloadSize > 0 && mFileSize > 0) ? mDownloadSize * 1000 / mFileSize : -1;
    }

    /**
     * 下载是否成功
     *
     * @return
     */
    private boolean isDownloadSuccess() {
        LogUtil.e(TAG, Thread.currentThread().getName() + ", MediaPlayer DownloadSize=" + mDownloadSize + " , FileSize=" + mFileSize);
        // Equal sizes count as complete, and that includes both still being -1 after a reset. In
        // that case seek() skips its download-range check.
        return mDownloadSize == mFileSize;
    }

    /**
     * 通知缓冲
     *
     * @param percent
     */
    private void notifyBufferUpdate(int percent) {
        if (mBufferingUpdateListener != null) {
            mBufferingUpdateListener.onBufferingUpdate(percent);
        }
    }

    /**
     * 通知异常
     */
    private boolean notifyError(int err) {
        LogUtil.i(TAG, "notify error:" + err);
        // Marking the player prepared again on error lets the next prepare() pass its isPrepared
        // guard instead of failing with ERROR_PREPARED.
        mIsPrepared = true;
        return mErrorListener == null ? false : mErrorListener.onError(err);
    }

    /**
     * Reports a code without touching mIsPrepared, so an in-flight preparation keeps blocking new
     * requests.
     */
    private boolean notifyOtherError(int err) {
        LogUtil.i(TAG, "notify error:" + err);
        return mErrorListener == null ? false : mErrorListener.onError(err);
    }

    /**
     * Runs on the prepare Job's thread. The Cancelable is the Job itself, and every early exit
     * checks it so that a superseded request reports nothing.
     */
    private void preparePlayer(Cancelable cancel, String filepath) {
        lastRunnableTime = SystemClock.elapsedRealtime();
        FileInputStream in = null;
        LogUtil.i(TAG, Thread.currentThread().getName() + ", preparePlayer...");
        try {
            // A cancelled request stops before reset(), so a newer preparation's data source is
            // not disturbed.
            if (cancel.isCancel()) {
                return;
            }
            if (mMediaPlayer == null) {
                return;
            }
            LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer reset");
            // reset() returns the player to the Idle state, which MediaPlayer requires before
            // setDataSource can be called again.
            mMediaPlayer.reset();
            // The cancel token is installed before prepareAsync, so the onPrepared or onError
            // callbacks for this source check this request's token.
            mOnMediaBaseListener.setCancel(cancel);
            mMediaPlayer.setDataSource(filepath);

            LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer prepareAsync");
            // The call returns immediately; mIsPrepared stays false until
            // OnMediaBaseListener.onPrepared or an error callback runs.
            mMediaPlayer.prepareAsync();
            LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer prepareAsync finish");
        } catch (IllegalArgumentException e) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", IllegalArgumentException");
            // Each catch re-checks cancellation so that a failure caused by a newer request
            // resetting the player is not reported.
            if (cancel.isCancel()) {
                return;
            }
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_ILL_ARG_RES);
            return;
        } catch (IllegalStateException e) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", IllegalStateException");
            if (cancel.isCancel()) {
                return;
            }
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_ILL_STATE_RES);
            return;

        } catch (IOException e) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", IOException");
            if (cancel.isCancel()) {
                return;
            }
            //当文件不完整，解析错误时，追加缓冲
            if (mPreloadSize <= MAX_PRELOAD_SIZE) {
                // The retry grows the preload by 256 KB and calls this method again. Starting at
                // 256 KB, it retries at 512, 768 and so on up to 2304 KB, eight retries in all;
                // after that the size exceeds 2048 KB and ERROR_IO_RES is reported. resetState
                // never lowers mPreloadSize, so the larger size carries over to later tracks.
                setPreloadSize(this, mPreloadSize + MIN_PRELOAD_SIZE);
                setStartDownload(this, true);
                preparePlayer(cancel, filepath);
                return;
            }
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_IO_RES);
            return;

        } catch (Exception e) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", Exception");
            if (cancel.isCancel()) {
                return;
            }
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_OTHER);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            // This clears the timestamp on every exit path, including the early returns and the
            // recursive retry.
            lastRunnableTime = 0;
        }
    }

    //准备重置
    private void prepareReset() {
        // Runs before a new track is loaded; it drops everything tied to the previous request.
        LogUtil.i(TAG, mMusicId + ", prepareReset");
        // resetState sets mIsPrepared to true, so the next line must come after it to leave the
        // player marked as preparing.
        resetState();
        mIsPrepared = false;

        if (prepareJob != null) {
            // Cancelling the old Job makes its token report cancelled, and that silences any
            // callbacks it still triggers.
            prepareJob.cancel();
            prepareJob = null;
        }

        if (mAliveTask != null) {
            // The listener is detached first so that the stopped task cannot report into the state
            // of the new track.
            mAliveTask.setListener(null);
            mAliveTask.stopTask();
            mAliveTask = null;
        }

        // Only a playing player is paused: pause and seekTo on one that was never prepared
        // report an error (-38) to the error listener.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
    }

    /**
     * The cancel field holds the token of the most recent preparePlayer call. isCancel is false
     * while no token has been set.
     */
    private class OnMediaBaseListener implements MediaPlayer.OnPreparedListener, AudioPlayer.OnCompletionListener,
            AudioPlayer.OnErrorListener, AudioPlayer.OnInfoListener, AudioPlayer.OnSeekCompleteListener {
        private Cancelable cancel;

        private boolean isCancel() {
            return cancel != null && cancel.isCancel();
        }

        private void setCancel(Cancelable cancel) {
            this.cancel = cancel;
        }

        @Override
        public void onCompletion(AudioPlayer mp) {
            LogUtil.i(TAG, "MediaPlayer onCompletion...");
            // The id is cleared and the bitrate reset on completion, so isCurrentMusic no longer
            // matches and the same track can be prepared again.
            mPlayerState = PLAYER_STATE_COMPLETE;
            mBitrate = DEFAULT_LISTEN_BITRATE;
            mMusicId = 0;
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion();
            }
        }

        @Override
        public boolean onError(AudioPlayer mp, int what, int extra) {
            LogUtil.e(TAG, Thread.currentThread().getName() + ", MediaPlayer Error(" + what + " , " + extra + ")");
            // A cancelled request's error counts as handled, and MediaPlayer then skips its
            // follow-up onCompletion call.
            if (isCancel()) {
                return true;
            }

            final MediaPlayer player = mMediaPlayer;
            if (player != null) {
                mPlayerState = PLAYER_STATE_EEOR;
                // The caller's return value is passed back. If the caller returns false,
                // MediaPlayer goes on to call onCompletion, which moves the state to COMPLETE.
                return notifyError(what);
            }

            return true;
        }

        @Override
        public boolean onInfo(AudioPlayer mp, int what, int extra) {
            LogUtil.e(TAG, Thread.currentThread().getName() + ", MediaPlayer Info(" + what + " , " + extra + ")");
            // Returning false leaves every info event unhandled; it is only logged.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", onPrepared");
            // A stale token means a newer prepare() has started, so this result must not mark the
            // player ready or fire the listener.
            if (isCancel()) {
                return;
            }
            final MediaPlayer player = mp;
            if (player == null) {
                return;
            }
            //get duration
            int duration = player.getDuration();
            mDuration = duration;
            LogUtil.i(TAG, Thread.currentThread().getName() + ", duration = " + mDuration);
            if (duration > 0) {
                //get bit-rate
                float bitRate = mFileSize / duration;
                // Computed as file size in bytes divided by duration in ms. For example, 3,840,000
                // bytes over 240,000 ms gives 16 bytes per millisecond, which seek() uses to map
                // downloaded bytes to a playable position.
                mBitRate = bitRate;
                LogUtil.i(TAG, Thread.currentThread().getName() + ", mBitRate = " + bitRate);
            }
            //set as prepared state
            mIsPrepared = true;

            // The caller is notified only after mIsPrepared is true, so start() and seek() called
            // from this callback are accepted.
            if (mPreparedListener != null) {
                LogUtil.i(TAG, Thread.currentThread().getName() + ", onPrepared");
                mPreparedListener.onPrepared();
            }
            LogUtil.i(TAG, Thread.currentThread().getName() + ", 缓冲" + mPreloadSize + "可以开始播放");
        }

        @Override
        public void onSeekComplete(AudioPlayer mp) {
            LogUtil.i(TAG, "MediaPlayer onSeekComplete...");
            if (isCancel()) {
                return;
            }

            // Forwards to the caller's listener, which is held in a field declared near the end of
            // the class.
            if (mSeekCompleteListener != null) {
                mSeekCompleteListener.onSeekComplete(mp);
            }
        }
    }

    /**
     * 得到当前播放的歌曲ID
     *
     * @return
     */
    public long getMusicId() {
        return mMusicId;
    }

    /**
     * 缓存是否存在
     *
     * @return
     */
    public boolean isMusicCacheExit() {
        return mIsFileExist;
    }

    /**
     * 是否是当前播放的歌曲和码率
     *
     * @param musicId
     * @param bitrate
     * @return
     */
    public boolean isCurrentMusic(long musicId, String bitrate) {
        // An invalid id or an empty bitrate throws instead of returning false; prepare(long,
        // String) passes its arguments here, so it throws for them too.
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
            throw new IllegalArgumentException("the song id or the bitrate is invalid");
        }
        // A match needs both the id and the exact bitrate key, so the same track at another
        // bitrate is not a match.
        return (mMusicId == musicId && bitrate.equals(mBitrate));
    }

    /**
     * 是否是当前播放的歌曲和码率
     *
     * @param music
     * @param bitrate
     * @return
     */
    public boolean isCurrentMusic(Music music, String bitrate) {
        if (music == null || TextUtil.isEmpty(music.mId) || TextUtil.isEmpty(bitrate)) {
            throw new IllegalArgumentException("the song id or the bitrate is invalid");
        }
        // Long.parseLong throws NumberFormatException when mId is not numeric.
        return isCurrentMusic(Long.parseLong(music.mId), bitrate);
    }

    /**
     * 播放器是否已经准备就绪
     *
     * @return
     */
    public boolean isPrepared() {
        return mIsPrepared;
    }

    /**
     * 得到编号为musicId的音乐,播放无损音乐
     *
     * @param musicId 音乐编号
     */
    public void prepareLossless(long musicId) {
        // Ids are validated before delegating; prepare(long, String) does not validate the id
        // itself.
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }
        prepare(musicId, DEFAULT_LOSSLESS_BITRATE);
    }


    /**
     * 得到编号为musicId的音乐, 播放默认品质音乐
     *
     * @param musicId 音乐编号
     */
    public void prepare(long musicId) {
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }
        prepare(musicId, DEFAULT_LISTEN_BITRATE);
    }

    /**
     * 播放指定品质的音乐
     *
     * @param musicId 音乐编号
     * @param bitrate 品质
     */
    public void prepare(final long musicId, final String bitrate) {
        LogUtil.i(TAG, "play music id = " + musicId + " bitrate = " + bitrate);
        // A request made while the previous one is still preparing is rejected without being
        // queued.
        if (!this.isPrepared()) {
            notifyOtherError(ERROR_PREPARED);
            return;
        }

        // Asking for the track and bitrate already loaded is rejected, and the current playback
        // continues.
        if (this.isCurrentMusic(musicId, bitrate)) {
            notifyOtherError(ERROR_SAME_MUSICID);
            return;
        }
        // The reset must come before setMusicId because resetState zeroes mMusicId.
        prepareReset();

        setMusicId(this, musicId);
        setBitrate(this, bitrate);
        // bitrate.equals throws NullPointerException for a null bitrate only if isCurrentMusic has
        // not already rejected it.
        mIsHD = bitrate.equals(DEFAULT_LOSSLESS_BITRATE);

        LogUtil.i(TAG, "MusicId::" + musicId + ", 准备播放歌曲, prepare");
        // The Job performs both network lookups and checks isCancel after each one, so a newer
        // prepare() can supersede it at any stage.
        prepareJob = new Job() {
            @Override
            public void run() {
                //start
                lastRunnableTime = SystemClock.elapsedRealtime();
                try {
                    LogUtil.i(TAG, Thread.currentThread().getName() + ", " + this.getName() + ", 准备播放线程启动");
                    if (isCancel()) {
                        return;
                    }
                    //get music
                    Music exampleMusic = MusicManager.getInstance(mContext).getMusicSync(musicId, bitrate);
                    LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲信息");
                    if (isCancel()) {
                        return;
                    }

                    // A Music that is not available ends the request with a mapped code; codes not
                    // listed are passed through unchanged.
                    if (!exampleMusic.isAvailable()) {
                        // map the music error code to the player's error code
                        if (exampleMusic.getErrorCode() == ERROR_MUSIC_URL_NOT_AVAILABLE) {
                            notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
                        } else if (exampleMusic.getErrorCode() == 22009) {
                            notifyError(1002);
                        } else if (exampleMusic.getErrorCode() == 22465) {
                            notifyError(1100);
                        } else if (exampleMusic.getErrorCode() == 22466) {
                            notifyError(1001);
                        } else {
                            notifyError(exampleMusic.getErrorCode());
                        }

                        return;
                    }
                    // The caller receives the Music metadata before the file lookup, so this
                    // listener can fire even when the file step later fails.
                    if (mOnMusicListener != null) {
                        mOnMusicListener.onGetMusic(exampleMusic);
                    }
                    if (isCancel()) {
                        return;
                    }

                    // The file is requested with the Music's own bitrate, which MusicManager
                    // returned, rather than with the requested key.
                    exampleMusic.mMusicFile = MusicManager.getInstance(mContext).getMusicFileSync(
                            exampleMusic, "Streaming", exampleMusic.bitrate);
                    // The result is stored through the static setter so that the checks below read
                    // the same musicFile field.
                    setMusicFile(CarStreamPlayer.this, exampleMusic.mMusicFile);
                    LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲文件");
                    if (isCancel()) {
                        return;
                    }
                    // A MusicFile that is not available is mapped the same way, and unlisted codes
                    // pass through.
                    if (!musicFile.isAvailable()) {
                        // map the music file error code to the player's error code
                        if (musicFile.getErrorCode() == 3001) {
                            notifyError(1004);
                        } else if (musicFile.getErrorCode() == 3002) {
                            notifyError(1005);
                        } else if (musicFile.getErrorCode() == 3003) {
                            notifyError(1006);
                        } else if (musicFile.getErrorCode() == 3004) {
                            notifyError(1007);
                        } else if (musicFile.getErrorCode() == 3005) {
                            notifyError(1008);
                        } else {
                            notifyError(musicFile.getErrorCode());
                        }
                        return;
                    }

                    // An empty link is treated as an unavailable URL rather than being passed to
                    // setDataSource.
                    if (TextUtil.isEmpty(musicFile.mFileLink)) {
                        LogUtil.e("Job", Thread.currentThread().getName() + ", filelink is null");
                        notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
                        return;
                    }
                    // The Job is passed as the Cancelable, so preparePlayer and the player
                    // callbacks share this request's cancel state.
                    preparePlayer(this, musicFile.mFileLink);
                } finally {
                    lastRunnableTime = 0;
                }

            }
        };
        // The name carries the id so that log lines from the pool thread can be traced to a
        // request.
        prepareJob.setName("Music Id::" + String.valueOf(musicId));
        // The Job runs asynchronously on the pool, and prepare() returns at once; completion is
        // signalled through OnPreparedListener or OnErrorListener.
        StreamPlayerThreadPool.submits(prepareJob);
    }


    public void start() {
        LogUtil.i(TAG, "++++start");
        // The call is ignored while a preparation is pending. mPlayerState becomes PLAY even when
        // no player exists.
        final boolean prepared = mIsPrepared;
        if (prepared) {
            final MediaPlayer player = mMediaPlayer;
            if (player != null) {
                player.start();
            }
            mPlayerState = PLAYER_STATE_PLAY;
            LogUtil.d(TAG, "++++start,mPlayerState;" + mPlayerState);
        }
    }

    /**
     * Returns the position actually used: the target when the seek is issued, otherwise the
     * current position from position().
     */
    public int seek(final int destPosition) {
        LogUtil.d(TAG, " seek isPrepared = " + mIsPrepared);
        int position = destPosition;
        if (!mIsPrepared) {
            return position();
        }

        LogUtil.d(TAG, " seek destPosition = " + destPosition);
        if (!isDownloadSuccess()) {
            LogUtil.d(TAG, " seek bitRate = " + mBitRate);
            // Downloaded bytes divided by bytes per millisecond give the last playable
            // millisecond. For example, 1,600,000 bytes at 16 B/ms gives 100,000 ms.
            final double availablePosition = (mBitRate > 0 ? mDownloadSize / mBitRate : 0.0d);
            LogUtil.d(TAG, " seek availablePosition = " + availablePosition);

            // The target plus a 10,000 ms margin must fit inside the downloaded range. With
            // 100,000 ms available, a seek to 95,000 needs 105,000 and is refused, while a seek to
            // 80,000 is issued.
            if (mBitRate <= 0 || (destPosition + RUNNABLE_TIME_OUT) > availablePosition) {
                return position();
            }
        }
        try {
            // The target is cached before the seek, so position() reports it while the player is
            // paused.
            mCurrentPosition = destPosition;
            final MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                Log.i(TAG, "seek MediaPlayer seekTo:" + destPosition);
                mediaPlayer.seekTo(position);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * The call is ignored while preparing; an IllegalStateException from the player is swallowed
     * and the state still becomes PAUSE.
     */
    public void pause() {
        LogUtil.i(TAG, "pause ");
        if (!mIsPrepared) {
            return;
        }
        try {
            final MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayerState = PLAYER_STATE_PAUSE;
    }

    /**
     * A prepared player is paused and rewound to 0. The download is then stopped and all per-track
     * state is reset, so the track must be prepared again before it can play.
     */
    public void stop() {
        LogUtil.i(TAG, "stop");
        int position = 0;
        if (!mIsPrepared) {
            position = 0;
        } else {
            final MediaPlayer player = mMediaPlayer;
            if (player == null) {
                position = 0;
            } else {
                position = 0;
                try {
                    player.pause();
                    player.seekTo(position);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        mPlayerState = PLAYER_STATE_STOP;
        stopDownload();
        resetState();
        LogUtil.d(TAG, "stop,mPlayerState;" + mPlayerState);
    }

    /**
     * The player is released and set to null, and only the constructor creates one. After this
     * call, every control method on this instance does nothing.
     */
    public void release() {
        LogUtil.i(TAG, mMusicId + ", release");
        resetState();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (prepareJob != null) {
            prepareJob.cancel();
            prepareJob = null;
        }

        stopDownload();
    }

    /**
     * While playing, the position is read live and cached; otherwise the cached value from the
     * last read or seek is returned.
     */
    public int position() {
        int position = mCurrentPosition;
        try {
            position = isPlaying() ? mMediaPlayer.getCurrentPosition() : mCurrentPosition;
            mCurrentPosition = position;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return position;
    }

    public int duration() {
        return mDuration;
    }

    /**
     * Reports false while preparing, without asking the player, which may be mid-reset on the Job
     * thread.
     */
    public boolean isPlaying() {
        boolean playing = false;
        if (!mIsPrepared) {
            playing = false;
        } else {
            try {
                final AudioPlayer mediaPlayer = mMediaPlayer;
                playing = mediaPlayer != null ? mediaPlayer.isPlaying() : false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return playing;
    }

    /**
     * A new MediaScanner is created for each scan, with this player as listener; onScanCompleted
     * takes no action.
     */
    private void scannerMedia(String filePath, String mimeType) {
        LogUtil.d(TAG, "+++scannerMedia,filePath == " + filePath + ",fileType" + mimeType);
        MediaScanner mediaScanner = new MediaScanner(mContext);
        mediaScanner.setMediaScannerListener(this);
        mediaScanner.scanFile(filePath, mimeType);
    }

    /**
     * Volume changes are dropped while preparing and are not stored for later.
     */
    public void setVolume(float v1, float v2) {
        if (mIsPrepared) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(v1, v2);
            }
        }
    }

    /**
     * A stopped task has its listener removed and is discarded, so resumeDownload cannot restart
     * it.
     */
    public void stopDownload() {
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            mAliveTask.setListener(null);
            mAliveTask.stopTask();
            mAliveTask = null;
        }
    }

    /**
     * Unlike stopDownload, the task is kept, so resumeDownload can restart it later.
     */
    public void cancelDownload() {
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            mAliveTask.cancelTask();
        }
    }

    /**
     * The task restarts only when the network is connected and the task is cancelled but not
     * finished. It then runs on a new plain Thread, not on the pool.
     */
    public void resumeDownload() {
        if (NetworkUtil.isNetworkConnected(mContext)
                && (mAliveTask != null && mAliveTask.isCancel()) && (!mAliveTask.isFinished())) {
            LogUtil.i(TAG, "begin to connect network");
            mAliveTask.resume();
            new Thread(mAliveTask).start();
        }
    }

    /**
     * The player, listeners, bitrate key, file extension and preload size are left unchanged.
     * mIsPrepared is set to true so an idle player accepts the next prepare().
     */
    public void resetState() {
        mIsStartDownload = false;
        mIsPrepared = true;
        mDownloadSize = -1;
        mFileSize = -1;
        mBitRate = -1;
        mDuration = 0;
        mCurrentPosition = 0;
        mPreviousDownloadSize = -1;
        mMusicId = 0;
        mIsFileExist = false;
        mPlayerState = PLAYER_STATE_NONE;
        mFileName = null;
    }

    //setter methods

    static void setMusicFile(CarStreamPlayer carStreamPlayer, MusicFile musicFile) {
        carStreamPlayer.musicFile = musicFile;
    }

    static void setBitRate(CarStreamPlayer carStreamPlayer, double bitRate) {
        carStreamPlayer.mBitRate = bitRate;
    }

    static void setMusicId(CarStreamPlayer carStreamPlayer, long musicId) {
        carStreamPlayer.mMusicId = musicId;
    }

    static void setBitrate(CarStreamPlayer carStreamPlayer, String bitrate) {
        carStreamPlayer.mBitrate = bitrate;
    }

    static void setCurrentPosition(CarStreamPlayer carStreamPlayer, int currentPosition) {
        carStreamPlayer.mCurrentPosition = currentPosition;
    }

    static void setBlockPosition(CarStreamPlayer carStreamPlayer, int blockPosition) {
        carStreamPlayer.mBlockPosition = blockPosition;
    }

    static void setPreviousDownloadSize(CarStreamPlayer carStreamPlayer, long previousDownloadSize) {
        carStreamPlayer.mPreviousDownloadSize = previousDownloadSize;
    }

    static void setFileSize(CarStreamPlayer carStreamPlayer, long fileSize) {
        carStreamPlayer.mFileSize = fileSize;
    }

    static void setDownloadSize(CarStreamPlayer carStreamPlayer, long downloadSize) {
        carStreamPlayer.mDownloadSize = downloadSize;
    }

    static void setFileExist(CarStreamPlayer carStreamPlayer, boolean fileExist) {
        carStreamPlayer.mIsFileExist = fileExist;
    }

    static void setStartDownload(CarStreamPlayer carStreamPlayer, boolean startDownload) {
        carStreamPlayer.mIsStartDownload = startDownload;
    }

    static void setFileExt(CarStreamPlayer carStreamPlayer, String fileExt) {
        carStreamPlayer.mFileExt = fileExt;
    }

    static void setFileName(CarStreamPlayer carStreamPlayer, String fileName) {
        carStreamPlayer.mFileName = fileName;
    }

    static void setPlayerState(CarStreamPlayer carStreamPlayer, int playerState) {
        carStreamPlayer.mPlayerState = playerState;
    }

    /**
     * preparePlayer raises this value on each IOException retry, and nothing in this class lowers
     * it.
     */
    static void setPreloadSize(CarStreamPlayer carStreamPlayer, int preloadSize) {
        carStreamPlayer.mPreloadSize = preloadSize;
    }

    /**
     * Audio session ids exist from API level 9. Below that, or with no player, the call does
     * nothing.
     */
    @SuppressLint("NewApi")
    public void setSessionId(int sessionId) {
        final AudioPlayer player = mMediaPlayer;
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                if (player != null) {
                    player.setAudioSessionId(sessionId);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public int getSessionId() {
        int sessionId = 0;
        // Returns 0 while preparing, when the API level is too low, or after release.
        if (mIsPrepared) {
            try {
                if (Build.VERSION.SDK_INT >= 9) {
                    final MediaPlayer player = mMediaPlayer;
                    if (player != null) {
                        sessionId = player.getAudioSessionId();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return sessionId;
    }


    /**
     * The value is stored in isResumeDownloadType, which nothing in this class reads.
     */
    public void setAutoResumeDownload(int isResume) {
        isResumeDownloadType = isResume;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }


    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
        mDownloadErrorListener = listener;
    }

    public void setOnBlockListener(OnBlockListener listener) {
        mOnBlockListener = listener;
    }

    protected OnCompletionListener getOnCompletionListener() {
        return mCompletionListener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    public void setOnMusicListener(OnMusicListener listener) {
        mOnMusicListener = listener;
    }


    /**
     * Set by setOnSeekCompleteListener and read by OnMediaBaseListener.onSeekComplete.
     */
    private OnSeekCompleteListener mSeekCompleteListener;

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    public String getFileName() {
        // Returns null unless a path was recorded and the file still exists on disk.
        return (mFileName != null && new File(mFileName).exists()) ? mFileName : null;
    }

    public void setOnSaveListener(OnSavedListener listener) {
        mOnSavedListener = listener;
    }

    public void clearCache() {
        LogUtil.d(TAG, "clearCache fileName = " + mFileName);
        // The bitrate key is reset only when the deletion succeeds, so isCurrentMusic stops
        // matching the previous bitrate.
        if (FileUtil.deleteFile(mFileName)) {
            setBitrate(this, DEFAULT_LISTEN_BITRATE);
        }
    }

    public void setOnShowLinkListener(OnShowLinkListener listener) {
        mShowLinkListener = listener;
    }


    /**
     * Exposes the underlying player directly. Calls made on it bypass the mIsPrepared guards and
     * the state tracking in this class.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
}
