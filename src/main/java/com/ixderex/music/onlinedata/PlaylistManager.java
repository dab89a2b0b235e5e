/*
 * Fetches online playlist, station, music-list, category and tag data by building query maps and
 * passing them to DataAcquirer together with an ApiEndpoints URL and a cache time derived from the
 * refresh flag. Each synchronous method checks its arguments, turns page index and size into
 * offset and length, and returns a model object. When arguments are invalid, that object carries
 * error code -904 and no request is made. Each asynchronous method wraps the matching synchronous
 * call in a Job submitted to DataRequestThreadPool, stores the result in a field of that Job
 * during run, and hands it to the listener in onPostRun.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistCategoryList;
import com.ixderex.music.model.PlaylistMusicList;
import com.ixderex.music.model.PlaylistTag;
import com.ixderex.music.model.PlaylistTags;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

/**
 * A single shared instance is reached through getInstance, but the constructor is public, so
 * callers can also create their own instances. Instances hold no state, so every method depends
 * only on its arguments.
 */
@Keep
public class PlaylistManager {

    /**
     * Category code used by getPlaylistCategorySync when its category argument is null and not
     * numeric.
     */
    public static final String CATEGORY_MENU = "Group_SongList";
    /**
     * Fixed category code that the station overloads of getPlayList send, so callers of those
     * overloads never pass a category.
     */
    public static final String CATEGORY_STATION = "Genre_SongList";
    /**
     * Lazily created by getInstance and then returned for the life of the process.
     */
    private static PlaylistManager instance;

    /**
     * The context is accepted but not stored, so instances do not depend on which context created
     * them.
     */
    public PlaylistManager(final Context ctx) {

    }

    /**
     * Only the context of the first call reaches the constructor; contexts passed in later calls
     * are ignored once the instance exists.
     */
    protected static PlaylistManager getInstance(final Context ctx) {
        // Fast path that skips the lock after the instance has been created.
        if (instance != null) return instance;
        synchronized (PlaylistManager.class) {
            // Checked again inside the lock so that two threads racing past the first check still
            // create only one instance.
            if (instance == null) {
                instance = new PlaylistManager(ctx);
            }
        }
        return instance;
    }

    /**
     * 获取指定分类下的电台
     *
     * @param categoryId 分类 id 或分类编码
     * @param refresh    是否强制刷新，true 强制刷新，false 不强制刷新，如果缓存中存在且缓存尚未过期则不重
     *                   新发送网络请求
     * @return 电台列表，参数无效时带错误码 -904
     */
    public Playlist getPlayList(final Context ctx, final int pageIndex, final int pageSize, final String genreName, final String categoryId, final boolean refresh) {
        // The empty Playlist is returned as is on invalid input, and is otherwise passed to
        // acquire.
        Playlist res = new Playlist();
        // Page indexes start at 1, so zero or a negative index cannot map to a valid offset and is
        // rejected with -904.
        if (pageIndex <= 0) {
            res.setErrorCode(-904);
            return res;
        }
        // The requested size goes through MusicHelper.getPageSize; the javadoc of the async
        // overload says -1 selects the default page size.
        final int realPageSize = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> vars = new HashMap<>();
        // A numeric value is sent as categoryid and anything else as categorycode. For example,
        // "123" becomes categoryid=123, while "Group_SongList" becomes
        // categorycode=Group_SongList.
        if (TextUtil.isNumeric(categoryId)) {
            vars.put("categoryid", categoryId);
        } else {
            vars.put("categorycode", categoryId);
        }
        // The offset is the number of items on earlier pages. With pageIndex 3 and a real page
        // size of 20, offset is 40 and length is 20.
        vars.put("offset", String.valueOf((pageIndex - 1) * realPageSize));
        vars.put("length", String.valueOf(realPageSize));
        // With a null genre, or the label "全部" (all), no tag parameter is sent, so the request is
        // not filtered by genre.
        if (genreName != null && !"全部".equals(genreName)) {
            vars.put("tag", genreName);
        }
        DataAcquirer acquirer = new DataAcquirer();
        // The cache time comes from the refresh flag; the result returned by acquire replaces the
        // local object and is cast to Playlist.
        res = (Playlist) acquirer.acquire(ctx, ApiEndpoints.getInstance().categoryStationUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        return res;
    }

    /**
     * 获取电台分类（CATEGORY_STATION）下的电台
     *
     * @param refresh 是否强制刷新，true 强制刷新，false 不强制刷新，如果缓存中存在且缓存尚未过期则不重
     *                新发送网络请求
     * @return 电台列表，参数无效时带错误码 -904
     */
    public Playlist getPlayList(final Context ctx, final int pageIndex, final int pageSize, final String genreName, final boolean refresh) {
        Playlist res = new Playlist();
        if (pageIndex <= 0) {
            res.setErrorCode(-904);
            return res;
        }
        final int realPageSize = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> vars = new HashMap<>();
        // Same flow as the overload above, but the category is always the CATEGORY_STATION code
        // rather than an argument.
        vars.put("categorycode", CATEGORY_STATION);
        vars.put("offset", String.valueOf((pageIndex - 1) * realPageSize));
        vars.put("length", String.valueOf(realPageSize));
        if (genreName != null && !"全部".equals(genreName)) {
            vars.put("tag", genreName);
        }
        DataAcquirer acquirer = new DataAcquirer();
        res = (Playlist) acquirer.acquire(ctx, ApiEndpoints.getInstance().categoryStationUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        return res;
    }

    /**
     * 异步请求电台的分组信息
     *
     * @param ctx        应用程序上下文
     * @param pageIndex  每页从1开始
     * @param pageSize   每页的个数，-1 代表默认每页的个数
     * @param genreName  电台组名
     * @param categoryId 分类 id 或分类编码
     * @param refresh    是否强制刷新，true 强制刷新，false 不强制刷新，如果缓存中存在且缓存尚未过期则不重
     *                   新发送网络请求
     * @param callback   回调接口
     */
    public void getPlayList(final Context ctx, final int pageIndex, final int pageSize, final String genreName, final String categoryId, final boolean refresh, final PlayListInterface.onGetPlayListListener callback) {
        // The Job keeps its result in the group field: run fills it on a pool thread, and
        // onPostRun then reads it and passes it to the callback.
        DataRequestThreadPool.submit(new Job() {
            Playlist group;

            @Override
            protected void run() {
                // Delegates to the synchronous overload that takes a category, so validation and
                // the -904 error code are the same as there.
                group = getPlayList(ctx, pageIndex, pageSize, genreName, categoryId, refresh);
            }

            @Override
            public void onPostRun() {
                // A null callback is allowed; the request still runs and its result is simply
                // dropped.
                if (callback != null)
                    callback.onGetPlayList(pageIndex, pageSize, group);
            }
        });
    }

    /**
     * 异步请求电台的分组信息
     *
     * @param ctx          应用程序上下文
     * @param pageIndex    每页从1开始
     * @param pageSize     每页的个数，-1 代表默认每页的个数
     * @param genreName    电台组名
     * @param refresh      是否强制刷新，true 强制刷新，false 不强制刷新，如果缓存中存在且缓存尚未过期则不重
     *                     新发送网络请求
     * @param callback     回调接口
     */
    public void getPlayList(final Context ctx, final int pageIndex, final int pageSize, final String genreName, final boolean refresh, final PlayListInterface.onGetPlayListListener callback) {
        DataRequestThreadPool.submit(new Job() {
            Playlist group;

            @Override
            protected void run() {
                // Delegates to the synchronous station overload, which always queries
                // CATEGORY_STATION.
                group = (Playlist) getPlayList(ctx, pageIndex, pageSize, genreName, refresh);
            }

            @Override
            public void onPostRun() {
                if (callback != null)
                    callback.onGetPlayList(pageIndex, pageSize, group);
            }
        });
    }

    /**
     * 异步获取分类电台
     *
     * @param ctx        应用程序上下文
     * @param pageIndex  从1开始的页码
     * @param pageSize   每页个数
     * @param categories 分类编号
     * @param refresh    刷新标识
     * @param callback   回调函数
     */
    public void getPlayListAsync(final Context ctx, final int pageIndex, final int pageSize, @NonNull final String[] categories, final boolean refresh, final PlayListInterface.onGetPlayListListener callback) {
        DataRequestThreadPool.submit(new Job() {
            Playlist group;

            @Override
            protected void run() {
                // Passes the categories array on unchanged; an empty array produces a Playlist
                // with -904 rather than a request.
                group = getPlayListSync(ctx, pageIndex, pageSize, categories, refresh);
            }

            @Override
            public void onPostRun() {
                if (callback != null)
                    callback.onGetPlayList(pageIndex, pageSize, group);
            }
        });
    }

    /**
     * 根据分类 id 获取其下的音乐列表
     *
     * @param ctx        应用程序上下文
     * @param categoryId 分类 id
     * @param pageIndex  每页从1开始
     * @param pageSize   每页的个数，-1 代表默认每页的个数
     * @param refresh    是否强制刷新，true 强制刷新，false 不强制刷新，如果缓存中存在且缓存尚未过期则不重
     *                   新发送网络请求
     * @return 音乐列表，参数无效时带错误码 -904
     */
    public PlaylistMusicList getPlayListInfo(final Context ctx, final String categoryId, final int pageIndex, final int pageSize, final boolean refresh) {
        PlaylistMusicList res = new PlaylistMusicList();
        // Both an empty category id and a page index below 1 are rejected before any request is
        // made.
        if (TextUtil.isEmpty(categoryId) || pageIndex <= 0) {
            res.setErrorCode(-904);
            return res;
        }
        // Unlike the other getPlayListInfo overload, this one always sends categoryid, even when
        // the value is not numeric.
        final int realPageSize = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> vars = new HashMap<>();
        vars.put("categoryid", categoryId);
        vars.put("offset", String.valueOf((pageIndex - 1) * realPageSize));
        vars.put("length", String.valueOf(realPageSize));
        DataAcquirer acquirer = new DataAcquirer();
        res = (PlaylistMusicList) acquirer.acquire(ctx, ApiEndpoints.getInstance().categoryItemUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        // After each fetch, the list id of the returned music list is reported to the behavior
        // manager through OnlineManagerEngine. This step runs only on the request path, never
        // after an early -904 return.
        OnlineManagerEngine.getInstance(ctx).getBehaviorManager(ctx).listenPlaylistAsync(ctx, res.getListid());
        return res;
    }

    /**
     * 根据分类 id 或分类编码获取前 100 条音乐
     */
    public PlaylistMusicList getPlayListInfo(final Context ctx, final String categoryIdOrCode, final boolean refresh) {
        // No page arguments are taken, because this overload always asks for a single window of at
        // most 100 items starting at offset 0.
        PlaylistMusicList res = new PlaylistMusicList();
        if (TextUtil.isEmpty(categoryIdOrCode)) {
            res.setErrorCode(-904);
            return res;
        }

        HashMap<String, String> vars = new HashMap<>();
        // Chooses categoryid or categorycode with the same numeric test that getPlayList uses.
        if (TextUtil.isNumeric(categoryIdOrCode)) {
            vars.put("categoryid", categoryIdOrCode);
        } else {
            vars.put("categorycode", categoryIdOrCode);
        }
        vars.put("offset", "0");
        vars.put("length", "100");
        DataAcquirer acquirer = new DataAcquirer();
        res = (PlaylistMusicList) acquirer.acquire(ctx, ApiEndpoints.getInstance().categoryItemUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        // Reports the list id to the behavior manager in the same way as the paged overload.
        OnlineManagerEngine.getInstance(ctx).getBehaviorManager(ctx).listenPlaylistAsync(ctx, res.getListid());
        return res;
    }

    /**
     * 异步获取分类电台的具体信息
     *
     * @param ctx        应用程序上下文
     * @param categoryId 分类编号
     * @param pageIndex  当前页
     * @param pageSize   每页的电台个数
     * @param refresh    刷新标识
     * @param callback   回调函数
     */
    public void getPlayListInfo(final Context ctx, final String categoryId, final int pageIndex, final int pageSize, final boolean refresh, final PlayListInterface.onGetPlayListInfoListener callback) {
        // The playlistMusicList field carries the result from run on the pool thread to onPostRun,
        // where it is passed to the callback.
        DataRequestThreadPool.submit(new Job() {
            PlaylistMusicList playlistMusicList;

            @Override
            protected void run() {
                playlistMusicList = getPlayListInfo(ctx, categoryId, pageIndex, pageSize, refresh);
            }

            @Override
            public void onPostRun() {
                if (callback != null)
                    callback.onGetPlayListInfo(playlistMusicList);
            }
        });
    }

    /**
     * Asynchronous form of the 100-item getPlayListInfo; its callback receives only the music
     * list, with no page information.
     */
    public void getPlayListInfo(final Context ctx, final String categoryIdOrCode, final boolean refresh, final PlayListInterface.onGetPlayListInfoListener callback) {
        DataRequestThreadPool.submit(new Job() {
            PlaylistMusicList playlistMusicList;

            @Override
            protected void run() {
                playlistMusicList = getPlayListInfo(ctx, categoryIdOrCode, refresh);
            }

            @Override
            public void onPostRun() {
                if (callback != null)
                    callback.onGetPlayListInfo(playlistMusicList);
            }
        });
    }

    /**
     * 根据多个分类 id 获取电台列表
     *
     * @param ctx           应用程序上下文
     * @param pageIndex     每页从1开始
     * @param pageSize      每页的个数，-1 代表默认每页的个数
     * @param stationIdList 分类 id 列表，以逗号连接后发送
     * @param refresh       是否强制刷新，true 强制刷新，false 不强制刷新，如果缓存中存在且缓存尚未过期则不重
     *                      新发送网络请求
     * @return 电台列表，参数无效时带错误码 -904
     */
    public Playlist getPlayListSync(final Context ctx, final int pageIndex, final int pageSize, @NonNull final String[] stationIdList, final boolean refresh) {
        Playlist res = new Playlist();
        // Rejects a page index below 1 and an empty id list. The empty check also keeps the
        // deleteCharAt call below from running on an empty builder.
        if (pageIndex <= 0 || CollectionUtil.isEmpty(stationIdList)) {
            res.setErrorCode(-904);
            return res;
        }

        final int realPageSize = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> vars = new HashMap<>();
        StringBuilder str_builder = new StringBuilder();
        // Every id, including the last one, is followed by a comma, which the next step trims.
        for (String s : stationIdList) {
            str_builder.append(s).append(",");
        }
        // Removes the trailing comma, so {"12", "34"} is sent as categoryid=12,34.
        vars.put("categoryid", str_builder.deleteCharAt(str_builder.length() - 1).toString());
        vars.put("offset", String.valueOf((pageIndex - 1) * realPageSize));
        vars.put("length", String.valueOf(realPageSize));
        DataAcquirer acquirer = new DataAcquirer();
        // Uses the categoryStationExUrl endpoint instead of categoryStationUrl, which the
        // single-category methods use.
        res = (Playlist) acquirer.acquire(ctx, ApiEndpoints.getInstance().categoryStationExUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        return res;
    }

    /**
     * Asynchronous wrapper for getPlaylistSync. Note that the method name differs from the
     * getPlayListAsync method above only in letter case.
     */
    public void getPlaylistAsync(final Context ctx, final String listid, final int pageIndex, final int pageSize, final boolean refresh, final PlayListInterface.onGetPlayListListener callback) {
        DataRequestThreadPool.submit(new Job() {
            Playlist group;

            @Override
            protected void run() {
                group = getPlaylistSync(ctx, listid, pageIndex, pageSize, refresh);
            }

            @Override
            public void onPostRun() {
                if (callback != null)
                    callback.onGetPlayList(pageIndex, pageSize, group);
            }
        });
    }

    /**
     * 根据分类 id 或分类编码获取电台列表
     *
     * @param ctx       应用程序上下文
     * @param listid    分类 id 或分类编码
     * @param pageIndex 每页从1开始
     * @param pageSize  每页的个数，原样发送
     * @param refresh   是否强制刷新，true 强制刷新，false 不强制刷新，如果缓存中存在且缓存尚未过期则不重
     *                  新发送网络请求
     * @return 电台列表，参数无效时带错误码 -904
     */
    public Playlist getPlaylistSync(final Context ctx, final String listid, final int pageIndex, final int pageSize, final boolean refresh) {
        Playlist res = new Playlist();
        // An empty listid or a page index below 1 yields -904 without any request.
        if (TextUtil.isEmpty(listid) || pageIndex <= 0) {
            res.setErrorCode(-904);
            return res;
        }

        HashMap<String, String> vars = new HashMap<>();
        if (TextUtil.isNumeric(listid)) {
            vars.put("categoryid", listid);
        } else {
            vars.put("categorycode", listid);
        }
        // pageSize is used exactly as given, without going through MusicHelper.getPageSize. For
        // example, pageIndex 2 with pageSize 15 gives offset 15 and length 15.
        vars.put("offset", String.valueOf((pageIndex - 1) * pageSize));
        vars.put("length", String.valueOf(pageSize));
        DataAcquirer acquirer = new DataAcquirer();
        res = (Playlist) acquirer.acquire(ctx, ApiEndpoints.getInstance().categoryStationUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        return res;
    }

    /**
     * 异步获取歌单分类列表
     * @param categoryCode 分类 id 或分类编码，为 null 时使用 CATEGORY_MENU
     * @param refresh 是否刷新
     * @param callback 回调函数
     */
    public void getPlaylistCategoryAsync(final Context ctx, final String categoryCode, final boolean refresh, final PlayListInterface.onGetPlaylistCategoryListener callback) {
        DataRequestThreadPool.submit(new Job() {
            PlaylistCategoryList categories;

            @Override
            protected void run() {
                categories = getPlaylistCategorySync(ctx, categoryCode, refresh);
            }

            @Override
            public void onPostRun() {
                if (callback != null)
                    callback.onGetPlaylistCategory(categories);
            }
        });
    }

    /**
     * There is no argument check and no -904 path; the request is always sent with a fixed window
     * of 100 items at offset 0.
     */
    public PlaylistCategoryList getPlaylistCategorySync(final Context ctx, final String categoryCodeOrId, final boolean refresh) {
        PlaylistCategoryList res = new PlaylistCategoryList();
        HashMap<String, String> vars = new HashMap<>();
        // A value that is not numeric, including null, takes the categorycode branch, and a null
        // value is replaced by CATEGORY_MENU there.
        if (TextUtil.isNumeric(categoryCodeOrId)) vars.put("categoryid", categoryCodeOrId);
        else vars.put("categorycode", categoryCodeOrId == null? CATEGORY_MENU : categoryCodeOrId);
        vars.put("offset", "0");
        vars.put("length", "100");
        DataAcquirer acquirer = new DataAcquirer();
        res = (PlaylistCategoryList) acquirer.acquire(ctx, ApiEndpoints.getInstance().categoryMenuUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        return res;
    }

    /**
     * The tags field carries the result of getPlaylistTagSync from run to onPostRun, where it is
     * given to the callback.
     */
    public void getPlaylistTagAsync(final Context ctx, @NonNull final int[] stationIds, final boolean refresh, final PlayListInterface.onGetPlaylistTagListener callback) {
        DataRequestThreadPool.submit(new Job() {
            PlaylistTags tags;

            @Override
            protected void run() {
                tags = getPlaylistTagSync(ctx, stationIds, refresh);
            }

            @Override
            public void onPostRun() {
                if (callback != null)
                    callback.onGetPlaylistTag(tags);
            }
        });
    }

    /**
     * Despite the NonNull annotation, a null array is handled and leads to -904, the same as an
     * empty array.
     */
    public PlaylistTags getPlaylistTagSync(final Context ctx, @NonNull final int[] stationIds, final boolean refresh) {
        PlaylistTags res = new PlaylistTags();
        // Only a non-empty array triggers a request; otherwise the empty PlaylistTags is returned
        // with -904.
        if (stationIds != null && stationIds.length > 0) {
            HashMap<String, String> vars = new HashMap<>();
            StringBuilder idsbuilder = new StringBuilder();
            for (int stationid : stationIds) {
                // A comma is written before each id, so the leading comma is the only one that
                // needs removing.
                idsbuilder.append(",").append(stationid);
            }
            // Deleting the first character turns {5, 7}, built as ",5,7", into stationids=5,7. The
            // length check above keeps this step safe from running on an empty builder.
            vars.put("stationids", idsbuilder.deleteCharAt(0).toString());
            res = (PlaylistTags) new DataAcquirer().acquire(ctx, ApiEndpoints.getInstance().categoryStationGenreUrl, vars, res, DataAcquirer.getCacheTime(refresh));
        } else {
            res.setErrorCode(-904);
        }
        return res;
    }

    @Keep
    public interface PlayListInterface {
        @Keep
        interface onGetPlayListCatagoryListener {
            void onGetPlayListCatagory(PlaylistTag group);
        }

        @Keep
        interface onGetPlayListListener {
            /**
             * Receives the page index and page size that were originally requested, along with the
             * Playlist, which may carry -904.
             */
            void onGetPlayList(int pageIndex, int pageSize, Playlist group);
        }

        @Keep
        interface onGetPlayListInfoListener {
            /**
             * Receives the music list built by getPlayListInfo, or an empty one with -904 when its
             * arguments were invalid.
             */
            void onGetPlayListInfo(PlaylistMusicList group);
        }

        @Keep
        interface onCollectPlayLisListenert {
            void onCollectPlayList(int errorCode);
        }

        @Keep
        interface onGetPlaylistCategoryListener {
            /**
             * Receives the category list from getPlaylistCategorySync, which has no -904 path.
             */
            void onGetPlaylistCategory(PlaylistCategoryList result);
        }

        @Keep
        interface onGetPlaylistTagListener {
            /**
             * Receives the tags from getPlaylistTagSync, which carry -904 when no station ids were
             * given.
             */
            void onGetPlaylistTag(PlaylistTags tags);
        }
    }
}
