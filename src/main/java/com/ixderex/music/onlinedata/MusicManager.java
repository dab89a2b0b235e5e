/*
 * Fetches song details, playback or download links and share data from the server, and decides
 * whether the current member may stream, cache or download a song. Each *Sync method checks its
 * input, builds a HashMap of request parameters and passes it with an ApiEndpoints URL to a
 * DataAcquirer, then returns the object DataAcquirer gives back, or one carrying an error code.
 * The *Async methods wrap those calls in a Job submitted to DataRequestThreadPool and hand the
 * result to a listener. getMusicFileSync chains the others: it re-fetches the song, runs
 * isDownloadValidate, may check a purchase order, records the behaviour, and then asks
 * confirmDownloadMusic for the file link. The singleton keeps the Context of the first getInstance
 * call and uses it for most of these requests.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.PayOrder;
import com.ixderex.music.model.ShareMusic;
import com.ixderex.music.model.User;
import com.ixderex.statistics.OperationStatistics;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

/**
 * The access Manager of Music contents from server.
 */
@Keep
public class MusicManager {

    /** The instance of MusicManager */
    private static MusicManager instance = null;

    /**
     * Context captured when the instance is built; getMusicSync, getMusicFileSync,
     * confirmDownloadMusic and shareMusicSync use it, while getItemInfo and getItemInfoEx use the
     * context their caller passes.
     */
    private Context mContext;

    /* Types of getting bitrate */
    /** Bitrate 128 */
    public static final String BITRATE_128K = "MP3-128K-FTD";

    /** Bitrate 192 */
    public static final String BITRATE_192K = "MP3-192K-FTD";

    /** Bitrate 256 */
    public static final String BITRATE_256K = "MP3-256K-FTD";

    /** Bitrate 320 */
    public static final String BITRATE_320K = "MP3-320K-FTD";

    /** Bitrate flac 1000 */
    public static final String BITRATE_FLAC = "FLAC-1000K-FTD";

    /**
     * Get default bitrate.
     */
    public static final int TYPE_GET_BITRATE = 3;

    /* Types of getting file link. */
    /** Cache type */
    private static final String TYPE_CACHE = "Cache";

    /** Listen type */
    public static final String TYPE_LISTEN = "Streaming";

    /** Download type */
    public static final String TYPE_DOWNLOAD = "Download";

    /** Download accepted. */
    public static final int DOWNLOAD_DEFAULT = 3000;

    /** Music can not download, because member is not a vip. */
    public static final int DOWNLOAD_NOT_VIP = 3001;

    /** Music can not download, because member's vip is expired. */
    public static final int DOWNLOAD_VIP_EXPIRED = 3002;

    /** Music can not download, because the downloaded count is max. */
    public static final int DOWNLOAD_MAX_COUNT = 3003;

    /** Music can not download, because file type is unknown. */
    public static final int DOWNLOAD_UNKNOWN_TYPE = 3004;

    /** Music can not download, because the parameters of the download request are missing. */
    public static final int DOWNLOAD_REQUEST_DOWNLOAD_ERROR = 3005;

    /** Music can not download, because exclusivity is stream. */
    public static final int DOWNLOAD_STREAMING = 3006;

    /** Music can not download, because exclusivity is alaka. */
    public static final int DOWNLOAD_ALAKA = 3007;

    /**
     * Constructor
     * 
     * @param context context
     */
    private MusicManager(Context context) {
        // Only reached from getInstance, so the context kept here is whichever one the first call
        // that built the instance supplied.
        this.mContext = context;
    }

    private MusicManager() {
    }

    /**
     * Confirm to download or listen to the music.
     * 
     * @param itemid item id
     * @param dlkey Download|Streaming|Cache
     * @param bitrate such as MP3-128K-FTD|MP3-192K-FTD|MP3-256K-FTD|MP3-320K-FTD
     * @return MusicFile object
     */
    private MusicFile confirmDownloadMusic(String itemid, String dlkey, String bitrate) {
        // Starts as an empty MusicFile so the empty-input branch can return an error object
        // instead of null.
        MusicFile result = new MusicFile();
        // Any of the three inputs empty gives error 3005 (DOWNLOAD_REQUEST_DOWNLOAD_ERROR) and no
        // request; getMusicFileSync passes its bitrate straight through, so an empty bitrate there
        // ends here.
        if (TextUtil.isEmpty(itemid) || TextUtil.isEmpty(bitrate) || TextUtil.isEmpty(dlkey)) {
            result.setErrorCode(DOWNLOAD_REQUEST_DOWNLOAD_ERROR);
            return result;
        }

        // Id and bitrate are set on the seed object before the request, so they are on the object
        // handed to DataAcquirer.
        result.mId = itemid;
        result.mFileBitrate = bitrate;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("itemid", itemid);
        // The member id is read from SDKEngine at call time, so the link is requested for whoever
        // is signed in at that moment.
        parameters.put("memberid", SDKEngine.getInstance().getMemberId());
        parameters.put("dltype", dlkey);
        parameters.put("subitemtype", bitrate);
        parameters.put("ssl", "Y");
        DataAcquirer<MusicFile> dataAcquirer = new DataAcquirer<MusicFile>();
        // Link requests pass getCacheTime(false) while song details use getCacheTime(true); the
        // object acquire returns replaces result entirely.
        result =
                dataAcquirer.acquire(this.mContext, ApiEndpoints.getInstance().confirmDownloadUrl,
                        parameters, result, DataAcquirer.getCacheTime(false));
        return result;
    }

    /**
     * The fast path returns an existing instance without locking; the second null test inside the
     * lock stops a thread that waited on the lock from replacing an instance another thread just
     * created. The context argument matters only when the instance is first built and is ignored
     * on later calls.
     */
    public static MusicManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (MusicManager.class) {
            if (instance == null) {
                instance = new MusicManager(context);
            }
        }
        // Logged only on calls that missed the fast path and reached the lock.
        LogUtil.d("MusicManager", "getInstance");
        return instance;
    }

    /**
     * Replace the host of a file link with the server for korea users.
     * 
     * @param musicFilelink origin file link
     * @return new file link
     */
    private String replaceFilelink(String musicFilelink) {
        String result = musicFilelink;
        String shortString = null;
        int flag = -1;
        if (musicFilelink.startsWith("http://")) {
            flag = musicFilelink.indexOf("http://") + "http://".length();
        } else if (musicFilelink.startsWith("https://")) {
            flag = musicFilelink.indexOf("https://") + "https://".length();
        }
        if (flag > 0) {
            shortString = musicFilelink.substring(musicFilelink.indexOf("/", flag));
            // The rewritten link always uses plain http and the fixed host, whatever scheme and
            // host the input had.
            result = "http://ks.example" + shortString;
        }
        return result;
    }

    /**
     * An empty itemId gives error -800 with description no data and no request. The literal 3L is
     * passed as the cache time, not a getCacheTime value.
     */
    public MusicList getItemInfo(Context context, String itemId) {
        MusicList result = new MusicList();
        if (TextUtils.isEmpty(itemId)) {
            result.setErrorCode(-800);
            result.setErrorDescription("no data");
            return result;
        }
        // get data from cache or server
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("itemid", itemId);
        DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
        result =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().itemInfoUrl, parameters,
                        result, 3L);
        return result;
    }

    /**
     * Same checks and cache time as getItemInfo, but the request goes to itemInfoExUrl.
     */
    public MusicList getItemInfoEx(Context context, String itemId) {
        MusicList result = new MusicList();
        if (TextUtils.isEmpty(itemId)) {
            result.setErrorCode(-800);
            result.setErrorDescription("no data");
            return result;
        }
        // get data from cache or server
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("itemid", itemId);
        DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
        result =
                dataAcquirer.acquire(context, ApiEndpoints.getInstance().itemInfoExUrl, parameters,
                        result, 3L);
        return result;
    }

    /**
     * Wraps getMusicSync in a Job on DataRequestThreadPool; the Music reaches onGetMusic, or is
     * dropped when listener is null.
     */
    public void getMusicAsync(final long itemId, final String bitrate,
            final MusicListener listener) {

        Job job = new Job() {

            // Carries the result from run to onPostRun, which are separate methods of the job.
            Music music;

            @Override
            protected void run() {
                music = getMusicSync(itemId, bitrate);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetMusic(music);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Same pattern as getMusicAsync, but the job runs the whole getMusicFileSync chain
     * (validation, purchase check, behaviour and statistics) and reports through onGetMusicFile.
     */
    public void getMusicFileAsync(final Music music, final String type, final String bitrate,
            final MusicListener listener) {

        Job job = new Job() {

            MusicFile musicFile;

            @Override
            protected void run() {
                musicFile = getMusicFileSync(music, type, bitrate);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetMusicFile(musicFile);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Get information of music asynchronously.
     * 
     * @param itemId item id
     * @param listener listener for getting result
     */
    public void getMusicInfo(long itemId, MusicListener listener) {
        // Always asks for 128K, so the bit parameter sent by getMusicSync is MP3-128K-FTD.
        getMusicAsync(itemId, BITRATE_128K, listener);
    }

    /**
     * Needs a non-null music whose mId is numeric text, as Long.parseLong throws
     * NumberFormatException otherwise. Validation and purchase failures come back as error codes
     * on the returned MusicFile.
     */
    public MusicFile getMusicFileSync(Music music, String type, String bitrate) {
        // music的信息可能不全，所以调用getMusicSync重新获取下
        MusicFile musicFile = new MusicFile();
        // Attaching the caller's Music first means the early error returns still carry it; on
        // success this object is replaced by confirmDownloadMusic's result.
        musicFile.setMusic(music);
        Music musicGet = getMusicSync(Long.parseLong(music.mId), bitrate);
        LogUtil.w("Job", "getMusicFile " + musicGet.mTitle + ", exclusivity:"
                + musicGet.mExclusivity + ", urlType:" + type + ", bitrate:" + bitrate);
        int validateResult = 0;
        // The re-fetched song's mExclusivity decides the verdict, not the caller's copy; type is
        // still the caller's value here, before any Cache rewrite.
        validateResult = this.isDownloadValidate(mContext, musicGet.mExclusivity, type, bitrate);
        LogUtil.d("Job", "getMusicFileSync isDownloadValidate: " + validateResult);
        User user = SDKEngine.getInstance().getUser();
        // A paid-song verdict (3007) with a signed-in user goes to the purchase check; with no
        // user it falls to the next branch and 3007 is returned as the error code.
        if ((user != null) && (DOWNLOAD_ALAKA == validateResult)) { // 购买的歌曲
            LogUtil.d("Job",
                    "isPayMusic puid=" + user.getUid() + ", songId=" + musicGet.mId);
            // Integer.parseInt throws NumberFormatException if the id does not fit an int, even
            // though getMusicSync accepted it as a long.
            PayOrder payOrder =
                    OnlineManagerEngine.getInstance().getPayManager().isPayMusicSync(user.getUid(),
                            Integer.parseInt(musicGet.mId));
            // Only an available order whose code is 1 lets the request continue; otherwise the
            // order's own code becomes the file's error code.
            if ((!payOrder.isAvailable()) || (1 != payOrder.getCode())) {

                // 未购买
                musicFile.setErrorCode(payOrder.getCode());
                musicFile.setErrorDescription("Music order error");
                return musicFile;
            }
        } else if (DOWNLOAD_DEFAULT != validateResult) {
            // Any verdict other than 3000 is copied as the error code, e.g. 3001 for a non-VIP
            // member or 3003 when storage is full.
            musicFile.setErrorCode(validateResult);
            musicFile.setErrorDescription("Download validate error");
            return musicFile;
        }

        // exclusivity 11 is downloaded as cache
        if ((11 == musicGet.mExclusivity)
                && TYPE_DOWNLOAD.equals(type)) {
            // This rewrite happens before the behaviour call, the link request and the statistics,
            // so all three see Cache rather than Download.
            type = TYPE_CACHE;
        }

        BehaviorManager behaviorManager =
                OnlineManagerEngine.getInstance(mContext).getBehaviorManager(mContext);

        // At most one behaviour call runs, chosen by the possibly rewritten type; an unrecognised
        // type records nothing but still goes on to request a link.
        if (TYPE_DOWNLOAD.equals(type)) {
            behaviorManager.downloadMusicAsync(mContext, musicGet.mId);
        } else if (TYPE_LISTEN.equals(type)) {
            behaviorManager.listenMusicAsync(mContext, musicGet.mId);
        } else if (TYPE_CACHE.equals(type)) {
            behaviorManager.cacheMusicAsync(mContext, musicGet.mId);
        }

        musicFile = confirmDownloadMusic(String.valueOf(musicGet.mId), type, bitrate);
        // Replaces the attached Music with the freshly fetched one, also when the link request
        // returned an error.
        musicFile.setMusic(musicGet);
        // Host rewriting applies only when SDKEngine.getInstance().isKor() is true and a link came
        // back.
        if (SDKEngine.getInstance().isKor() && null != musicFile.mFileLink) {
            musicFile.mFileLink = replaceFilelink(musicFile.mFileLink);
        }
        // 打点
        if (TYPE_DOWNLOAD.equals(type) || TYPE_CACHE.equals(type)) { // 下载和缓存
            // Download and cache share one statistics event code and listening has another; any
            // other type records no event.
            new OperationStatistics(2000013, musicGet, OperationStatistics.bitrateOf(bitrate));
        } else if (TYPE_LISTEN.equals(type)) { // 在线播放
            new OperationStatistics(2000012, musicGet, OperationStatistics.bitrateOf(bitrate));
        }
        return musicFile;
    }

    /**
     * Fetches one song's details; the result is never null, and failures are reported through its
     * error code.
     */
    public Music getMusicSync(long itemId, String bitrate) {
        Music result = new Music();

        // Zero or negative ids give error -904 with no request; otherwise mId is set first so the
        // id is on the seed object.
        if (itemId <= 0) {
            result.setErrorCode(-904);
            return result;
        } else {
            result.mId = String.valueOf(itemId);
        }

        // get data from cache or server
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("itemid", String.valueOf(itemId));
        parameters.put("liteversion", "N");
        // The bit parameter is sent only for a non-empty bitrate, and the same value is stored on
        // the seed Music.
        if (!TextUtil.isEmpty(bitrate)) {
            result.bitrate = bitrate;
            parameters.put("bit", bitrate);
        }
        DataAcquirer<Music> dataAcquirer = new DataAcquirer<Music>();
        // Uses itemInfoUrl, the same endpoint as getItemInfo, but with liteversion N, the bit
        // parameter and getCacheTime(true).
        result =
                dataAcquirer.acquire(this.mContext, ApiEndpoints.getInstance().itemInfoUrl,
                        parameters, result, DataAcquirer.getCacheTime(true), 3);
        return result;
    }

    /**
     * Check whether the member can download the music.
     * 
     * @return {@link #DOWNLOAD_DEFAULT DOWNLOAD_DEFAULT} means the music can be downloaded.<br>
     *         {@link #DOWNLOAD_NOT_VIP DOWNLOAD_NOT_VIP} means the member is not a vip.<br>
     *         {@link #DOWNLOAD_MAX_COUNT DOWNLOAD_MAX_COUNT} means the downloaded count is max.<br>
     *         {@link #DOWNLOAD_UNKNOWN_TYPE DOWNLOAD_UNKNOWN_TYPE} means music type is unknown.<br>
     *         {@link #DOWNLOAD_STREAMING DOWNLOAD_STREAMING} means the music can only be streamed.<br>
     *         {@link #DOWNLOAD_ALAKA DOWNLOAD_ALAKA} means the music has to be paid.
     */
    public int isDownloadValidate(Context context, int songId, String type, String bitrate) {
        // Starts as 3000 (allowed); each branch below either returns early or overwrites it.
        // Callers in this class pass a song's mExclusivity as songId.
        int result = DOWNLOAD_DEFAULT;

        // 1111 gives 3007 whatever the type, bitrate or membership, and getMusicFileSync then
        // checks for a purchase.
        if ((1111 == songId)) {
            result = DOWNLOAD_ALAKA;
        } else {
            // The open-access shortcuts below never apply to FLAC, which always goes on to the VIP
            // check.
            if (!BITRATE_FLAC.equals(bitrate)) {
                // 10 is allowed for every type at any non-FLAC bitrate, with no member check.
                if (10 == songId) {
                    return result;
                }
                // 1000 allows listening only: Streaming gives 3000, while Download or Cache gives
                // 3006.
                if (1000 == songId) {
                    // only streaming is allowed
                    if (!TYPE_LISTEN.equals(type)) {
                        result = DOWNLOAD_STREAMING;
                    }
                    return result;
                }
                // 1 and 11 may be streamed at 128K by anyone; other bitrates or types for them
                // fall through to the VIP check.
                if (((1 == songId) && BITRATE_128K.equals(bitrate) && TYPE_LISTEN.equals(type))
                        || ((11 == songId) && BITRATE_128K.equals(bitrate) && TYPE_LISTEN
                                .equals(type))) {
                    return result;
                }
            }
            User user = SDKEngine.getInstance().getUser();
            // A null user is treated like a non-VIP user and gets 3001.
            if ((null != user) && user.isVip()) {
                // VIP access covers 100, 1 and 11 at any bitrate and every value at FLAC; any
                // other value at a non-FLAC bitrate, e.g. 5 at 320K, ends as 3004.
                if ((100 == songId) || (1 == songId) || (11 == songId)
                        || BITRATE_FLAC.equals(bitrate)) {
                    if (TYPE_LISTEN.equals(type)) {
                        return result;
                    }
                    if (TYPE_DOWNLOAD.equals(type) || TYPE_CACHE.equals(type)) {
                        // Storage is full when one more item would exceed the total: 50 used of 50
                        // gives 51 > 50 and 3003, while 49 used gives 3000.
                        if (user.getSpaceUsed(context) + 1 > user.getSpaceTotal()) {
                            result = DOWNLOAD_MAX_COUNT;
                        }
                        return result;
                    }
                }
                // Reached by a VIP when the value is not covered above, or when the type is none
                // of Streaming, Download or Cache.
                result = DOWNLOAD_UNKNOWN_TYPE;
            } else {
                result = DOWNLOAD_NOT_VIP;
            }
        }
        return result;
    }

    /**
     * Check asynchronously whether the member can download the music, see
     * {@link #isDownloadValidate(Context, int, String, String)}.
     */
    public void isDownloadValidate(final Context context, final int songId, final String type,
            final String bitrate, final ValidateListener listener) {

        // Runs the synchronous overload on DataRequestThreadPool and passes the int verdict to
        // onResult when a listener is given.
        Job job = new Job() {

            int validateResult;

            @Override
            protected void run() {
                validateResult = isDownloadValidate(context, songId, type, bitrate);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(validateResult);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Same as the int overload, but music.mExclusivity is read inside the job when it runs, so
     * music must be non-null at that point.
     */
    public void isDownloadValidate(final Context context, final Music music, final String type,
            final String bitrate, final ValidateListener listener) {

        Job job = new Job() {

            int validateResult;

            @Override
            protected void run() {
                validateResult = isDownloadValidate(context, music.mExclusivity, type, bitrate);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onResult(validateResult);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Runs shareMusicSync in a Job and passes the ShareMusic to onShareMusic when a listener is
     * given.
     */
    public void shareMusicAsync(final long itemId, final String message,
            final ShareListener listener) {
        Job job = new Job() {

            ShareMusic shareMusic;

            @Override
            protected void run() {
                shareMusic = shareMusicSync(itemId, message);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onShareMusic(shareMusic);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * The result is never null; failures are reported through its error code.
     */
    public ShareMusic shareMusicSync(long itemId, String message) {
        ShareMusic result = new ShareMusic();

        // The id is stored before validation so even the -904 result for a zero or negative id
        // carries it.
        result.mItemId = String.valueOf(itemId);
        if (itemId <= 0) {
            result.setErrorCode(-904);
            return result;
        }

        // get data from cache or server
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("memberid", SDKEngine.getInstance().getMemberId());
        parameters.put("itemid", String.valueOf(itemId));
        // message is optional; an empty one is left out of the request rather than sent empty.
        if (!TextUtil.isEmpty(message)) {
            parameters.put("message", message);
        }
        DataAcquirer<ShareMusic> dataAcquirer = new DataAcquirer<ShareMusic>();
        result =
                dataAcquirer.acquire(this.mContext, ApiEndpoints.getInstance().shareSongUrl,
                        parameters, result, DataAcquirer.getCacheTime(true));
        // The lyric URL is looked up only for an available share result, but the share statistics
        // event below is recorded for every id that passed validation, whether or not the request
        // succeeded.
        if (result.isAvailable()) {
            LyricManager lyricManager =
                    OnlineManagerEngine.getInstance(mContext).getLyricManager(mContext);
            result.mLrcUrl = lyricManager.getLyricUrlSync(itemId);
        }
        // 分享歌曲打点
        new OperationStatistics(2000014, itemId);
        return result;
    }

    /**
     * Callback for getMusicAsync and getMusicInfo (onGetMusic) and for getMusicFileAsync
     * (onGetMusicFile); each async call invokes only one of the two methods.
     */
    @Keep
    public static interface MusicListener {
        public void onGetMusic(Music music);

        public void onGetMusicFile(MusicFile musicFile);
    }

    /**
     * Receives one of the DOWNLOAD_* verdict codes from either async isDownloadValidate overload.
     */
    @Keep
    public static interface ValidateListener {
        public void onResult(int validateResult);
    }

    /**
     * Receives the share result from shareMusicAsync, including its error code on failure.
     */
    @Keep
    public static interface ShareListener {
        public void onShareMusic(ShareMusic shareMusic);
    }
}
