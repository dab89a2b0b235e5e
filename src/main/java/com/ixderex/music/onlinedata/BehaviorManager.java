/*
 * Records a member's actions on songs, albums and stations (liking, downloading, caching,
 * listening, finished downloads) and queries past listening and download records on a remote
 * service. Each public *Async method wraps the work in a Job submitted to MinPriorityThreadPool or
 * DataRequestThreadPool. The Job's run makes the blocking request and stores the result in a Job
 * field, and onPostRun then hands that field to the optional listener. All requests go through
 * create, createLike or queryBehavior, which build a header map with the member id from SDKEngine,
 * a fixed libid and the object type, then call DataAcquirer.acquire on an ApiEndpoints URL. The
 * played-songs query chains a second request for the details of the returned song ids.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.model.Behavior;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicList;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为，例如：收藏，下载等
 */
@Keep
public class BehaviorManager {
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static BehaviorManager instance;

    /**
     * Action codes sent as the "type" header; listening to a song, album or station all use
     * TYPE_LISTEN and differ only in objtype.
     */
    private static final String TYPE_DOWNLOAD = "1";    //下载
    private static final String TYPE_LISTEN = "3";   //标记为听过
    private static final String TYPE_CACHE = "4";      //标记为已缓存
    private static final String TYPE_DOWNLOADED = "5";   //已下载完成的歌曲

    /**
     * Object-type codes sent as the "objtype" header; OBJ_TYPE_RADIO serves both stations and
     * playlists.
     */
    private static final String OBJ_TYPE_MUSIC = "music";
    private static final String OBJ_TYPE_ALBUM = "album";
    private static final String OBJ_TYPE_RADIO = "station";
    /**
     * Sent as "libid" on every create, createLike and queryBehavior request.
     */
    private static final String LIB_DEFAULT = "-1";
    /**
     * "time" header value for the played-songs query, which passes 0 as both start and end time.
     */
    private static final String TIME_DEFAULT = "0";
    /**
     * "time" header value for the downloaded-count query, which also sends an explicit start and
     * end time.
     */
    private static final String TIME_RANGE = "5";  //用于获取已下载歌曲的总数

    /**
     * Creates the instance lazily without locking; the context argument is not used.
     */
    protected static BehaviorManager getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviorManager();
        }
        return instance;
    }

    /**
     * 红心歌曲
     *
     * @param context 上下文
     * @param objId   歌曲id
     */
    public void likeMusicAsync(Context context, final String objId, final OnLikeListener listener) {
        // The context is copied into a final local so the anonymous Job can capture it.
        final Context context2 = context;
        // run stores the Behavior from createLike, and onPostRun reads it afterwards, so the
        // listener receives that response's isAvailable(). For an empty objId, createLike returns
        // an unfilled Behavior without sending a request.
        MinPriorityThreadPool.submit(new Job() {
            Behavior behavior;

            @Override
            protected void run() {
                behavior = createLike(context2, objId, OBJ_TYPE_MUSIC);
            }

            @Override
            public void onPostRun() {
                // The listener is optional; when it is null the like is still sent but nothing is
                // reported.
                if (listener != null) {
                    listener.onLikeMusic(behavior.isAvailable());
                }
            }
        });
    }

    /**
     * 红心专辑
     *
     * @param context 上下文
     * @param objId   专辑id
     */
    public void likeAlbumAsync(Context context, final String objId, final OnLikeListener listener) {
        final Context context2 = context;
        // Same flow as likeMusicAsync with objtype album, reported through onLikeAlbum.
        MinPriorityThreadPool.submit(new Job() {
            Behavior behavior;

            @Override
            protected void run() {
                behavior = createLike(context2, objId, OBJ_TYPE_ALBUM);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onLikeAlbum(behavior.isAvailable());
                }
            }
        });
    }

    /**
     * 红心电台/歌单
     *
     * @param context 上下文
     * @param objId   电台/歌单id
     */
    public void likePlaylistAsync(Context context, final String objId, final OnLikeListener listener) {
        final Context context2 = context;
        // Same flow with objtype station, reported through onLikePlaylist.
        MinPriorityThreadPool.submit(new Job() {
            Behavior behavior;

            @Override
            protected void run() {
                behavior = createLike(context2, objId, OBJ_TYPE_RADIO);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onLikePlaylist(behavior.isAvailable());
                }
            }
        });
    }

    /**
     * 下载歌曲
     *
     * @param context 上下文
     * @param objId   歌曲id
     */
    public void downloadMusicAsync(Context context, final String objId) {
        final Context context2 = context;
        // Fire-and-forget: create returns nothing, so no result reaches the caller.
        MinPriorityThreadPool.submit(new Job() {

            @Override
            protected void run() {
                create(context2, TYPE_DOWNLOAD, objId, OBJ_TYPE_MUSIC);
            }
        });
    }

    /**
     * 缓存歌曲
     *
     * @param context 上下文
     * @param objId   歌曲id
     */
    public void cacheMusicAsync(Context context, final String objId) {
        final Context context2 = context;
        // Records TYPE_CACHE for a song; as with downloadMusicAsync, nothing is reported back.
        MinPriorityThreadPool.submit(new Job() {

            @Override
            protected void run() {
                create(context2, TYPE_CACHE, objId, OBJ_TYPE_MUSIC);
            }
        });
    }

    /**
     * 听过电台/歌单（用户每次播放电台或歌单）
     *
     * @param context 上下文
     * @param objId   电台/歌单id
     */
    public void listenPlaylistAsync(Context context, final String objId) {
        final Context context2 = context;
        // The station objtype covers playlists here as well.
        MinPriorityThreadPool.submit(new Job() {

            @Override
            protected void run() {
                create(context2, TYPE_LISTEN, objId, OBJ_TYPE_RADIO);
            }
        });
    }

    /**
     * 完整听过专辑
     *
     * @param context 上下文
     * @param objId   专辑id
     */
    public void listenAlbumAsync(Context context, final String objId) {
        final Context context2 = context;
        MinPriorityThreadPool.submit(new Job() {

            @Override
            protected void run() {
                create(context2, TYPE_LISTEN, objId, OBJ_TYPE_ALBUM);
            }
        });
    }

    /**
     * 完整听过歌曲
     *
     * @param context 上下文
     * @param objId   歌曲id
     */
    public void listenMusicAsync(Context context, final String objId) {
        final Context context2 = context;
        // Sends the same request as playedMusicAsync, but queues it on MinPriorityThreadPool
        // instead of DataRequestThreadPool.
        MinPriorityThreadPool.submit(new Job() {

            @Override
            protected void run() {
                create(context2, TYPE_LISTEN, objId, OBJ_TYPE_MUSIC);
            }
        });
    }

    /**
     * 新增用户行为
     *
     * @param context 上下文
     * @param action  行为类型
     * @param objId   对象id
     * @param objType 对象类型
     */
    private void create(Context context, String action, String objId, String objType) {
        // An empty id ends the call silently, with no request and no error reported.
        if (TextUtil.isEmpty(objId)) {
            return;
        }

        // Headers carry every request parameter. Example: listenAlbumAsync(ctx, "42") sends
        // type=3, objid=42, libid=-1, objtype=album.
        Map<String, String> customHeader = new HashMap<String, String>();
        customHeader.put("memberid", SDKEngine.getInstance().getMemberId());
        customHeader.put("type", action);
        customHeader.put("objid", objId);
        customHeader.put("libid", LIB_DEFAULT);
        customHeader.put("objtype", objType);
        DataAcquirer<Behavior> dataAcquirer = new DataAcquirer<Behavior>();
        // The Behavior returned by acquire is dropped; only the effect of posting the record
        // matters.
        dataAcquirer.acquire(context, ApiEndpoints.getInstance().addBehaviorUrl, customHeader, new Behavior());
    }

    /**
     * 新增用户红心行为
     *
     * @param context 上下文
     * @param objId   对象id
     * @param objType 对象类型
     */
    private Behavior createLike(Context context, String objId, String objType) {
        // Returned as is when objId is empty, so on that path callers get a Behavior object rather
        // than null.
        Behavior result = new Behavior();
        if (TextUtil.isEmpty(objId)) {
            return result;
        }

        // Unlike create, this sends no "type" header; the like endpoint itself identifies the
        // action.
        Map<String, String> customHeader = new HashMap<String, String>();
        customHeader.put("memberid", SDKEngine.getInstance().getMemberId());
        customHeader.put("objid", objId);
        customHeader.put("libid", LIB_DEFAULT);
        customHeader.put("objtype", objType);
        DataAcquirer<Behavior> dataAcquirer = new DataAcquirer<Behavior>();
        // acquire fills the request from addLikeUrl, and the Behavior it returns goes back to the
        // Job.
        return dataAcquirer.acquire(context, ApiEndpoints.getInstance().addLikeUrl, customHeader, result);
    }

    //记录完整听过的歌曲
    public void playedMusicAsync(Context context, final String objId) {
        final Context context2 = context;
        // Uses DataRequestThreadPool, unlike listenMusicAsync, which sends the same TYPE_LISTEN
        // record through MinPriorityThreadPool.
        DataRequestThreadPool.submit(new Job() {

            @Override
            protected void run() {
                create(context2, TYPE_LISTEN, objId, OBJ_TYPE_MUSIC);
            }
        });
    }

    //获取完整听过的歌曲
    public void getPlayedMusicAsync(Context context, final int pageIndex, final int pageSize, final OnGetPlayedMusicListener listener) {
        final Context context2 = context;
        DataRequestThreadPool.submit(new Job() {
            // Both fields start null; musicList stays null unless the behavior query succeeds and
            // returns at least one id.
            Behavior behavior = null;
            MusicList musicList = null;

            @Override
            protected void run() {
                // pageIndex is 1-based: queryBehavior turns page 2 with size 20 into offset 20,
                // length 20. Start and end time are both 0, with TIME_DEFAULT.
                behavior = queryBehavior(context2, TYPE_LISTEN, OBJ_TYPE_MUSIC, TIME_DEFAULT, 0, 0,
                        pageIndex, pageSize);
                // The size check also guarantees the builder is not empty, so deleteCharAt(0)
                // below has a character to remove.
                if (behavior.isAvailable() && behavior.getItems().size() > 0) {
                    // Each id is prefixed with a comma and the leading comma is then deleted: ids
                    // 11 and 12 build ",11,12", which becomes "11,12".
                    StringBuilder itemId = new StringBuilder();
                    for (String id : behavior.getItems()) {
                        itemId.append(",").append(id);
                    }
                    // A second blocking request on the same Job fetches details for all listed ids
                    // in one call.
                    musicList = OnlineManagerEngine.getInstance().getMusicManager(context2).
                            getItemInfo(context2, itemId.deleteCharAt(0).toString());
                }

            }

            @Override
            public void onPostRun() {
                // Both overloads fire in order, first with behavior, then with musicList, which
                // may be null.
                if (listener != null) {
                    listener.onResult(pageIndex, pageSize, behavior);
                    listener.onResult(pageIndex, pageSize, musicList);
                }
            }
        });
    }

    //下载完成的歌曲
    public void downloadedMusicAsync(Context context, final String itemId, final String mcode) {
        final Context context2 = context;
        DataRequestThreadPool.submit(new Job() {

            @Override
            protected void run() {
                // Delegates to downloadedMusicSync, which makes up to two blocking requests.
                downloadedMusicSync(context2, itemId, mcode);
            }
        });
    }

    public void downloadedMusicAsync(Context context, final Music music, final String mcode) {
        // Only the music's mId is used; the song is fetched again by that id.
        downloadedMusicAsync(context, music.mId, mcode);
    }

    //下载完成的歌曲
    public void downloadedMusicSync(Context context, String itemId, String mcode) {
        // itemId must be a decimal number; Long.parseLong throws NumberFormatException otherwise,
        // and also on null or empty input.
        long id = Long.parseLong(itemId);
        // Song details are loaded with the given mcode before anything is recorded.
        Music music = OnlineManagerEngine.getInstance(context).getMusicManager(context).getMusicSync(id, mcode);
        // Songs whose mExclusivity is 10 or 1000 are not recorded as downloaded.
        if (10 == music.mExclusivity || 1000 == music.mExclusivity) {
            return;
        }
        Context context2 = context;

        // Records TYPE_DOWNLOADED; because the id has already parsed as a number, create's empty
        // check passes.
        create(context2, TYPE_DOWNLOADED, itemId, OBJ_TYPE_MUSIC);
    }

    //获取下载完成的歌曲总数
    public void getDownloadedMusicCountAsync(final String vipOpenTime, final OnGetDownloadedMusicCountListener listener) {
        // count starts at 0 and holds whatever run stored; onPostRun passes it to the optional
        // listener.
        DataRequestThreadPool.submit(new Job() {
            int count = 0;

            @Override
            protected void run() {
                count = getDownloadedMusicCountSync(vipOpenTime);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onResult(count);
                }
            }
        });
    }

    //获取下载完成歌曲的数量
    public int getDownloadedMusicCountSync(String vipOpenTime) {
        int count = 0;
        // This method takes no context, so it uses the one held by SDKEngine.
        Context context2 = SDKEngine.getInstance().getContext();
        LogUtil.i("Test","开始获取下载歌曲总数");
        long vipStartTime = 0;

        // A parsed value of 0 counts as no start time, and the method then returns 0 without a
        // request. The expected format is yyyy-MM-dd HH:mm:ss.
        if (0 != (vipStartTime = TimeUtil.parse(vipOpenTime, "yyyy-MM-dd HH:mm:ss"))) {
            long currentTime = TimeUtil.currentTimeMillis();
            // The query runs only when the current time is at or before the parsed time; otherwise
            // 0 is returned.
            if (currentTime <= vipStartTime) {
                // Page 1 of size 1 asks for a single record. Only getTotalResult() is read, so
                // this request serves to learn the total within the window from getVipStartTime to
                // now.
                Behavior behavior = queryBehavior(context2, TYPE_DOWNLOADED, OBJ_TYPE_MUSIC,
                        TIME_RANGE, getVipStartTime(vipStartTime, currentTime), currentTime, 1, 1);
                count = behavior.getTotalResult();
            }
        }

        return count;
    }

    /**
     * 查询用户行为（例如：听过，下载等）
     *
     * @param context    上下文
     * @param action     类型
     * @param searchType 时间范围类型
     */
    private Behavior queryBehavior(Context context, String action, String objType,
                                   String searchType, long startTime, long endTime, int pageIndex, int pageSize) {
        // Every filter is sent as a header, with times as millisecond strings; for example, the
        // played-songs query sends starttime=0 and endtime=0.
        Map<String, String> customHeader = new HashMap<String, String>();
        customHeader.put("memberid", SDKEngine.getInstance().getMemberId());
        customHeader.put("type", action);
        customHeader.put("libid", LIB_DEFAULT);
        customHeader.put("objtype", objType);
        customHeader.put("time", searchType);
        // Converts the 1-based page to a record offset: page 1 gives 0, and page 3 with size 10
        // gives 20. A pageIndex of 0 would give a negative offset.
        customHeader.put("offset", String.valueOf((pageIndex - 1) * pageSize));
        customHeader.put("length", String.valueOf(pageSize));
        customHeader.put("starttime", String.valueOf(startTime));
        customHeader.put("endtime", String.valueOf(endTime));
        DataAcquirer<Behavior> dataAcquirer = new DataAcquirer<Behavior>();
        // Every behavior query passes an expiry of 0 to acquire.
        long expiryTime = 0L;
        return dataAcquirer.acquire(context, ApiEndpoints.getInstance().
                getBehaviorUrl, customHeader, new Behavior(), expiryTime);
    }

    /**
     * Steps back from time in fixed 31-day blocks of 2,678,400,000 ms until the result is no later
     * than endtime, then returns that point. Example: if endtime is 40 days before time, one step
     * lands 31 days before time, which is still after endtime, so a second step gives 62 days
     * before time, 22 days before endtime.
     */
    private long getVipStartTime(long time, long endtime) {
        long month = 31 * 24 * 60 * 60 * 1000L;
        long vipStart = time - month;

        // At least one block is always subtracted, so when endtime equals time the result is
        // exactly one block earlier.
        while (vipStart > endtime) {
            vipStart = vipStart - month;
        }
        return vipStart;
    }

    /**
     * Receives the downloaded-song total, which is 0 when no query was made.
     */
    @Keep
    public interface OnGetDownloadedMusicCountListener {
        void onResult(int count);
    }

    /**
     * Both methods fire for each played-songs request, first with the raw Behavior page, then with
     * the song details.
     */
    @Keep
    public interface OnGetPlayedMusicListener {
        void onResult(int pageIndex, int pageSize, Behavior behavior);

        void onResult(int pageIndex, int pageSize, MusicList musicList);
    }

    /**
     * Each like method calls exactly one of these, matching its object type; success is the
     * response's isAvailable().
     */
    @Keep
    public interface OnLikeListener {

        /**
         * 喜欢一首音乐的返回
         */
        void onLikeMusic(boolean success);

        /**
         * 喜欢一个专辑的返回
         */
        void onLikeAlbum(boolean success);

        /**
         * 喜欢一个电台的返回
         */
        void onLikePlaylist(boolean success);

    }
}
