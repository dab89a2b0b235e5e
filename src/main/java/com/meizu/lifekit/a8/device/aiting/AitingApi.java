/*
 * Declares the remote music endpoints as a Retrofit interface. Retrofit turns each annotated
 * method into a GET request: it fills each {name} path segment from the matching @Path argument
 * and appends the @Query arguments to the query string, and Gson decodes the body into the
 * declared bean. Each call returns an RxJava Observable, so no request is sent until something
 * subscribes. Every parameter is a String, so callers convert ids and paging numbers before
 * calling.
 */
package com.meizu.lifekit.a8.device.aiting;

import com.meizu.lifekit.a8.device.aiting.bean.HotWord;
import com.meizu.lifekit.a8.device.aiting.bean.MusicUrl;
import com.meizu.lifekit.a8.device.aiting.bean.RadioSongsList;
import com.meizu.lifekit.a8.device.aiting.bean.SearchSongInfoById;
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

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AitingApi {

    /**
     * Fetches playback info for one song. The four path values fill the segments in order. The
     * three query values must be produced together, because sign is a digest over the encoded URL
     * and the stamp sent beside it.
     */
    @GET("open/api/v2/song/getAudioInfo/{songId}/{type}/{quality}/{userId}")
    Observable<MusicUrl> getMusicUrl(
            @Path("songId") String song,
            @Path("type") String type,
            @Path("quality") String quality,
            @Path("userId") String userId,
            @Query("_musiccodeurl") String encodedUrl,
            @Query("sign") String sign,
            @Query("stamp") String stamp);

    @GET("open/api/v2/system/getHotsearchWord.do")
    public Observable<HotWord> getHotWord();

    /**
     * The four search methods use the same vsearch.do path and the same six query parameters. They
     * differ only in the bean the reply is decoded into, so the caller picks the method whose
     * return type matches the search_Types value it sends.
     */
    @GET("open/api/v2/search/vsearch.do")
    public Observable<SearchSongsByKey> getSearchSongs(
            @Query("q") String keyword,
            @Query("search_id") String searchId,
            @Query("session_id") String sessionId,
            @Query("search_Types") String searchType,
            @Query("page") String page, @Query("limit") String limit);

    @GET("open/api/v2/search/vsearch.do")
    public Observable<SearchAlbumByKey> getSearchAlbum(
            @Query("q") String keyword,
            @Query("search_id") String searchId,
            @Query("session_id") String sessionId,
            @Query("search_Types") String searchType,
            @Query("page") String page, @Query("limit") String limit);

    @GET("open/api/v2/search/vsearch.do")
    public Observable<SearchArtistByKey> getSearchArtist(
            @Query("q") String keyword,
            @Query("search_id") String searchId,
            @Query("session_id") String sessionId,
            @Query("search_Types") String searchType,
            @Query("page") String page, @Query("limit") String limit);

    @GET("open/api/v2/search/vsearch.do")
    public Observable<SearchSongsListByKey> getSearchSongsList(
            @Query("q") String keyword,
            @Query("search_id") String searchId,
            @Query("session_id") String sessionId,
            @Query("search_Types") String searchType,
            @Query("page") String page, @Query("limit") String limit);

    /**
     * Album paging puts start and limit into the path, not the query. For example, album "5" with
     * start "0" and limit "20" becomes open/api/v2/album/songlist/5/0/20.
     */
    @GET("open/api/v2/album/songlist/{AlbumID}/{start}/{limit}")
    public Observable<AlbumSongList> getSongsFormAlbum(
            @Path("AlbumID") String albumID,
            @Path("start") String start, @Path("limit") String limit);

    @GET("open/api/v2/album/detail/{albumId}")
    public Observable<AlbumInfo> getAlbumInfo(
            @Path("albumId") String albumId);

    /**
     * Unlike the other calls, this one uses the open/api path without v2 and sends the entity ids
     * and source as query values.
     */
    @GET("open/api/search/searchById.do")
    Observable<SearchSongInfoById> getSearchInfoById(
            @Query("entitys") String entitys,
            @Query("source") String source
    );

    @GET("open/api/v2/songList/detail/{id}")
    Observable<SongListInfo> getSongList(
            @Path("id") String id
    );

    /**
     * Song-list paging uses the same path layout as album paging: the id, then start, then limit
     * as segments.
     */
    @GET("open/api/v2/songList/songs/{id}/{start}/{limit}")
    Observable<SongListSongs> getSongListSongs(
            @Path("id") String id,
            @Path("start") String start, @Path("limit") String limit
    );

    /**
     * Singer album paging sends id, start and limit as query parameters, unlike the path-based
     * paging of albums and song lists.
     */
    @GET("open/api/v2/singer/albums.do")
    Observable<SingerAlbumList> getSingerAlbumList(
            @Query("id") String id,
            @Query("start") String start, @Query("limit") String limit
    );

    /**
     * The singer detail call keys on the query name "singerId", while the other two singer calls
     * use "id".
     */
    @GET("open/api/v2/singer/detailSinger.do")
    Observable<SingerInfo> getSingerInfoById(
            @Query("singerId") String id
    );

    @GET("open/api/v2/singer/hotsongs.do")
    Observable<SingerSongList> getSingerHotSongs(
            @Query("id") String id,
            @Query("start") String start, @Query("limit") String limit
    );

    /**
     * Radio category paging takes an extra startId query value beside start and limit.
     */
    @GET("open/api/v2/category/getCategoryRes.do")
    Observable<RadioSongsList> getRadioSongslist(
            @Query("categoryId") String categoryId,
            @Query("start") String start, @Query("limit") String limit,
            @Query("startId") String startId
    );


}
