/*
 * Holds a search result as nested plain objects. The outer object has a status code, untyped slots
 * and one value object. The value object has three untyped groups and a typed list of song
 * entries, and each entry has identifiers, names, pricing and quality numbers, lyric details and
 * image links. Every accessor only stores or returns a field, with no validation, conversion or
 * copying, so the state is simply the last values written. Reaching a song means getValue, then
 * getSongs, then an element, with a null check at each hop because unset references stay null.
 */
package com.meizu.lifekit.a8.device.aiting.bean;

import java.util.List;

public class SearchSongInfoById {
    /**
     * Object-typed, as are redirect and pointResult, so any value fits and a reader must test the
     * runtime type before casting.
     */
    private Object message;
    /**
     * Starts at 0 when never set, so 0 cannot be told apart from a stored 0.
     */
    private int code;
    private Object redirect;
    /**
     * Null until setValue is called, because the getter creates nothing on read.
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

    public void setValue(ValueBean value) {
        // Stores the given reference, so later changes made to that ValueBean are visible through
        // getValue.
        this.value = value;
    }

    public Object getPointResult() {
        return pointResult;
    }

    public void setPointResult(Object pointResult) {
        this.pointResult = pointResult;
    }

    /**
     * Static, so it lives independently of any outer instance and is connected to one only by
     * setValue.
     */
    public static class ValueBean {
        /**
         * singers, albums and songlists are plain Object, so this class fixes none of their shape;
         * only songs has a declared element type.
         */
        private Object singers;
        private Object albums;
        private Object songlists;
        /**
         * Null until set, and an empty list is a separate state, so readers must handle both
         * before taking an element.
         */
        private List<SongsBean> songs;

        public Object getSingers() {
            return singers;
        }

        public void setSingers(Object singers) {
            this.singers = singers;
        }

        public Object getAlbums() {
            return albums;
        }

        public void setAlbums(Object albums) {
            this.albums = albums;
        }

        public Object getSonglists() {
            return songlists;
        }

        public void setSonglists(Object songlists) {
            this.songlists = songlists;
        }

        public List<SongsBean> getSongs() {
            return songs;
        }

        /**
         * Stores the caller's list reference itself, so later edits to that list show up through
         * getSongs, and edits through getSongs reach the caller's list.
         */
        public void setSongs(List<SongsBean> songs) {
            this.songs = songs;
        }

        /**
         * Shares every field name and type with RadioSongsList's ResultObjBean and adds three
         * Object fields. The two are still separate classes with no common parent and no
         * conversion here, so a change to one is not reflected in the other.
         */
        private static class SongsBean {

            /**
             * The song, singer, album and album singer identifiers are long, while cpSingerId,
             * cpId and cpSongId are int. A value of 3000000000 fits the long fields but exceeds
             * the int maximum of 2147483647.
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
             * Object-typed, like lyric and the three fields that follow allRate, so this class
             * types none of their contents.
             */
            private Object orderInAlbum;
            private int qualityFlag;
            /**
             * feeMode and price take any int, negatives included, and nothing checks them.
             */
            private int feeMode;
            private int price;
            private long albumSingerId;
            private String albumSingerName;
            private int cpId;
            private int cpSongId;
            /**
             * An int with no unit or range enforced here; 0 is both the default and a value that
             * can be stored.
             */
            private int time;
            private int rateType;
            /**
             * lrcUrl and lrcType are independent fields, so setting one leaves the other unchanged
             * and the class allows a type with no link, or a link with type 0.
             */
            private String lrcUrl;
            private int lrcType;
            private String singers;
            private int encodeRate;
            private int musicType;
            private int status;
            /**
             * Kept as one String, as is singers, with no splitting or parsing in this class.
             */
            private String allRate;
            /**
             * Appears in this entry but not in RadioSongsList's entries, so code copying between
             * the two kinds of entry has nothing to fill it from.
             */
            private Object auditionTotalNum;
            private Object albumWebUrl;
            private Object albumStateAccessInfo;
            private Object lyric;
            /**
             * The five image link fields are plain Strings with no format check and stay null
             * until set.
             */
            private String smallImageUrl;
            private String middleImageUrl;
            private String bigImageUrl;
            private String bigSingerImageUrl;
            private String smallSingerImageUrl;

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

            public Object getAuditionTotalNum() {
                return auditionTotalNum;
            }

            public void setAuditionTotalNum(Object auditionTotalNum) {
                this.auditionTotalNum = auditionTotalNum;
            }

            public Object getAlbumWebUrl() {
                return albumWebUrl;
            }

            public void setAlbumWebUrl(Object albumWebUrl) {
                this.albumWebUrl = albumWebUrl;
            }

            public Object getAlbumStateAccessInfo() {
                return albumStateAccessInfo;
            }

            public void setAlbumStateAccessInfo(Object albumStateAccessInfo) {
                this.albumStateAccessInfo = albumStateAccessInfo;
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
