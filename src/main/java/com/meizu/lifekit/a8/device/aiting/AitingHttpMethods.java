/*
 * Wraps the Retrofit endpoint interface in a lazily created singleton. It converts Long ids and
 * int paging values to strings and adds fixed request values before delegating. Most methods pass
 * straight through. The search methods add a fresh millisecond search id and a fixed search_Types
 * value. getPlayUrl first runs generateUrl, which builds a song URL, takes a timestamp and derives
 * an MD5 sign from both. These three results are kept in instance fields that getPlayUrl reads
 * right after generateUrl writes them, so the two steps must stay in that order.
 */
package com.meizu.lifekit.a8.device.aiting;

import android.text.TextUtils;
import android.util.Log;

import com.meizu.lifekit.a8.device.aiting.bean.HotWord;
import com.meizu.lifekit.a8.device.aiting.bean.MusicUrl;
import com.meizu.lifekit.a8.device.aiting.bean.RadioSongsList;
import com.meizu.lifekit.a8.device.aiting.bean.album.AlbumInfo;
import com.meizu.lifekit.a8.device.aiting.bean.album.AlbumSongList;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchAlbumByKey;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchArtistByKey;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchSongsByKey;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchSongsListByKey;
import com.meizu.lifekit.a8.device.aiting.bean.singer.SingerAlbumList;
import com.meizu.lifekit.a8.device.aiting.bean.singer.SingerInfo;
import com.meizu.lifekit.a8.device.aiting.bean.singer.SingerSongList;
import com.meizu.lifekit.a8.device.aiting.bean.songlist.SongListInfo;
import com.meizu.lifekit.a8.device.aiting.bean.songlist.SongListSongs;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class AitingHttpMethods {
    private static final String TAG = AitingHttpMethods.class.getSimpleName();
    //超时时间-默认5秒
    private static final int DEFAULT_TIMEOUT = 5;

    /**
     * generateSign skips any key equal to SIGN_KEY. PREFIX, SPLIT_STR and SUFFIX frame the digest
     * input in generateEncodeNoXor, so changing any of them changes every sign produced.
     */
    private static final String SIGN_KEY = "sign";
    private static final String SPLIT_STR = "@";
    private static final String PREFIX = "ACME";
    private static final String SUFFIX = "MUSIC";

    /**
     * TYPE_LISTEN and QUALITY_HIGH are written into the signed song URL, and TYPE_LISTEN is also
     * sent as the radio startId.
     */
    private static final String QUALITY_NORMAL = "0";
    private static final String QUALITY_HIGH = "1";
    private static final String QUALITY_HIFI = "2";
    private static final String TYPE_LISTEN = "0";

    private static final String BASE_URL = "http://y.tunes.example/";

    /**
     * These fields are written by generateUrl and read by getPlayUrl straight afterwards, so they
     * always hold the values for the most recent getPlayUrl call.
     */
    private String encodedurl;
    private String stamp;
    private String sign;

    private Retrofit retrofit;
    private AitingApi aitingApi;

    /**
     * The constructor is private, so only the holder class creates an instance. Only the connect
     * timeout is set, to DEFAULT_TIMEOUT seconds; read and write timeouts keep OkHttp's defaults.
     */
    private AitingHttpMethods() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();

        aitingApi = retrofit.create(AitingApi.class);
    }

    // 单例模式
    public static AitingHttpMethods getMethods() {
        return SingletonHolder.aitingMethods;
    }

    /**
     * The JVM initializes this nested class on its first access from getMethods. The client and
     * Retrofit instance are therefore built once and lazily, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final AitingHttpMethods aitingMethods = new AitingHttpMethods();
    }

    /**
     * 获取专辑歌曲列表
     * @param AlbumId
     * @param start
     * @param limit
     * @return
     */
    public Observable<AlbumSongList> getSongsListFormAlbum(Long AlbumId, int start, int limit) {
        // String.valueOf on a null Long returns "null", and that text is sent as the id. The same
        // holds for every wrapper that takes a Long.
        return aitingApi.getSongsFormAlbum(String.valueOf(AlbumId),
                String.valueOf(start), String.valueOf(limit));
    }

    public Observable<AlbumInfo> getAlbumInfo(Long id) {
        return aitingApi.getAlbumInfo(String.valueOf(id));
    }

    /**
     * 获取歌曲url
     *
     * @param songId
     * @param type
     * @param quality
     * @param userId
     * @return
     */
    public Observable<MusicUrl> getPlayUrl(String songId, String type, String quality, String userId) {
        // The type and quality arguments go into the request path. The signed URL built by
        // generateUrl always uses TYPE_LISTEN and QUALITY_HIGH, whatever those arguments are.
        generateUrl(songId);
        return aitingApi.getMusicUrl(songId, type, quality, userId, encodedurl, sign, stamp);
    }


    public Observable<HotWord> getHotWord() {
        return aitingApi.getHotWord();
    }

    /**
     * 获取歌曲列表
     *
     * @param keyword    搜索关键词
     * @param session_id guid
     * @param page       页码
     * @param limit      条数
     * @return
     */
    public Observable<SearchSongsByKey> getSongsByKyword(String keyword, String session_id, int page, int limit) {
        // The search id comes from the clock, so each call normally gets a new one, though two
        // calls in the same millisecond share it. session_id is passed through unchanged.
        String search_id = String.valueOf(System.currentTimeMillis());
        // "[3]" is this wrapper's fixed search_Types value. The other three search wrappers differ
        // only in this value and in which endpoint method they call.
        return aitingApi.getSearchSongs(keyword, search_id, session_id, "[3]", String.valueOf(page), String.valueOf(limit));
    }

    /**
     * 获取歌手列表
     *
     * @param keyword    搜索关键词
     * @param session_id guid
     * @param page       页码
     * @param limit      条数
     * @return
     */
    public Observable<SearchArtistByKey> getSingersByKeyword(String keyword, String session_id, int page, int limit) {
        String search_id = String.valueOf(System.currentTimeMillis());
        return aitingApi.getSearchArtist(keyword, search_id, session_id, "[1]", String.valueOf(page), String.valueOf(limit));
    }

    /**
     * 获取专辑列表
     *
     * @param keyword    搜索关键词
     * @param session_id guid
     * @param page       页码
     * @param limit      条数
     * @return
     */
    public Observable<SearchAlbumByKey> getAlbumsByKeyword(String keyword, String session_id, int page, int limit) {
        String search_id = String.valueOf(System.currentTimeMillis());
        return aitingApi.getSearchAlbum(keyword, search_id, session_id, "[2]", String.valueOf(page), String.valueOf(limit));
    }

    /**
     * 获取歌单列表
     *
     * @param keyword    搜索关键词
     * @param session_id guid
     * @param page       页码
     * @param limit      条数
     * @return
     */
    public Observable<SearchSongsListByKey> getSongsListByKyword(String keyword, String session_id, int page, int limit) {
        String search_id = String.valueOf(System.currentTimeMillis());
        return aitingApi.getSearchSongsList(keyword, search_id, session_id, "[7]", String.valueOf(page), String.valueOf(limit));
    }

    /**
     * 获取歌手专辑列表
     *
     * @param id
     * @param start
     * @param limit
     * @return
     */
    public Observable<SingerAlbumList> getSingerAlbuns(Long id, int start, int limit) {
        return aitingApi.getSingerAlbumList(String.valueOf(id), String.valueOf(start), String.valueOf(limit));
    }

    /**
     * 获取歌手信息
     *
     * @param id
     * @return
     */
    public Observable<SingerInfo> getSingerInfo(Long id) {
        return aitingApi.getSingerInfoById(String.valueOf(id));
    }

    /**
     * 获取歌手精选歌曲
     *
     * @param id
     * @param start
     * @param limit
     * @return
     */
    public Observable<SingerSongList> getSingerSongs(Long id, int start, int limit) {
        return aitingApi.getSingerHotSongs(String.valueOf(id), String.valueOf(start), String.valueOf(limit));
    }

    /**
     * 获取歌单信息
     *
     * @param id
     * @return
     */
    public Observable<SongListInfo> getSongListInfo(Long id) {
        return aitingApi.getSongList(String.valueOf(id));
    }

    /**
     * 获取歌单歌曲
     *
     * @param id
     * @param start
     * @param limit
     * @return
     */
    public Observable<SongListSongs> getSongListSongs(Long id, int start, int limit) {
        return aitingApi.getSongListSongs(String.valueOf(id), String.valueOf(start), String.valueOf(limit));
    }

    /**
     * 获取电台歌曲
     *
     * @param categoryId
     * @param start
     * @param limit
     * @return
     */
    public Observable<RadioSongsList> getRadioSongsList(Long categoryId, int start, int limit) {
        // The constant TYPE_LISTEN is sent as the startId query value.
        return aitingApi.getRadioSongslist(String.valueOf(categoryId), String.valueOf(start), String.valueOf(limit), String.valueOf(TYPE_LISTEN));
    }

    /**
     * Builds the song URL and its signature. For songId "123", encodedurl becomes BASE_URL
     * followed by "123/0/1/0": the song id, then TYPE_LISTEN, QUALITY_HIGH and isStereoAudio.
     * stamp is the current time in milliseconds, and sign is derived from both values.
     */
    private void generateUrl(String songId) {
        String isStereoAudio = "0";
        StringBuilder builder = new StringBuilder();
        builder.append(BASE_URL).append(songId).append("/").append(TYPE_LISTEN).append("/").append(QUALITY_HIGH).append("/").append(isStereoAudio);
        encodedurl = builder.toString();
        stamp = String.valueOf(System.currentTimeMillis());
        sign = generateSign(encodedurl, stamp);
    }

    /**
     * Puts the URL and stamp into a map under "_musiccodeurl" and "stamp". It then sorts the keys
     * so the order does not depend on HashMap iteration. '_' (code 95) sorts before 's' (code
     * 115), so the URL always comes first and the stamp second.
     */
    private String generateSign(String url, String stamp) {
        String param1 = "_musiccodeurl";

        Map<String, String> param = new HashMap<>();
        param.put(param1, url);
        param.put("stamp", stamp);
        ArrayList<String> list = new ArrayList<>(param.keySet());
        Collections.sort(list);
        List<String> param_list = new ArrayList<>();

        for (String key : list) {
            if (!key.equals(SIGN_KEY)) {
                // TextUtils.join over a one-element list yields that value's text itself.
                param_list.add(TextUtils.join("", Arrays.asList(param.get(key))));
            }
        }
        // With the URL u and stamp t, the digest input is PREFIX + u + "@" + t + SUFFIX.
        String webSign = generateEncodeNoXor(param_list.toArray());
        return webSign;
    }

    /**
     * Joins the parameters' toString values with SPLIT_STR between them but not after the last
     * one. It wraps the result in PREFIX and SUFFIX and returns its MD5 hex digest. An empty array
     * digests PREFIX + SUFFIX alone, and a null element throws NullPointerException at toString.
     */
    private static String generateEncodeNoXor(Object... params) {
        StringBuilder sb = new StringBuilder(PREFIX);
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            sb.append(param.toString());
            if (i < params.length - 1) {
                sb.append(SPLIT_STR);
            }
        }
        sb.append(SUFFIX);

        Log.i(TAG, "generateEncodeNoXor");

        return DigestUtils.md5Hex(sb.toString());
    }
}
