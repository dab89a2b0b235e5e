/*
 * Holds a list of song records, each a nested ValueBean, beside an int code and three untyped
 * fields, as mutable beans with implicit no-arg constructors and one getter and setter per field.
 * The records carry the same fields as SingerSongList.ValueBean, except that allRate is Object
 * here and two more untyped fields, orderNumber and recommend, are added. Nothing is computed or
 * validated, and no call order is required. The list is stored and handed back by reference, so
 * the object and its callers share one list.
 */
package com.meizu.lifekit.a8.device.aiting.bean.songlist;

import java.util.List;

public class SongListSongs {

    private Object message;
    /**
     * An int code defaults to 0, so it cannot show whether a code was ever set.
     */
    private int code;
    private Object redirect;
    private Object pointResult;
    /**
     * Null until setValue runs, and an empty list is a distinct state. Elements stay in whatever
     * order the filler added them, since nothing here sorts them.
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
     * Returns the live list, so a caller that sorts or filters it in place changes what every
     * later caller sees.
     */
    public List<ValueBean> getValue() {
        return value;
    }

    /**
     * Accepts null, after which getValue returns null again.
     */
    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    /**
     * Static nested, so list elements can be created without a SongListSongs instance. With no
     * equals or hashCode, records compare by identity, and two entries with equal ids count as
     * different objects.
     */
    public static class ValueBean {

        private String smallImageUrl;
        private String middleImageUrl;
        private String bigImageUrl;
        private String bigSingerImageUrl;
        private String smallSingerImageUrl;
        /**
         * id, singerId and albumId are long, but cpSingerId, cpId and cpSongId are int, so only
         * the three cp fields are limited to 2147483647.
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
         * orderInAlbum and orderNumber are both Object, so positions come back untyped and need a
         * cast before they can be compared or sorted.
         */
        private Object orderInAlbum;
        private int qualityFlag;
        private int feeMode;
        /**
         * price and feeMode are ints that default to 0, so a record whose price was never set
         * looks the same as one priced at zero.
         */
        private int price;
        private long albumSingerId;
        private String albumSingerName;
        private int cpId;
        private int cpSongId;
        /**
         * time is an int kept without any range check, so zero or negative values pass through
         * unchanged.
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
         * allRate is Object here but String in SingerSongList.ValueBean, so a reader must test its
         * class before treating it as text.
         */
        private Object allRate;
        private Object orderNumber;
        private Object lyric;
        /**
         * recommend appears only in this record type among the song classes and is untyped, so it
         * reads as null unless the filler set it.
         */
        private Object recommend;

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

        /**
         * Returns allRate as Object, so a caller that casts it to String gets a ClassCastException
         * if something else was stored.
         */
        public Object getAllRate() {
            return allRate;
        }

        public void setAllRate(Object allRate) {
            this.allRate = allRate;
        }

        public Object getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(Object orderNumber) {
            this.orderNumber = orderNumber;
        }

        public Object getLyric() {
            return lyric;
        }

        public void setLyric(Object lyric) {
            this.lyric = lyric;
        }

        public Object getRecommend() {
            return recommend;
        }

        /**
         * Stores any object, including null, with no type check.
         */
        public void setRecommend(Object recommend) {
            this.recommend = recommend;
        }
    }
}
