/*
 * Holds a list of song records beside an int code and three untyped fields, all as mutable beans
 * with an implicit no-arg constructor and one getter and setter per field. Nothing is computed or
 * checked. Whoever fills the object, by reflection or by hand, creates SingerSongList and sets
 * value to a list of nested ValueBean records, and readers take fields back out through the
 * getters. The list reference is stored and returned as is, with no copy. No call order is
 * enforced, so any getter may yield null or zero before its setter has run.
 */
package com.meizu.lifekit.a8.device.aiting.bean.singer;

import java.util.List;

/**
 * 歌手歌曲列表
 */

public class SingerSongList {

    /**
     * Typed Object, so it keeps whatever instance the filler supplies; callers must test with
     * instanceof before casting, and it stays null when never set.
     */
    private Object message;
    /**
     * Being a primitive, code starts at 0, so an object whose code was never set reads the same as
     * one explicitly set to 0.
     */
    private int code;
    private Object redirect;
    private Object pointResult;
    /**
     * Null until setValue runs; an empty list and a null list are different states, and callers
     * reading it should handle both.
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
     * Returns the stored list itself, so adding or removing elements through the result changes
     * this object's contents.
     */
    public List<ValueBean> getValue() {
        return value;
    }

    /**
     * Keeps the reference it is given, including null, and makes no copy, so later changes to the
     * caller's list show up here.
     */
    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    /**
     * Static nested, so instances can be created without an enclosing SingerSongList, which
     * reflection-based creation of list elements needs. It declares no equals or hashCode, so two
     * records with the same id still compare unequal and a list may hold such duplicates.
     */
    public static class ValueBean {

        private String smallImageUrl;
        private String middleImageUrl;
        private String bigImageUrl;
        private String bigSingerImageUrl;
        private String smallSingerImageUrl;
        /**
         * id, singerId, albumId and albumSingerId are long, while cpSingerId, cpId and cpSongId
         * are int, so only the latter group is limited to values up to 2147483647.
         */
        private long id;
        private String name;
        private long singerId;
        private int cpSingerId;
        private long albumId;
        private String singerName;
        private String albumName;
        private int hotIndex;
        /**
         * Untyped, unlike the numeric fields around it, so its runtime class depends on what the
         * filler stores; it is null when nothing was set.
         */
        private Object orderInAlbum;
        private int qualityFlag;
        private int feeMode;
        /**
         * Primitive int, so an unset price reads as 0 and cannot be told apart from a price that
         * is really zero.
         */
        private int price;
        private long albumSingerId;
        private String albumSingerName;
        private int cpId;
        private int cpSongId;
        /**
         * The class attaches no unit to time and checks no range, so zero or negative values are
         * stored as given.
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
         * allRate is a String here, whereas the matching field in SongListSongs.ValueBean is
         * Object, so code that handles both record types cannot share one accessor signature for
         * it.
         */
        private String allRate;
        /**
         * lyric is Object, and lrcUrl and lrcType sit beside it as separate fields; nothing here
         * keeps the three consistent with each other.
         */
        private Object lyric;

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

        /**
         * Returns a long, so a caller storing it in an int would truncate ids above 2147483647.
         */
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

        public Object getLyric() {
            return lyric;
        }

        public void setLyric(Object lyric) {
            this.lyric = lyric;
        }
    }
}
