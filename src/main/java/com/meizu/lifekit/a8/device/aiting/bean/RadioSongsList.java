/*
 * Holds a nested result as three levels of plain mutable objects. The outer object carries a
 * status code, a few untyped slots and one value object. The value object carries counters and a
 * list of entries, and each entry carries per-item text, numeric identifiers and image links.
 * Nothing here computes, validates or copies: each setter stores its argument and each getter
 * returns the stored field, so a read sees exactly the last write. Callers walk getValue, then
 * getResultObj, then the per-entry getters, and must check for null at each step because unset
 * references stay null.
 */
package com.meizu.lifekit.a8.device.aiting.bean;

import java.util.List;

public class RadioSongsList {

    /**
     * Typed as Object, so any value can be stored here and a reader must check its runtime type
     * before casting; redirect and pointResult work the same way.
     */
    private Object message;
    /**
     * Defaults to 0 until set, so a fresh instance cannot tell a stored 0 apart from no value at
     * all.
     */
    private int code;
    private Object redirect;
    /**
     * Null until setValue runs, since getValue creates nothing on read, so a caller heading for
     * resultObj must test this first.
     */
    private ValueBean value;
    private Object pointResult;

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

    public ValueBean getValue() {
        return value;
    }

    /**
     * Stores the reference itself, not a copy, so later changes made to the passed ValueBean show
     * through getValue.
     */
    public void setValue(ValueBean value) {
        this.value = value;
    }

    public Object getPointResult() {
        return pointResult;
    }

    public void setPointResult(Object pointResult) {
        this.pointResult = pointResult;
    }

    /**
     * Counters and the entry list for one result. It is static, so an instance exists without any
     * enclosing RadioSongsList and is linked to one only through setValue.
     */
    public static class ValueBean {

        private int categoryType;
        private int resType;
        /**
         * Not tied to resultObj: setting the list leaves this count unchanged and setting the
         * count leaves the list alone. A list of 3 entries alongside resultNum 10 is a state the
         * class allows.
         */
        private int resultNum;
        /**
         * Not checked against the list's size. A value of 5 with a 3-entry list is stored as
         * given, so any index taken from here needs a bounds check before it is used on resultObj.
         */
        private int showIndex;
        private Object propagandas;
        /**
         * Null when never set, and an empty list is a separate state, so readers have to handle
         * both before iterating.
         */
        private List<ResultObjBean> resultObj;

        public int getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(int categoryType) {
            this.categoryType = categoryType;
        }

        public int getResType() {
            return resType;
        }

        public void setResType(int resType) {
            this.resType = resType;
        }

        public int getResultNum() {
            return resultNum;
        }

        public void setResultNum(int resultNum) {
            this.resultNum = resultNum;
        }

        public int getShowIndex() {
            return showIndex;
        }

        public void setShowIndex(int showIndex) {
            this.showIndex = showIndex;
        }

        public Object getPropagandas() {
            return propagandas;
        }

        public void setPropagandas(Object propagandas) {
            this.propagandas = propagandas;
        }

        public List<ResultObjBean> getResultObj() {
            return resultObj;
        }

        /**
         * Keeps the caller's list object, so adding to or clearing that list after this call
         * changes what getResultObj returns, and edits through the getter reach the caller's list
         * too.
         */
        public void setResultObj(List<ResultObjBean> resultObj) {
            this.resultObj = resultObj;
        }

        /**
         * Fields of one entry. Every primitive member starts at 0 and every String and Object
         * member at null until its setter runs.
         */
        public static class ResultObjBean {

            private String smallImageUrl;
            private String middleImageUrl;
            private String bigImageUrl;
            private String bigSingerImageUrl;
            private String smallSingerImageUrl;
            /**
             * The identifiers for the item, singer, album and album singer are long, while
             * cpSingerId, cpId and cpSongId are int. An identifier of 3000000000 fits in these
             * long fields but exceeds the int maximum of 2147483647.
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
             * Untyped like lyric, so this class places no constraint on its content and readers
             * must check the runtime type.
             */
            private Object orderInAlbum;
            private int qualityFlag;
            /**
             * feeMode and price accept any int with no check of sign or range, so a negative
             * number is stored as given.
             */
            private int feeMode;
            private int price;
            private long albumSingerId;
            private String albumSingerName;
            private int cpId;
            private int cpSongId;
            /**
             * A whole number with no unit or range enforced here; 0 is both the default and a
             * value that can be stored.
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
             * allRate is kept as one String, as is singers; this class does no splitting or
             * parsing of either.
             */
            private String allRate;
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
}
