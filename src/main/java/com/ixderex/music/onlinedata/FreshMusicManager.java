/*
 * Fetches the new-songs and hot-songs lists from the remote service. Both sync methods send a
 * fixed categoryid, offset 0 and a length from MusicHelper.getPageSize(pageType) to
 * categoryItemUrl through DataAcquirer, with the cache flag converted to an expiry. The async
 * methods run them in a Job on DataRequestThreadPool and pass the list to one FreshMusicListener
 * method.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.MusicList;

import java.util.HashMap;
import java.util.Map;

/**
 * 新歌热歌 (网络模块)
 */
@Keep
public class FreshMusicManager {
    private static FreshMusicManager instance;

    /**
     * Category ids sent as the categoryid header: CODE_FRESH for new songs and CODE_HOT for hot
     * songs.
     */
    private static final String CODE_FRESH = "261";
    private static final String CODE_HOT = "262";

    /**
     * The context is not kept.
     */
    protected FreshMusicManager(Context context) {

    }

    /**
     * Builds the instance inside a lock on the class when the outer null check finds none.
     */
    protected static FreshMusicManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FreshMusicManager.class) {
                instance = new FreshMusicManager(context);
            }
        }

        return instance;
    }

    /**
     * 获得新歌列表
     *
     * @param pageType 获取歌单的类型
     * @param cache    是否支持缓存
     */
    public void getFreshMusicListAsync(Context context, final int pageType, final boolean cache, final FreshMusicListener listener) {
        final Context context2 = context;
        // Calls onGetFreshMusic only; onGetHotMusic is called by getHotMusicAsync.
        DataRequestThreadPool.submit(new Job() {
            MusicList musicList;

            @Override
            protected void run() {
                musicList = getFreshMusicListSync(context2, pageType, cache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetFreshMusic(musicList);
                }
            }
        });
    }

    /**
     * 获得新歌列表
     *
     * @param pageType 分页类型
     * @param cache    是否支持缓存
     * @return 新歌列表数据。错误信息ResultObject
     */
    public MusicList getFreshMusicListSync(Context context, int pageType, boolean cache) {
        MusicList result = new MusicList();
        Map<String, String> customHeader = new HashMap<String, String>();
        customHeader.put("categoryid", CODE_FRESH);
        customHeader.put("offset", "0");
        // pageType sets how many songs the single first page holds; the offset is always 0.
        customHeader.put("length", String.valueOf(MusicHelper.getPageSize(pageType)));
        DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
        long expiryTime = DataAcquirer.getCacheTime(cache);
        // acquire's return value replaces the empty list created above, which served as the object
        // to fill.
        result = dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryItemUrl, customHeader, result, expiryTime);
        return result;
    }

    /**
     * 获得热歌列表
     *
     * @param pageType 获取歌单的类型
     * @param cache    是否支持缓存
     */
    public void getHotMusicAsync(Context context, final int pageType, final boolean cache, final FreshMusicListener listener) {
        final Context context2 = context;
        DataRequestThreadPool.submit(new Job() {
            MusicList musicList;

            @Override
            protected void run() {
                musicList = getHotMusicSync(context2, pageType, cache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetHotMusic(musicList);
                }
            }
        });
    }

    /**
     * 获得热歌列表
     *
     * @param pageType 获取歌单的类型
     * @param cache    是否支持缓存
     * @return 热歌列表数据。错误信息ResultObject
     */
    public MusicList getHotMusicSync(Context context, int pageType, boolean cache) {
        MusicList result = new MusicList();
        Map<String, String> customHeader = new HashMap<String, String>();
        // Same request as the new-songs list except for the category id.
        customHeader.put("categoryid", CODE_HOT);
        customHeader.put("offset", "0");
        customHeader.put("length", String.valueOf(MusicHelper.getPageSize(pageType)));
        DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
        long expiryTime = DataAcquirer.getCacheTime(cache);
        result = dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryItemUrl, customHeader, result, expiryTime);
        return result;
    }

    /**
     * Each async call invokes one of these two methods.
     */
    @Keep
    public interface FreshMusicListener {

        /**
         * 新歌
         */
        void onGetFreshMusic(MusicList musicList);

        /**
         * 热歌
         */
        void onGetHotMusic(MusicList musicList);
    }


}
