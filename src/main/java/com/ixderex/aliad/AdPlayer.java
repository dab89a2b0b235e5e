/*
 * Plays one ad audio stream at a time through a lazily created MediaPlayer behind a shared
 * singleton. preparePlay resets the player, sets the source and prepares it asynchronously;
 * PlayerListener.onPrepared then records the duration, notifies the prepared listener and starts
 * playback. Completion or error releases the player and calls the completion listener, after which
 * the next preparePlay builds a fresh player. The control methods act only while a player exists;
 * otherwise they do nothing or return 0 or false.
 */
package com.ixderex.aliad;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Keep;

import com.ixderex.utils.LogUtil;

import java.io.IOException;

@Keep
public class AdPlayer {
    @SuppressWarnings("unused")
    private static final String TAG = AdPlayer.class.getSimpleName();
    private OnAdCompletionListener mCompletionListener;
    private OnAdPreparedListener mPreparedListener;
    private MediaPlayer mMediaPlayer;
    private int mDuration;
    private static AdPlayer mInstance;

    @Keep
    public interface OnAdCompletionListener {
        void onCompletion();
    }

    @Keep
    public interface OnAdPreparedListener {
        void onPrepared();
    }

    @SuppressWarnings("WeakerAccess")
    public static AdPlayer getInstance(OnAdCompletionListener completionListener) {
        if (mInstance != null) {
            mInstance.mCompletionListener = completionListener;
            return mInstance;
        } else {
            synchronized (AdPlayer.class) {
                mInstance = new AdPlayer();
                mInstance.mCompletionListener = completionListener;
            }
            return mInstance;
        }
    }

    /**
     * The stream type is set before any data source, and one PlayerListener receives every
     * callback.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        PlayerListener listener = new PlayerListener();
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setOnPreparedListener(listener);
        player.setOnBufferingUpdateListener(listener);

        return player;
    }

    /**
     * One listener handles all callbacks. Completion and error release the player
     * and report completion, so the client sees a single end path.
     */
    private class PlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(AdPlayer.TAG, "onCompletion");
            release();
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.d(AdPlayer.TAG, "onError");
            release();
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion();
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LogUtil.d(AdPlayer.TAG, "onInfo " + what);
            // Returning false leaves info events unhandled here; they are only logged.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.d(AdPlayer.TAG, "onPrepared");
            // Guards against a release that ran while preparation was still in flight.
            if (mMediaPlayer != null) {
                mDuration = mMediaPlayer.getDuration();
                // Notify client
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared();
                }
                mMediaPlayer.start();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            LogUtil.d(AdPlayer.TAG, "onBufferingUpdate " + percent);
        }
    }

    public int getDuration() {
        // Returns the value recorded in onPrepared, and 0 once the player is released.
        return mMediaPlayer != null ? mDuration : 0;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public int position() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Reset first so a reused player returns to the idle state that setDataSource requires;
     * playback starts later in onPrepared. Failures are only logged, and no callback follows them.
     */
    public void preparePlay(String url) {
        if (mMediaPlayer == null) {
            mMediaPlayer = createPlayer();
        }
        try {
            LogUtil.d(TAG, "preparePlay " + url);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync(); // 异步
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            LogUtil.e(TAG, "preparePlay " + e.getMessage());
        }
    }

    /**
     * stop throws IllegalStateException in states such as idle or error; it is caught so release
     * still frees the player, and nulling the field makes the next preparePlay create a new one.
     */
    public void release() {
        LogUtil.d(TAG, "release");
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "release " + e.getMessage());
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setOnAdCompletionListener(OnAdCompletionListener listener) {
        this.mCompletionListener = listener;
    }

    public void setOnAdPreparedListener(OnAdPreparedListener listener) {
        this.mPreparedListener = listener;
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * Leaves the player stopped; start alone cannot resume it, so playback needs preparePlay
     * again.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

}
