/*
 * Constant strings for ad targeting, link kinds and file extensions. The TYPE_ values equal the
 * type names that AdData.createMD5List looks for in an entry's comma-separated targeting list, but
 * that method compares its own literals, so changing a value here does not change the matching.
 */
package com.ixderex.aliad;

import android.support.annotation.Keep;

@Keep
public class AdType {
    // TYPE
    protected static final String TYPE_ENVIRONMENT = "environment";
    protected static final String TYPE_INTERVAL = "interval";
    protected static final String TYPE_ARTIST = "artist";
    protected static final String TYPE_ALBUM = "album";
    protected static final String TYPE_MUSIC = "music";
    // ARTIST
    protected static final String ARTIST_MALE = "male";
    protected static final String ARTIST_FEMALE = "female";
    protected static final String ARTIST_GROUP = "group";
    // SPLIT
    protected static final String SEP_TYPE = ";";
    protected static final String SEP_VALUE = ":";
    // EXTENTION
    protected static final String JPG = ".jpg";
    protected static final String PNG = ".png";
    protected static final String MP3 = ".mp3";
    public static final String FM = "FM";
    public static final String PLAYLIST = "Recommend";
    public static final String RANK = "Ranking";
    public static final String OTHER = "Other";
    public static final String RADIO = "radio";
    public static final String SONGLIST = "songlist";
    public static final String RANKING = "rankinglist";

}
