/*
 * Defines int codes that name Xiami data operations, from home tabs and banners to rankings,
 * radio, artists and search; the class holds only constants.
 */
package com.meizu.lifekit.a8.device.xiami;

/**
 * 虾米操作类型
 */
public class XiamiMessageType {
    //获取Tab上的数据
    public static final int GET_HOME_TAB_DATA = 0x1122;

    /**
     * Every code in the class is distinct, so any two can be told apart in one switch. Declaration
     * order does not follow numeric order: e.g. this value lies between GET_COLLECTS_DATA_BY_TYPE
     * and GET_HOT_WORDS_DATA.
     */
    public static final int GET_CLICK_BANNER_DATA = 0x1124;

    //通过歌手、专辑、电台、精选集获取分类节目单数据
    public static final int GET_COLLECTS_DATA_BY_TYPE = 0x1123;

    //根据选择的排行列表获取音乐节目单数据
    public static final int GET_RANK_TYPE_DATA = 0x1130;
    public static final int GET_COLLECTS_DATA = 0x1131;
    //单曲推荐中的热听新歌数据
    public static final int GET_ALL_RECOMMEND_SONGS_DATA  =  0x1132;
    //单曲推荐中的新专碟的数据
    public static final int GET_ALL_NEW_ALBUMS_DATA  =  0x1133;

    public static final int GET_ONLINE_SONG_DETAIL_DATA = 0x1138;

    public static final int GET_RANK_TYPE_LIST_DATA = 0x1139;

    public static final int GET_COLLECTS_RECOMMEND_DATA = 0x1134;
    public static final int GET_COLLECTS_RECOMMEND_TAG_DATA = 0x1135;
    public static final int GET_COLLECT_DETAIL_DATA = 0x1136;
    public static final int GET_ALBUM_DETAIL_DATA = 0x1137;


    //飞蝶歌单列表
    public static final int GET_FLYME_COLLECT_DATA  =  0x1200;
    /**
     * Sits right after GET_FLYME_COLLECT_DATA at 0x1201, apart from the 0x11xx block the other
     * codes use.
     */
    public static final int CHANGE_TITLE_COLOR  =  0x1201;


    //获取电台列表数据filterType为category的列表的数据
    public static final int GET_RADIO_CATEGORY_DATA = 0x1127;
    public static final int GET_RADIO_LIST_DATA = 0x1128;
    public static final int GET_RADIO_SONGS_DATA = 0x1129;

    public static final int GET_ARTIST_HOT_SONGS_DATA = 0x1140;
    public static final int GET_ARTIST_DETAIL_DATA = 0x1141;
    public static final int GET_ARTIST_ALBUM_DATA = 0x1142;
    public static final int GET_ARTIST_ALL_DATA = 0x1143;

    /**
     * The search codes are not contiguous: the summary and hot-word codes are 0x1126 and 0x1125,
     * while the per-type searches run from 0x1144 to 0x1148.
     */
    public static final int GET_SUMMARY_SEARCH_DATA = 0x1126;
    public static final int GET_HOT_WORDS_DATA = 0x1125;
    public static final int GET_SEARCH_SONGS_DATA = 0x1144;
    public static final int GET_SEARCH_ALBUMS_DATA = 0x1145;
    public static final int GET_SEARCH_COLLECTS_DATA = 0x1146;
    public static final int GET_SEARCH_ARTISTS_DATA = 0x1147;
    public static final int GET_SEARCH_DATA = 0x1148;
}
