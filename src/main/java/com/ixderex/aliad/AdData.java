/*
 * Fetches targeted ads for an ad slot, caches their images and audio on disk with a database row
 * per entry, serves a matching cached entry first, sends tracking reports, and turns ad link URLs
 * into activity launches. getAdsAsync checks cached rows against the caller's targeting through
 * the MD5 keys that createMD5List builds, then refreshes from the network through getAdsSync,
 * which stores the first parsed entry via addCacheEntry. The singleton holds one AdFetcher, one
 * AdCacheDao and the first Context it was given. Each tracking report runs on its own thread,
 * while cache downloads run inline on whichever thread calls addCacheEntry.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Keep;

import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

@Keep
public class AdData {
    @SuppressWarnings("unused")
    private static final String TAG = AdData.class.getSimpleName();
    public static int ADID_BEFORE = 66270492;
    public static int ADID_AFTER = 69384994;
    public static int ADID_PAUSE = 69770247;
    // Goto
    public static final String EXTRA_ALBUM_ID = "album_id";
    /**
     * Each GOTO_ prefix is matched with startsWith in its goto method, and everything after it
     * becomes the id extra; all four EXTRA_ keys hold the same string, so the target activity
     * reads the id under one key whatever the link kind.
     */
    private static final String GOTO_ALBUM = "http://www.adlink.example/albumid=";
    public static final String EXTRA_FM_ID = "album_id";
    private static final String GOTO_FM = "http://www.adlink.example/fmid=";
    public static final String EXTRA_PLAYLIST_ID = "album_id";
    private static final String GOTO_PLAYLIST = "http://www.adlink.example/playlistid=";
    public static final String EXTRA_RANK_ID = "album_id";
    private static final String GOTO_RANK = "http://www.adlink.example/rankid=";
    /**
     * 100 MiB, that is 104,857,600 bytes; once the folder grows past it, checkCacheFolder passes
     * half of it, 52,428,800 bytes, as the trim target.
     */
    private static final long MAX_CACHE_SIZE = 1024 * 1024 * 100;
    /**
     * Network type names that getLocalIpAddress accepts; any other value gives the loopback
     * address.
     */
    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_MOBILE = "mobile";
    /**
     * Builds request URLs, fetches them, parses creatives and downloads asset files.
     */
    private AdFetcher mHttpHelper;
    /**
     * Database access for cached entries: query by slot and time, insert, expiry, and onUpgrade,
     * which is called per slot before new entries are stored.
     */
    private AdCacheDao mController;
    /**
     * Kept from the first getInstance call and used for cache paths, fetches and the IP lookup.
     */
    private Context mContext;
    private static AdData mInstance;

    @Keep
    public interface OnAdDataListener {
        /**
         * entry is null when the network path found nothing or failed.
         */
        void getAds(int adid, CacheEntry entry);
    }

    private AdData(Context context) {
        this.mHttpHelper = new AdFetcher();
        this.mContext = context;
        this.mController = AdCacheDao.getInstance(context);
    }

    @SuppressWarnings("WeakerAccess")
    public static AdData getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (AdData.class) {
                mInstance = new AdData(context);
            }
        }
        return mInstance;
    }

    /**
     * Trims the cache folder, then downloads the large picture, small picture and audio into their
     * local paths, sending the download report once per file that succeeded, so up to three
     * reports per entry. The row is inserted whether or not the downloads succeeded.
     */
    private void addCacheEntry(CacheEntry entry) {
        // 检测缓存目录容量
        checkCacheFolder(mContext);

        if (mHttpHelper.downloadFile(entry.getDatu(), entry.getBigPic(mContext))) {
            onDownloadAd(entry);
        }
        if (mHttpHelper.downloadFile(entry.getXiaotu(), entry.getSmallPic(mContext))) {
            onDownloadAd(entry);
        }
        if (mHttpHelper.downloadFile(entry.getYinpin(), entry.getMp3(mContext))) {
            onDownloadAd(entry);
        }
        mController.insertEntry(entry);
    }

    private void checkCacheFolder(Context context) {
        // 清理目录缓存
        File dir = new File(AdUtil.getCacheDir(context));
        long dirSize = FileUtil.getDirLength(dir);
        // Nothing is removed until the folder exceeds MAX_CACHE_SIZE; then removeOldFiles gets
        // half the limit as its target.
        if (MAX_CACHE_SIZE < dirSize) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", checkCacheFolder");
            FileUtil.removeOldFiles(dir, MAX_CACHE_SIZE / 2, null);
        }
    }

    /**
     * Rebuilds the targeting keys from the current request and reports a match when the MD5 of any
     * key appears as a substring of the hash list stored with the entry at download time. An empty
     * key list, for example when no requested value fits the entry's type list, gives false.
     */
    private boolean compareDingXiang(String dingXiang, String dingXiangMD, String env, int sex, int age, String song, String album, String[] artists) {
        StringBuilder sb;
        for (List<StringBuilder> list = createMD5List(dingXiang, env, sex, age, song, album, artists); ; ) {
            for (Iterator<StringBuilder> iterator = list.iterator(); iterator.hasNext(); ) {
                sb = iterator.next();
                if (dingXiangMD.indexOf(MD5Util.encode(sb.toString())) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Writes each key's MD5 followed by a comma, so one key gives a single hash and a trailing
     * comma; compareDingXiang later searches this string, so both must build keys through
     * createMD5List with the same arguments in the same order.
     */
    private String createDingXiangMD(String dingXiang, String env, int sex, int age, String song, String album, String[] artists) {
        StringBuilder sb = new StringBuilder();
        List<StringBuilder> list = createMD5List(dingXiang, env, sex, age, song, album, artists);
        for (Iterator<StringBuilder> iterator = list.iterator(); iterator.hasNext(); ) {
            sb.append(MD5Util.encode(iterator.next().toString())).append(",");
        }
        return sb.toString();
    }

    /**
     * dingXiang is a comma-separated list of type names, and a value is used only when its type
     * name appears there. Environment starts a key of its own; later values either start the first
     * key when the list is empty or are appended to every existing key. The fixed order env, sex,
     * age, song, album, artists decides the concatenation, so reordering these blocks changes
     * every hash and stops stored entries from matching.
     */
    private List<StringBuilder> createMD5List(String dingXiang, String env, int sex, int age, String song, String album, String[] artists) {
        List<StringBuilder> list = new ArrayList<>();
        int songType;
        int albumType;
        int artistIndex;
        int artistCount;
        int artistType;
        int typeCount;
        int envType;
        int sexType;
        int ageType;

        // typeCount bounds every scan below; an empty dingXiang splits into one empty name, so no
        // type matches and the list stays empty.
        typeCount = dingXiang.split(",").length;
        // The scan stops at the first "environment" name, so a repeated name adds no second key.
        if (!TextUtil.isEmpty(env)) {
            for (envType = 0; ; ++envType) {
                if (envType >= typeCount) {
                    break;
                }
                if (dingXiang.split(",")[envType].equals("environment")) {
                    list.add(new StringBuilder(env));
                    break;
                }
            }
        }
        if (sex > 0) {
            for (sexType = 0; ; ++sexType) {
                if (sexType >= typeCount) {
                    break;
                }
                if (dingXiang.split(",")[sexType].equals("environment")) {
                    list.add(new StringBuilder(sex));
                    break;
                }
            }
        }

        if (age > 0) {
            for (ageType = 0; ; ++ageType) {
                if (ageType >= typeCount) {
                    break;
                }
                if (dingXiang.split(",")[ageType].equals("interval")) {
                    StringBuilder key;
                    if (list.isEmpty()) {
                        list.add(new StringBuilder(age));
                        break;
                    }
                    for (Iterator<StringBuilder> iterator = list.iterator(); iterator.hasNext(); ) {
                        key = iterator.next();
                        key.append(age);
                    }
                    break;
                }
            }
        }

        // With the list empty the song becomes the first key; otherwise it is appended to every
        // key already built, so all keys gain the same suffix.
        if (!TextUtil.isEmpty(song)) {
            songType = 0;
            while (true) {
                if (songType >= typeCount) {
                    break;
                }
                if (dingXiang.split(",")[songType].equals("music")) {
                    if (list.isEmpty()) {
                        list.add(new StringBuilder(song));
                        break;
                    } else {
                        StringBuilder key;
                        for (Iterator<StringBuilder> iterator = list.iterator(); iterator.hasNext(); ) {
                            key = iterator.next();
                            key.append(song);
                        }
                        break;
                    }
                }
                songType++;
            }
        }
        if (!TextUtil.isEmpty(album)) {
            albumType = 0;
            while (true) {
                if (albumType >= typeCount) {
                    break;
                }
                if (dingXiang.split(",")[albumType].equals("album")) {
                    if (list.isEmpty()) {
                        list.add(new StringBuilder(album));
                        break;
                    } else {
                        StringBuilder key;
                        for (Iterator<StringBuilder> iterator = list.iterator(); iterator.hasNext(); ) {
                            key = iterator.next();
                            key.append(album);
                        }
                        break;
                    }
                }
                albumType++;
            }
        }
        // Each non-empty artist is appended in array order. Example: dingXiang "music,artist",
        // song "s1", artists {"a","b"}: the music step adds key "s1", then "a" and "b" are
        // appended in turn, giving the single key "s1ab".
        if (!CollectionUtil.isEmpty(artists)) {
            artistIndex = 0;
            nextArtist:
            for (artistCount = artists.length; ; ++artistIndex) {
                if (artistIndex >= artistCount) {
                    break;
                }
                String artist = artists[artistIndex];

                for (artistType = 0; artistType < typeCount; ++artistType) {
                    if (dingXiang.split(",")[artistType].equals("artist")) {
                        if (!TextUtil.isEmpty(artist)) {
                            StringBuilder key;
                            if (list.isEmpty()) {
                                list.add(new StringBuilder(artist));
                                continue nextArtist;
                            }
                            for (Iterator<StringBuilder> iterator = list.iterator(); iterator.hasNext(); ) {
                                key = iterator.next();
                                key.append(artist);
                            }
                            continue nextArtist;
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Runs at minimum priority: deletes expired rows using the current time in seconds, then for
     * each entry stores the hash list for the given targeting before addCacheEntry, because
     * insertEntry persists the entry with that value.
     */
    private void downloadOtherAdAsync(final List<CacheEntry> list, final String env, final int sex, final int age, final String song, final String album, final String[] artists) {
        MinPriorityThreadPool.submit(new Job() {
            @Override
            protected void run() {
                // 删除过期条目
                mController.deleteExpired(mContext, System.currentTimeMillis() / 1000);
                for (CacheEntry entry : list) {
                    entry.setDingXiangMD(createDingXiangMD(entry.getDingXiang(), env, sex, age, song, album, artists));
                    addCacheEntry(entry);
                }
            }
        });
    }

    private String getLocalIpAddress(Context context, String network) {
        try {
            if (TYPE_MOBILE.equals(network)) {
                for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = (NetworkInterface) en.nextElement();
                    for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } else if (TYPE_WIFI.equals(network)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return int2ip(wifiInfo.getIpAddress());
            }
        } catch (Exception ex) {
            return "127.0.0.1";
        }
        return "127.0.0.1";
    }

    /**
     * Returns true only when url starts with GOTO_ALBUM; the rest becomes the id, so GOTO_ALBUM +
     * "123" launches cls with album_id "123". The result is true even when context is null and
     * nothing is launched.
     */
    public boolean gotoAlbum(Context context, Class<?> cls, String url) {
        boolean res = false;
        if (!TextUtil.isEmpty(url) && url.startsWith(GOTO_ALBUM)) {
            String albumId = url.substring(GOTO_ALBUM.length(), url.length());
            gotoActivity(context, cls, EXTRA_ALBUM_ID, albumId);
            res = true;
        }
        return res;
    }

    /**
     * Same scheme as gotoAlbum, using the FM prefix.
     */
    public boolean gotoFm(Context context, Class<?> cls, String url) {
        boolean res = false;
        if (!TextUtil.isEmpty(url) && url.startsWith(GOTO_FM)) {
            String fmId = url.substring(GOTO_FM.length(), url.length());
            gotoActivity(context, cls, EXTRA_FM_ID, fmId);
            res = true;
        }
        return res;
    }

    /**
     * Same scheme as gotoAlbum, using the playlist prefix.
     */
    public boolean gotoPlaylist(Context context, Class<?> cls, String url) {
        boolean res = false;
        if (!TextUtil.isEmpty(url) && url.startsWith(GOTO_PLAYLIST)) {
            String playlistId = url.substring(GOTO_PLAYLIST.length(), url.length());
            gotoActivity(context, cls, EXTRA_PLAYLIST_ID, playlistId);
            res = true;
        }
        return res;
    }

    /**
     * Same scheme as gotoAlbum, using the rank prefix.
     */
    public boolean gotoRank(Context context, Class<?> cls, String url) {
        boolean res = false;
        if (!TextUtil.isEmpty(url) && url.startsWith(GOTO_RANK)) {
            String rankId = url.substring(GOTO_RANK.length(), url.length());
            gotoActivity(context, cls, EXTRA_RANK_ID, rankId);
            res = true;
        }
        return res;
    }

    private void gotoActivity(Context context, Class<?> cls, String name, String value) {
        if (context != null) {
            Intent intent = new Intent(context, cls);
            intent.putExtra(name, value);
            context.startActivity(intent);
        }
    }

    private String int2ip(int pi) {
        StringBuilder sb = new StringBuilder();
        sb.append(pi & 0xFF).append(".");
        sb.append((pi >> 8) & 0xFF).append(".");
        sb.append((pi >> 16) & 0xFF).append(".");
        sb.append((pi >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Fire-and-forget: each non-empty URL gets its own new thread and the fetch result is dropped;
     * null or empty URLs are logged and skipped.
     */
    private void submitAdUrl(final String adurl) {
        LogUtil.i(TAG, "report url:" + adurl);
        if (!TextUtil.isEmpty(adurl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHttpHelper.fetchUrl(mContext, adurl);
                }
            }).start();
        }
    }

    /**
     * Deletes the whole asset folder at once, unlike checkCacheFolder, which only trims past the
     * size limit; the cache rows are not touched here.
     */
    public void clearCacheFolder(Context context) {
        // 清理目录缓存
        LogUtil.i(TAG, Thread.currentThread().getName() + ", clearCacheFolder");
        FileUtil.delDirectory(AdUtil.getCacheDir(context));
    }

    /**
     * If a cached entry matches targeting, the listener gets that entry at once, on the caller's
     * thread. Rows hold their start and end times in seconds. A network refresh still runs, but its result is then not
     * delivered. Otherwise the listener receives the network result, possibly null, in onPostRun.
     */
    public void getAdsAsync(final int adId, final String env, final int sex, final int age, final String song, final String album, final String[] artists, final OnAdDataListener listener) {
        // flag stays true until a cached entry matches; it is copied to the final r so the job's
        // onPostRun can tell whether the listener was already served.
        boolean flag = true;
        List<CacheEntry> entryList = mController.queryEntries(adId, System.currentTimeMillis() / 1000);
        if (entryList != null) {
            CacheEntry entry;
            // Only the first matching entry is delivered; the loop stops there.
            for (Iterator<CacheEntry> iterator = entryList.iterator(); iterator.hasNext(); ) {
                entry = iterator.next();
                if (compareDingXiang(entry.getDingXiang(), entry.getDingXiangMD(), env, sex, age, song, album, artists)) {
                    flag = false;
                    if (listener != null) {
                        listener.getAds(adId, entry);
                    }
                    break;
                }
            }
        }

        final boolean r = flag;
        DataRequestThreadPool.submit(new Job() {
            CacheEntry result;

            @Override
            protected void run() {
                this.result = getAdsSync(adId, env, sex, age, song, album, artists);
            }

            @Override
            public void onPostRun() {
                if (r && listener != null) {
                    listener.getAds(adId, this.result);
                }
            }
        });
    }

    /**
     * Blocks while it builds the creative URL from the targeting, fetches and parses it, calls
     * onUpgrade for the slot, then caches and returns only the first parsed entry, because the
     * loop returns on its first pass. An empty or null parse result, or an
     * UnsupportedEncodingException, gives null.
     */
    public CacheEntry getAdsSync(int adId, String env, int sex, int age, String song, String album, String[] artists) {
        try {
            String url = mHttpHelper.buildCreativeUrl(mContext, adId, env, sex, age, song, album, artists);
            String res = mHttpHelper.fetchUrl(mContext, url);
            LogUtil.d(TAG, "getAds " + res);
            List<CacheEntry> cacheEntries = mHttpHelper.parseCreatives(adId, res);
            if (cacheEntries != null) {
                mController.onUpgrade(adId);
                for (CacheEntry entry : cacheEntries) {
                    addCacheEntry(entry);
                    return entry;
                }
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.d(TAG, "getAds " + e.getMessage());
        }
        return null;
    }

    /**
     * Sends the click URL, then each third-party click URL, each on its own thread; a null entry
     * or null list is skipped.
     */
    public void onClickAd(CacheEntry entry) {
        if (entry == null) return;

        submitAdUrl(entry.getClick());
        if (entry.getThirdClk() != null) {
            for (String url : entry.getThirdClk()) {
                submitAdUrl(url);
            }
        }
    }

    /**
     * Called from addCacheEntry once per asset that downloaded.
     */
    protected void onDownloadAd(CacheEntry entry) {
        if (entry == null) return;

        submitAdUrl(entry.getDownload());
    }

    /**
     * Sends the impression URL, then each third-party impression URL; a null entry or null list is
     * skipped.
     */
    public void onImpressionAd(CacheEntry entry) {
        if (entry == null) return;

        submitAdUrl(entry.getImpression());
        if (entry.getThirdImp() != null) {
            for (String url : entry.getThirdImp()) {
                submitAdUrl(url);
            }
        }
    }

    /**
     * Sends the play-start URL, followed by the same third-party impression URLs that
     * onImpressionAd sends.
     */
    public void onPlayStartAd(CacheEntry entry) {
        if (entry == null) return;

        submitAdUrl(entry.getPlaystart());
        if (entry.getThirdImp() != null) {
            for (String url : entry.getThirdImp()) {
                submitAdUrl(url);
            }
        }
    }

}
