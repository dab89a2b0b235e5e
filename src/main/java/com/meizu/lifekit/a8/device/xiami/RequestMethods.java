/*
 * Holds the Xiami open API method names as string constants. RequestXiamiData and XiamiDataManager
 * pass one of them as the first argument to XiamiSDK.xiamiSDKRequest, together with a parameter
 * map keyed by SDKUtil names.
 */
package com.meizu.lifekit.a8.device.xiami;

/**
 * 请求虾米API方法
 */
public class RequestMethods {

    public static final String METHOD_HOT_SONGS = "recommend.hot-songs";     //单曲推荐里面的热听新歌

    /**
     * Carries the same string as METHOD_RANK_NEW_ALBUM, so requests made with either constant are
     * identical.
     */
    public static final String METHOD_RECOMMEND_RANK_ALBUM = "rank.new-albums";    //推荐 Tab 里面的虾米排行

    public static final String METHOD_RANK_NEW_ALBUM = "rank.new-albums";     //单曲推荐里面-新歌精选

    public static final String METHOD_RANK_PROMOTION_ALBUMS = "rank.promotion-albums";  //单曲推荐里面的推荐新碟

    public static final String METHOD_RANK_LIST = "rank.list"; //热门排行列表

    public static final String METHOD_RANK_DETAIL = "rank.detail"; //排行列表详情

    public static final String METHOD_RADIO_CATEGORIES = "radio.categories";  //Radio 栏目下的 category 数据

    public static final String METHOD_RADIO_GUESS = "radio.guess";            //Radio 栏目下的猜你喜欢

    public static final String METHOD_RADIO_LIST = "radio.list";     //Radio 栏目下的 category 下的电台列表

    public static final String METHOD_RADIO_DETAIL = "radio.detail";     //Radio 栏目下的 category 下的电台详情，主要用于播放

    public static final String METHOD_RECOMMEND_PROMOTION_ARTISTS = "recommend.promotion-artists";  //单曲推荐中-最热艺人

    /**
     * getClickBannerData sends it for type "artist", with artist_id and full_des true.
     */
    public static final String METHOD_ARTIST_DETAIL = "artist.detail";  //艺人详情

    public static final String METHOD_ARTIST_ALBUMS = "artist.albums";

    public static final String METHOD_ARTIST_HOT_SONGS = "artist.hot-songs";

    public static final String METHOD_SEARCH_ALL = "search.all";

    public static final String METHOD_SEARCH_HOT_WORDS = "search.hot-words";

    public static final String METHOD_RECOMMEND_DAILY_SONGS = "recommend.daily-songs";

    /**
     * getClickBannerData sends it for type "collect", keyed by list_id rather than a collect id,
     * with full_des true.
     */
    public static final String METHOD_COLLECT_DETAIL = "collect.detail";

    /**
     * getClickBannerData requests it for type "album", with album_id and full_des true.
     */
    public static final String METHOD_ALBUM_DETAIL = "album.detail";

    public static final String METHOD_SEARCH_SONGS = "search.songs";

    public static final String METHOD_SEARCH_ALBUMS = "search.albums";

    public static final String METHOD_SEARCH_COLLECTS = "search.collects";

    public static final String METHOD_SEARCH_ARTISTS = "search.artists";

    public static final String METHOD_MOBILE_SDK_IMAGE = "mobile.sdk-image";

    /**
     * getClickBannerData uses it for type "song", with song_id and quality "l" as parameters.
     */
    public static final String METHOD_SONG_DETAIL = "song.detail";

    public static final String METHOD_COLLECT_RECOMMEND = "collect.recommend";

    public static final String METHOD_COLLECT_RECOMMEND_TAGS = "collect.recommend-tags";

    public static final String METHOD_RECOMMEND_ALBUM_AND_COLLECTS = "recommend.albums-and-collects";

    public static final String METHOD_RECOMMEND_BACK_SONGS = "recommend.back-songs";
}
