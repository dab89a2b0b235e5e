/*
 * Fetches one song's full details by item id. getLosslessMusic requests itemInfoUrl through
 * DataAcquirer with an expiry of 0, and getLosslessMusicSync queues that call in a Job on
 * DataRequestThreadPool and delivers the Music to a LosslessListener. When the instance is built,
 * it also takes a MusicManager from OnlineManagerEngine.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Music;
import com.ixderex.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 无损歌曲接口
 */
@Keep
public class LosslessManager {
    private static LosslessManager instance;
    private MusicManager mMusicManager;
    private static final long VALID_TIME = 1000 * 60L;  //有效时间 1分钟

    /**
     * Runs once from getInstance, so the MusicManager comes from the context given on the first
     * call.
     */
    private LosslessManager(Context context) {
        mMusicManager = OnlineManagerEngine.getInstance(context).getMusicManager(context);
    }

    protected static LosslessManager getInstance(Context context) {

        if (instance == null) {

            synchronized (LosslessManager.class) {
                if (instance == null) {
                    instance = new LosslessManager(context);
                }
            }
            // Logs only when the outer check found no instance.
            LogUtil.d("LosslessManager", "getInstance");
        }
        return instance;
    }

    private Music getLosslessMusicImp(Context context, long itemId) {
        Music radioMusic = new Music();
        // A zero or negative id returns error code -904 at once, without a request.
        if (itemId <= 0) {

            radioMusic.setErrorCode(-904);
            return radioMusic;
        }

        Map<String, String> customHeader = new HashMap<String, String>();
        // mId is filled from itemId before the request is made.
        radioMusic.mId = String.valueOf(itemId);
        customHeader.put("itemid", String.valueOf(itemId));
        // liteversion is always sent as N; the expiry of 0 and the trailing 3 are passed to
        // acquire as they are.
        customHeader.put("liteversion", "N");

        DataAcquirer<Music> dataAcquirer = new DataAcquirer<Music>();
        long expiryTime = 0L;
        return dataAcquirer.acquire(context, ApiEndpoints.getInstance().itemInfoUrl, customHeader, radioMusic, expiryTime, 3);
    }

    /**
     * 是否可以请求，当前始终有效
     */
    private boolean isValid(Context context) {
        return true;
    }

    /**
     * 获取歌曲
     */
    public Music getLosslessMusic(Context context, long itemId) {
        return getLosslessMusicImp(context, itemId);
    }

    /**
     * Returns right after queuing the request on DataRequestThreadPool; the Music reaches the
     * listener in onPostRun. isValid returns true, so the job is always queued.
     */
    public void getLosslessMusicSync(Context context, final long itemId, final LosslessListener listener) {
        if (!isValid(context)) {
            return;
        }

        DataRequestThreadPool.submit(new Job() {
            // Starts as an empty Music and is replaced by run's result before onPostRun.
            Music music = new Music();

            @Override
            protected void run() {
                music = getLosslessMusic(context, itemId);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetLosslessMusic(music);
                }
            }
        });
    }

    /**
     * 无损歌曲回调
     */
    public interface LosslessListener {

        /**
         * 回调音乐对象
         */
        void onGetLosslessMusic(Music music);
    }
}
