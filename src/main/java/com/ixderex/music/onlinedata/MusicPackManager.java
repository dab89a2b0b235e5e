/*
 * Pages through server music-pack data (category groups, category menus, packs, sub-packs and
 * their items) and fetches the playback link of one sub-pack item. Each *Sync method returns error
 * -904 without a request when a required string is empty or, for paged calls, pageNum is below 1.
 * Otherwise it turns pageNum and pageSizeType into offset and length, builds the request
 * parameters and returns what DataAcquirer gives back from the matching ApiEndpoints URL. Except
 * for the group request, the paged requests send a numeric id as categoryid and anything else as
 * categorycode. Each *Async method runs its *Sync twin in a Job on DataRequestThreadPool and hands
 * the result to its own listener interface.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicPackGroupList;
import com.ixderex.music.model.MusicPackMenu;
import com.ixderex.music.model.MusicPackMenuList;
import com.ixderex.music.model.MusicPacks;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

/**
 * The Manager of music packs.
 */
@Keep
public class MusicPackManager {

    /**
     * Shared instance returned by getInstance; the class keeps no other state.
     */
    private static MusicPackManager mInstance;

    /**
     * Constructor
     */
    private MusicPackManager() {
      
    }

    /**
     * Get MusicPackManager object.
     * 
     * @return MusicPackManager
     */
    protected static MusicPackManager getInstance() {
        // Protected, so only this package and subclasses can obtain the manager; an instance
        // already stored is returned without taking the lock.
        if (null != mInstance) {
            return mInstance;
        }
        synchronized (MusicPackManager.class) {
            mInstance = new MusicPackManager();
        }
        return mInstance;
    }

    /**
     * Async wrapper for getMusicPackGroupSync; the result reaches
     * OnGetMusicPackGroupListener.onResult, or is dropped when listener is null.
     */
    public void getMusicPackGroupAsync(final Context context, @NonNull final String categoryType,
            final int pageNum, final int pageSizeType, final boolean useCache,
            final OnGetMusicPackGroupListener listener) {

        Job job = new Job() {

            // Holds the group list between the job's run and onPostRun.
            MusicPackGroupList musicPackGroup;

            @Override
            protected void run() {
                musicPackGroup =
                        getMusicPackGroupSync(context, categoryType, pageNum, pageSizeType,
                                useCache);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(musicPackGroup);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Get music pack group.
     * 
     * @param context context
     * @param categoryType category type
     * @param pageNum page number start from 1
     * @param pageSizeType page size type
     * @param useCache whether to use cache
     * @return object of {@link MusicPackGroupList MusicPackGroupList}, check its error code on failure
     */
    public MusicPackGroupList getMusicPackGroupSync(Context context,
            @NonNull String categoryType, int pageNum, int pageSizeType, boolean useCache) {
        MusicPackGroupList musicPackGroup = new MusicPackGroupList();

        // @NonNull is not enforced at run time, so this check is what rejects a null or empty
        // categoryType; a pageNum of 0 or below is rejected too, each giving -904 with no request.
        if (TextUtil.isEmpty(categoryType) || (pageNum <= 0)) {
            musicPackGroup.setErrorCode(-904);
            musicPackGroup.setErrorDescription("parameter is null");
            return musicPackGroup;
        }

        // pageSizeType is a type code, not a count; MusicHelper.getPageSize maps it to the item
        // count used for both offset and length.
        int pageSize = MusicHelper.getPageSize(pageSizeType);

        // get data from server:summary information
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The group request always sends the value as categorytype, with no id-or-code split as in
        // the other paged calls.
        parameters.put("categorytype", String.valueOf(categoryType));
        // Pages are 1-based: if getPageSize returned 20, pageNum 3 sends offset 40 and length 20,
        // and pageNum 1 sends offset 0.
        parameters.put("offset", String.valueOf((pageNum - 1) * pageSize));
        parameters.put("length", String.valueOf(pageSize));
        DataAcquirer<MusicPackGroupList> dataAcquirer =
                new DataAcquirer<MusicPackGroupList>();
        // useCache chooses the cache time through DataAcquirer.getCacheTime; the returned object
        // replaces the empty one built above.
        musicPackGroup =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryGroupUrl, parameters,
                        musicPackGroup, DataAcquirer.getCacheTime(useCache));

        // return MusicPackGroupList object
        return musicPackGroup;
    }

    /**
     * Async wrapper for getMusicPackMenuSync, reporting a MusicPackMenuList to
     * OnGetMusicPackMenuListener.
     */
    public void getMusicPackMenuAsync(final Context context,
            @NonNull final String categoryType, final int pageNum, final int pageSizeType,
            final boolean useCache, final OnGetMusicPackMenuListener listener) {
        Job job = new Job() {

            MusicPackMenuList musicPackMenuList;

            @Override
            protected void run() {
                musicPackMenuList =
                        getMusicPackMenuSync(context, categoryType, pageNum, pageSizeType,
                                useCache);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(musicPackMenuList);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Get music pack menu.
     * 
     * @param context context
     * @param categoryType category id or code
     * @param pageNum page number start from 1
     * @param pageSizeType page size type
     * @param useCache whether to use cache
     * @return object of {@link MusicPackMenuList MusicPackMenuList}, check its error code on failure
     */
    public MusicPackMenuList getMusicPackMenuSync(Context context,
            @NonNull String categoryType, int pageNum, int pageSizeType, boolean useCache) {
        MusicPackMenuList musicPackList = new MusicPackMenuList();

        // Same rejection rule as getMusicPackGroupSync: empty categoryType or pageNum below 1
        // gives -904 and no request.
        if (TextUtil.isEmpty(categoryType) || pageNum <= 0) {
            musicPackList.setErrorCode(-904);
            musicPackList.setErrorDescription("parameter is null");
            return musicPackList;
        }

        int pageSize = MusicHelper.getPageSize(pageSizeType);

        // get data from server:summary information
        HashMap<String, String> parameters = new HashMap<String, String>();
        // A numeric categoryType such as 12 is sent as categoryid=12, while text such as hot is
        // sent as categorycode=hot; only one of the two keys is ever present.
        if (TextUtil.isNumeric(categoryType)) {
            parameters.put("categoryid", String.valueOf(categoryType));
        } else {
            parameters.put("categorycode", String.valueOf(categoryType));
        }
        parameters.put("offset", String.valueOf((pageNum - 1) * pageSize));
        parameters.put("length", String.valueOf(pageSize));
        DataAcquirer<MusicPackMenuList> dataAcquirer =
                new DataAcquirer<MusicPackMenuList>();
        // Menus come from categoryMenuAltUrl; getMusicPacksSync builds the same parameters but
        // asks musicpacksUrl.
        musicPackList =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryMenuAltUrl, parameters,
                        musicPackList, DataAcquirer.getCacheTime(useCache));

        // return MusicPackMenuList object
        return musicPackList;
    }

    /**
     * Async wrapper for getMusicPacksSync; its listener receives a MusicPackMenuList, the same
     * type the menu call reports.
     */
    public void getMusicPacksAsync(final Context context, @NonNull final String stationId,
            final int pageNum, final int pageSizeType, final boolean useCache,
            final OnGetMusicPacksListener listener) {
        Job job = new Job() {

            MusicPackMenuList musicPackMenu;

            @Override
            protected void run() {
                musicPackMenu =
                        getMusicPacksSync(context, stationId, pageNum, pageSizeType, useCache);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(musicPackMenu);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Get music packs.
     * 
     * @param context context
     * @param stationId category id or code
     * @param pageNum page number start from 1
     * @param pageSizeType page size type
     * @param useCache whether to use cache
     * @return object of {@link MusicPackMenuList MusicPackMenuList}, check its error code on failure
     */
    public MusicPackMenuList getMusicPacksSync(Context context,
            @NonNull String stationId, int pageNum, int pageSizeType, boolean useCache) {
        // Empty stationId or pageNum below 1 gives -904 with description parameter is null and no
        // request.
        MusicPackMenuList menu = new MusicPackMenuList();

        if (TextUtil.isEmpty(stationId) || pageNum <= 0) {
            menu.setErrorCode(-904);
            menu.setErrorDescription("parameter is null");
            return menu;
        }

        int pageSize = MusicHelper.getPageSize(pageSizeType);

        // get data from server:summary information
        HashMap<String, String> parameters = new HashMap<String, String>();
        // stationId is handled like a category: numeric values go as categoryid, others as
        // categorycode.
        if (TextUtil.isNumeric(stationId)) {
            parameters.put("categoryid", String.valueOf(stationId));
        } else {
            parameters.put("categorycode", String.valueOf(stationId));
        }
        parameters.put("offset", String.valueOf((pageNum - 1) * pageSize));
        parameters.put("length", String.valueOf(pageSize));
        DataAcquirer<MusicPackMenuList> dataAcquirer =
                new DataAcquirer<MusicPackMenuList>();
        menu =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().musicpacksUrl, parameters, menu,
                        DataAcquirer.getCacheTime(useCache));

        // return MusicPackMenuList object
        return menu;
    }

    /**
     * Async wrapper for getSubMusicPackItemUrlSync; unlike the paged calls it takes no page or
     * cache arguments.
     */
    public void getSubMusicPackItemUrlAsync(final Context context,
            @NonNull final String stationId, @NonNull final String packId,
            @NonNull final String subPackId, @NonNull final String bitrate,
            final OnGetSubMusicPackItemUrlListener listener) {

        Job job = new Job() {

            MusicFile musicFile;

            @Override
            protected void run() {
                musicFile =
                        getSubMusicPackItemUrlSync(context, stationId, packId, subPackId, bitrate);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(musicFile);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Get url of music pack.
     * 
     * @param context context
     * @param stationId music pack station Id
     * @param packId music pack Id
     * @param subPackId music sub pack Id
     * @param bitrate MP3-128K-FTD,MP3-192K-FTD,MP3-256K-FTD,MP3-320K-FTD,FLAC-1000K-FTD
     * @return object of {@link MusicFile MusicFile}, check its error code on failure
     */
    public MusicFile getSubMusicPackItemUrlSync(Context context,
            @NonNull String stationId, @NonNull String packId, @NonNull String subPackId,
            @NonNull String bitrate) {
        MusicFile musicFile = new MusicFile();
        // packId is set as mId before validation so the -904 result for bad input still names the
        // pack.
        musicFile.mId = packId;

        // All four strings must be non-empty; any empty one gives -904 with no request.
        if (TextUtil.isEmpty(stationId) || TextUtil.isEmpty(packId)
                || TextUtil.isEmpty(subPackId) || TextUtil.isEmpty(bitrate)) {
            musicFile.setErrorCode(-904);
            musicFile.setErrorDescription("parameter is null");
            return musicFile;
        }
        // get data from server:summary information
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The member id is read from SDKEngine at call time and sent with the request.
        parameters.put("memberid", SDKEngine.getInstance().getMemberId());
        parameters.put("stationid", stationId);
        parameters.put("itemid", packId);
        // subPackId is sent under dltype and packId under itemid, the same keys
        // MusicManager.confirmDownloadMusic uses for the download type and the song id.
        parameters.put("dltype", subPackId);
        parameters.put("subitemtype", bitrate);
        parameters.put("ssl", "Y");
        DataAcquirer<MusicFile> dataAcquirer = new DataAcquirer<MusicFile>();
        // A literal cache time of 0L is passed instead of a getCacheTime value, so this call has
        // no useCache option.
        musicFile =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().subMusicpackItemUrl, parameters,
                        musicFile, 0L);

        return musicFile;
    }

    /**
     * Async wrapper for getSubMusicPackItemsSync, reporting a MusicPacks to
     * OnGetSubMusicPackItemsListener.
     */
    public void getSubMusicPackItemsAsync(final Context context,
            @NonNull final String packId, final int pageNum, final int pageSizeType,
            final boolean useCache, final OnGetSubMusicPackItemsListener listener) {
        Job job = new Job() {

            MusicPacks musicPacks;

            @Override
            protected void run() {
                musicPacks =
                        getSubMusicPackItemsSync(context, packId, pageNum, pageSizeType, useCache);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(musicPacks);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Get sub music pack items.
     * 
     * @param context context
     * @param packId MusicPack Id
     * @param pageNum page number start from 1
     * @param pageSizeType page size type
     * @param useCache whether to use cache
     * @return object of {@link MusicPacks MusicPacks}, check its error code on failure
     */
    public MusicPacks getSubMusicPackItemsSync(Context context,
            @NonNull String packId, int pageNum, int pageSizeType, boolean useCache) {
        // Empty packId or pageNum below 1 gives -904 and no request.
        MusicPacks musicPacks = new MusicPacks();

        if (TextUtil.isEmpty(packId) || pageNum <= 0) {
            musicPacks.setErrorCode(-904);
            musicPacks.setErrorDescription("parameter is null");
            return musicPacks;
        }

        int pageSize = MusicHelper.getPageSize(pageSizeType);

        // get data from server:summary information
        HashMap<String, String> parameters = new HashMap<String, String>();
        // A numeric packId goes as categoryid, anything else as categorycode.
        if (TextUtil.isNumeric(packId)) {
            parameters.put("categoryid", String.valueOf(packId));
        } else {
            parameters.put("categorycode", String.valueOf(packId));
        }
        // Of the paged requests in this class, only this one also sends the member id.
        parameters.put("memberid", SDKEngine.getInstance().getMemberId());
        parameters.put("offset", String.valueOf((pageNum - 1) * pageSize));
        parameters.put("length", String.valueOf(pageSize));
        DataAcquirer<MusicPacks> dataAcquirer = new DataAcquirer<MusicPacks>();
        musicPacks =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().subMusicpackItemsUrl, parameters,
                        musicPacks, DataAcquirer.getCacheTime(useCache));

        // return MusicPacks object
        return musicPacks;
    }

    /**
     * Async wrapper for getSubMusicPacksSync, reporting a single MusicPackMenu rather than a list.
     */
    public void getSubMusicPacksAsync(final Context context, @NonNull final String packId,
            final int pageNum, final int pageSizeType, final boolean useCache,
            final OnGetSubMusicPacksListener listener) {
        Job job = new Job() {

            MusicPackMenu musicPackMenu;

            @Override
            protected void run() {
                musicPackMenu =
                        getSubMusicPacksSync(context, packId, pageNum, pageSizeType, useCache);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(musicPackMenu);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Get sub music pack.
     * 
     * @param context context
     * @param packId MusicPack Id
     * @param pageNum page number start from 1
     * @param pageSizeType page size type
     * @param useCache whether to use cache
     * @return object {@link MusicPackMenu MusicPackMenu}, check its error code on failure
     */
    public MusicPackMenu getSubMusicPacksSync(Context context,
            @NonNull String packId, int pageNum, int pageSizeType, boolean useCache) {
        MusicPackMenu musicPackMenu = new MusicPackMenu();

        if (TextUtil.isEmpty(packId) || pageNum <= 0) {
            musicPackMenu.setErrorCode(-904);
            musicPackMenu.setErrorDescription("parameter is null");
            return musicPackMenu;
        }

        int pageSize = MusicHelper.getPageSize(pageSizeType);

        // get data from server:summary information
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Same id-or-code split and paging as getSubMusicPackItemsSync but without memberid, sent
        // to subMusicpacksUrl.
        if (TextUtil.isNumeric(packId)) {
            parameters.put("categoryid", String.valueOf(packId));
        } else {
            parameters.put("categorycode", String.valueOf(packId));
        }
        parameters.put("offset", String.valueOf((pageNum - 1) * pageSize));
        parameters.put("length", String.valueOf(pageSize));
        DataAcquirer<MusicPackMenu> dataAcquirer =
                new DataAcquirer<MusicPackMenu>();
        musicPackMenu =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().subMusicpacksUrl, parameters,
                        musicPackMenu, DataAcquirer.getCacheTime(useCache));

        // return MusicPackMenu object
        return musicPackMenu;
    }

    /**
     * Receives the group list from getMusicPackGroupAsync, with its error code set on failure.
     */
    @Keep
    public static interface OnGetMusicPackGroupListener {
        public void onResult(MusicPackGroupList musicPackGroup);
    }

    /**
     * Receives the menu list from getMusicPackMenuAsync.
     */
    @Keep
    public static interface OnGetMusicPackMenuListener {
        public void onResult(MusicPackMenuList musicPackList);
    }

    /**
     * Receives the MusicPackMenuList produced by getMusicPacksAsync.
     */
    @Keep
    public static interface OnGetMusicPacksListener {
        public void onResult(MusicPackMenuList musicPackMenu);
    }

    /**
     * Receives the sub-pack item link result from getSubMusicPackItemUrlAsync.
     */
    @Keep
    public static interface OnGetSubMusicPackItemUrlListener {
        public void onResult(MusicFile musicFile);
    }

    /**
     * Receives the item page from getSubMusicPackItemsAsync.
     */
    @Keep
    public static interface OnGetSubMusicPackItemsListener {
        public void onResult(MusicPacks musicPacks);
    }

    /**
     * Receives the sub-pack menu from getSubMusicPacksAsync.
     */
    @Keep
    public static interface OnGetSubMusicPacksListener {
        public void onResult(MusicPackMenu musicPackMenu);
    }
}
