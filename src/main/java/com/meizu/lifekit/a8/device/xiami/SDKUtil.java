/*
 * Collects the app credentials and the parameter key names used to build request maps for XiamiSDK
 * calls.
 */
package com.meizu.lifekit.a8.device.xiami;

/**
 * SDK工具
 */
public class SDKUtil {

    /**
     * KEY and SECRET go to the XiamiSDK constructor in XiamiSDKUtil, so every request made through
     * the shared SDK is sent with them.
     */
    public static final String KEY = "YOUR_XIAMI_APP_KEY";

    public static final String SECRET = "YOUR_XIAMI_APP_SECRET";

    /*
     * SONG_ID 歌曲信息的id
     * ALBUM_ID 专辑的id
     * ARTIST_ID 艺人的id
     */
    public static final String SONG_ID = "song_id";

    public static final String ALBUM_ID = "album_id";

    public static final String ARTIST_ID = "artist_id";

    public static final String QUALITY = "quality";

    public static final String FULL_DES = "full_des";

    public static final String LIST_ID = "list_id";

    public static final String CATEGORY_ID = "category_id";

    public static final String ID = "id";

    public static final String TYPE = "type";

    /**
     * Camel-case keys such as this one sit beside underscore keys like CATEGORY_ID; the two
     * spellings are different strings and cannot stand in for each other as map keys.
     */
    public static final String CATEGORYID = "categoryId";

    public static final String RADIOID = "radioId";

    public static final String ARTISTID = "artistId";

    public static final String SONGID = "songId";

    public static final String ALBUMID = "albumId";

    public static final String PAGE = "page";

    public static final String COLLECT_KEY = "key";

    public static final String COLLECTID = "collectId";

    public static final String PAGE_MOUNT_LIMIT = "limit";

}
