/*
 * Holds a status envelope and a list of song records as plain mutable state. The outer class keeps
 * message, code, redirect and pointResult next to a List of nested ValueBean entries, and each
 * entry describes one song with its album, singer, pricing, rate and lyric attributes. Accessors
 * only read and overwrite fields, with no checks and no derived values. The list is stored and
 * returned by reference, so its element order is whatever the setter was given, and a caller that
 * changes the returned list changes what every other reader sees.
 */
package com.meizu.lifekit.a8.device.aiting.bean.album;

import java.util.List;

public class AlbumSongList {

    /**
     * Object-typed, so it may be null or any runtime type; cast only after checking.
     */
    private Object message;
    /**
     * Reads as 0 when never set, which looks the same as an explicit 0.
     */
    private int code;
    private Object redirect;
    private Object pointResult;
    /**
     * Null, not an empty list, until setValue is called, so iterating over getValue needs a null
     * check first.
     */
    private List<ValueBean> value;

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getRedirect() {
        return redirect;
    }

    public void setRedirect(Object redirect) {
        this.redirect = redirect;
    }

    public Object getPointResult() {
        return pointResult;
    }

    public void setPointResult(Object pointResult) {
        this.pointResult = pointResult;
    }

    /**
     * Returns the stored list itself; adding, removing or reordering through it changes this
     * object's state directly.
     */
    public List<ValueBean> getValue() {
        return value;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up here too.
     */
    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    /**
     * Static nested class, usable without an AlbumSongList instance; it shares the name ValueBean
     * with nested classes in the other response classes but is a separate type with song-level
     * fields.
     */
    public static class ValueBean {

        private String smallImageUrl;
        private String middleImageUrl;
        private String bigImageUrl;
        /**
         * The singer image URLs are Strings here, whereas AlbumInfo.ValueBean types the same-named
         * fields as Object, so values cannot move between the two classes field for field without
         * conversion.
         */
        private String bigSingerImageUrl;
        private String smallSingerImageUrl;
        /**
         * id is a 64-bit long, while cpSingerId and cpSongId are 32-bit ints, so moving a value
         * from one to the other needs a narrowing cast.
         */
        private long id;
        private String name;
        private long singerId;
        private int cpSingerId;
        /**
         * Links the song to an album by id value only; no AlbumInfo object is referenced.
         */
        private long albumId;
        private String singerName;
        private String albumName;
        private int hotIndex;
        /**
         * Typed Object, so the position within the album may be null or a non-integer value;
         * sorting on it needs a type check first.
         */
        private Object orderInAlbum;

        public String getSmallImageUrl() {
            return smallImageUrl;
        }

        public void setSmallImageUrl(String smallImageUrl) {
            this.smallImageUrl = smallImageUrl;
        }

        public String getMiddleImageUrl() {
            return middleImageUrl;
        }

        public void setMiddleImageUrl(String middleImageUrl) {
            this.middleImageUrl = middleImageUrl;
        }

        public String getBigImageUrl() {
            return bigImageUrl;
        }

        public void setBigImageUrl(String bigImageUrl) {
            this.bigImageUrl = bigImageUrl;
        }

        public String getBigSingerImageUrl() {
            return bigSingerImageUrl;
        }

        public void setBigSingerImageUrl(String bigSingerImageUrl) {
            this.bigSingerImageUrl = bigSingerImageUrl;
        }

        public String getSmallSingerImageUrl() {
            return smallSingerImageUrl;
        }

        public void setSmallSingerImageUrl(String smallSingerImageUrl) {
            this.smallSingerImageUrl = smallSingerImageUrl;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getSingerId() {
            return singerId;
        }

        public void setSingerId(long singerId) {
            this.singerId = singerId;
        }

        public int getCpSingerId() {
            return cpSingerId;
        }

        public void setCpSingerId(int cpSingerId) {
            this.cpSingerId = cpSingerId;
        }

        public long getAlbumId() {
            return albumId;
        }

        public void setAlbumId(long albumId) {
            this.albumId = albumId;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public int getHotIndex() {
            return hotIndex;
        }

        public void setHotIndex(int hotIndex) {
            this.hotIndex = hotIndex;
        }

        /**
         * Returns the stored value, possibly null; a caller wanting a number must test and convert
         * it.
         */
        public Object getOrderInAlbum() {
            return orderInAlbum;
        }

        public void setOrderInAlbum(Object orderInAlbum) {
            this.orderInAlbum = orderInAlbum;
        }

        public int getQualityFlag() {
            return qualityFlag;
        }

        public void setQualityFlag(int qualityFlag) {
            this.qualityFlag = qualityFlag;
        }

        public int getFeeMode() {
            return feeMode;
        }

        public void setFeeMode(int feeMode) {
            this.feeMode = feeMode;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public long getAlbumSingerId() {
            return albumSingerId;
        }

        public void setAlbumSingerId(long albumSingerId) {
            this.albumSingerId = albumSingerId;
        }

        public String getAlbumSingerName() {
            return albumSingerName;
        }

        public void setAlbumSingerName(String albumSingerName) {
            this.albumSingerName = albumSingerName;
        }

        public int getCpId() {
            return cpId;
        }

        public void setCpId(int cpId) {
            this.cpId = cpId;
        }

        public int getCpSongId() {
            return cpSongId;
        }

        public void setCpSongId(int cpSongId) {
            this.cpSongId = cpSongId;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getRateType() {
            return rateType;
        }

        public void setRateType(int rateType) {
            this.rateType = rateType;
        }

        public String getLrcUrl() {
            return lrcUrl;
        }

        public void setLrcUrl(String lrcUrl) {
            this.lrcUrl = lrcUrl;
        }

        public int getLrcType() {
            return lrcType;
        }

        public void setLrcType(int lrcType) {
            this.lrcType = lrcType;
        }

        /**
         * singers is a single String, separate from singerName and albumSingerName; this class
         * neither splits it nor keeps it in step with those fields.
         */
        public String getSingers() {
            return singers;
        }

        public void setSingers(String singers) {
            this.singers = singers;
        }

        public int getEncodeRate() {
            return encodeRate;
        }

        public void setEncodeRate(int encodeRate) {
            this.encodeRate = encodeRate;
        }

        public int getMusicType() {
            return musicType;
        }

        public void setMusicType(int musicType) {
            this.musicType = musicType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAllRate() {
            return allRate;
        }

        public void setAllRate(String allRate) {
            this.allRate = allRate;
        }

        /**
         * The Object-typed lyric sits beside lrcUrl and lrcType; the three are set independently
         * and none is derived from another.
         */
        public Object getLyric() {
            return lyric;
        }

        public void setLyric(Object lyric) {
            this.lyric = lyric;
        }

        /**
         * These fields are declared after the accessors that use them; Java resolves field names
         * across the whole class body, so their position does not change behavior and new fields
         * may go here or at the top.
         */
        private int qualityFlag;
        private int feeMode;
        private int price;
        private long albumSingerId;
        private String albumSingerName;
        private int cpId;
        private int cpSongId;
        /**
         * time, rateType, encodeRate and musicType are ints that read as 0 when never set, so 0
         * cannot be told apart from an absent value.
         */
        private int time;
        private int rateType;
        private String lrcUrl;
        private int lrcType;
        private String singers;
        private int encodeRate;
        private int musicType;
        private int status;
        /**
         * allRate is held as one String rather than a list; this class does not parse it.
         */
        private String allRate;
        private Object lyric;
    }
}
