/*
 * Holds a nested search reply in plain mutable objects. The outer object carries a numeric code, a
 * value object and several untyped fields. The value object carries a more flag, a string and two
 * lists: results, whose song entries are typed, and optimum, whose singer entries are typed. Every
 * getter returns the stored field itself and every setter replaces it with no check or copy, so
 * lists and nested beans are shared with whoever passed or read them. Each class has only the
 * implicit no-argument constructor, so instances start empty (references null, numbers 0, flags
 * false) and are filled through setters.
 */
package com.meizu.lifekit.a8.device.aiting.bean.searchbean;

import java.util.List;

/**
 * Outer level of the reply. Only value is typed; message, redirect and pointResult are Object, so
 * whatever is stored in them comes back as Object and the caller must cast it.
 */
public class SearchSongsByKey {

    private Object message;
    /**
     * Defaults to 0 when never set, so an unset code cannot be told apart from a code of 0 by this
     * field alone.
     */
    private int code;
    private Object redirect;
    /**
     * Stays null until setValue is called; a chain such as getValue().getResults() throws
     * NullPointerException in that case.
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

    /**
     * Stores any int, negatives included, with no range check.
     */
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
     * Keeps the given reference, so later changes made to that ValueBean show through getValue.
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
     * Holds two independent lists side by side: results, whose entries carry a typed song, and
     * optimum, whose entries carry a typed singer; nothing ties their lengths or order together.
     */
    public static class ValueBean {

        /**
         * False unless set.
         */
        private boolean isMore;
        /**
         * Kept as a plain String and passed back unchanged; nothing here reads or parses it.
         */
        private String replaceCookice;
        /**
         * Null until set. An empty list and a null list both mean no entries, but only the null
         * one throws when iterated.
         */
        private List<ResultsBean> results;
        private List<OptimumBean> optimum;

        /**
         * Getter for isMore; its name is "is" followed by the field name, so callers must use
         * isIsMore exactly.
         */
        public boolean isIsMore() {
            return isMore;
        }

        public void setIsMore(boolean isMore) {
            this.isMore = isMore;
        }

        public String getReplaceCookice() {
            return replaceCookice;
        }

        public void setReplaceCookice(String replaceCookice) {
            this.replaceCookice = replaceCookice;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        /**
         * Stores the caller's list itself, not a copy, so adding to or clearing that list
         * afterwards changes this bean's results.
         */
        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        public List<OptimumBean> getOptimum() {
            return optimum;
        }

        /**
         * Same as setResults: the list reference is kept, not copied.
         */
        public void setOptimum(List<OptimumBean> optimum) {
            this.optimum = optimum;
        }

        /**
         * One entry of results. Of its content fields only songContent is typed; album, singer and
         * song list content come back as Object.
         */
        public static class ResultsBean {

            /**
             * Defaults to 0; no code here links this number to which content field is filled.
             */
            private int valueType;
            private Object albumContent;
            private Object singerContent;
            private SongContentBean songContent;
            private Object songListContent;
            private Object webUrl;
            private Object stateAccessInfo;

            public Object getWebUrl() {
                return webUrl;
            }

            public void setWebUrl(Object webUrl) {
                this.webUrl = webUrl;
            }

            public Object getStateAccessInfo() {
                return stateAccessInfo;
            }

            public void setStateAccessInfo(Object stateAccessInfo) {
                this.stateAccessInfo = stateAccessInfo;
            }

            public int getValueType() {
                return valueType;
            }

            public void setValueType(int valueType) {
                this.valueType = valueType;
            }

            public SongContentBean getSongContent() {
                return songContent;
            }

            /**
             * Stores the nested song bean by reference; null is accepted and simply clears the
             * song.
             */
            public void setSongContent(SongContentBean songContent) {
                this.songContent = songContent;
            }

            public Object getAlbumContent() {
                return albumContent;
            }

            public void setAlbumContent(Object albumContent) {
                this.albumContent = albumContent;
            }

            public Object getSingerContent() {
                return singerContent;
            }

            public void setSingerContent(Object singerContent) {
                this.singerContent = singerContent;
            }

            public Object getSongListContent() {
                return songListContent;
            }

            public void setSongListContent(Object songListContent) {
                this.songListContent = songListContent;
            }


            /**
             * Flat record of one song. id, singerId, albumId and albumSingerId are long, while
             * cpSingerId, cpId and cpSongId are int and hold at most 2,147,483,647; a value such
             * as 3,000,000,000 fits the long fields but not the int ones.
             */
            public static class SongContentBean {

                /**
                 * The five image URL strings are held as given, with no format or emptiness check.
                 */
                private String smallImageUrl;
                private String middleImageUrl;
                private String bigImageUrl;
                private String bigSingerImageUrl;
                private String smallSingerImageUrl;
                private long id;
                private String name;
                private long singerId;
                private int cpSingerId;
                private long albumId;
                private String singerName;
                private String albumName;
                private int hotIndex;
                /**
                 * Typed as Object, unlike the numeric fields around it, so any value stored here
                 * is returned as Object.
                 */
                private Object orderInAlbum;
                private int qualityFlag;
                private int feeMode;
                private int price;
                private long albumSingerId;
                private String albumSingerName;
                private int cpId;
                private int cpSongId;
                /**
                 * Plain int defaulting to 0, stored as given with no unit conversion.
                 */
                private int time;
                private int rateType;
                private String lrcUrl;
                private int lrcType;
                /**
                 * A single String kept apart from singerName and singerId; setting one never
                 * updates the others.
                 */
                private String singers;
                private int encodeRate;
                private int musicType;
                private int status;
                /**
                 * A single String stored as given; nothing here splits or parses it.
                 */
                private String allRate;
                /**
                 * This field and the three after it are Object and null until set.
                 */
                private Object auditionTotalNum;
                private Object albumWebUrl;
                private Object albumStateAccessInfo;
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

                /**
                 * Accepts any long, including 0 and negatives.
                 */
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

                /**
                 * Takes an int, so a caller holding a long must narrow it first; values above
                 * 2,147,483,647 wrap, for example (int) 2147483648L gives -2147483648.
                 */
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

                /**
                 * Stores the int as given; no check against negatives.
                 */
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

                /**
                 * Stores the int as given; no check against negatives.
                 */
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

                /**
                 * Replaces only this String; singerName and singerId keep their values.
                 */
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

                /**
                 * Accepts any object, or null.
                 */
                public void setLyric(Object lyric) {
                    this.lyric = lyric;
                }
            }
        }

        /**
         * One entry of optimum. It has the same field names as ResultsBean, but here singerContent
         * is typed and songContent is Object, so code that handles both kinds must read different
         * fields to get a typed value.
         */
        public static class OptimumBean {

            private int valueType;
            private Object songContent;
            private Object albumContent;
            /**
             * Null until set.
             */
            private SingerContentBean singerContent;
            private Object songListContent;
            private Object webUrl;
            private Object stateAccessInfo;

            public Object getWebUrl() {
                return webUrl;
            }

            public void setWebUrl(Object webUrl) {
                this.webUrl = webUrl;
            }

            public Object getStateAccessInfo() {
                return stateAccessInfo;
            }

            public void setStateAccessInfo(Object stateAccessInfo) {
                this.stateAccessInfo = stateAccessInfo;
            }

            public int getValueType() {
                return valueType;
            }

            public void setValueType(int valueType) {
                this.valueType = valueType;
            }

            public Object getSongContent() {
                return songContent;
            }

            public void setSongContent(Object songContent) {
                this.songContent = songContent;
            }

            public Object getAlbumContent() {
                return albumContent;
            }

            public void setAlbumContent(Object albumContent) {
                this.albumContent = albumContent;
            }

            public SingerContentBean getSingerContent() {
                return singerContent;
            }

            public void setSingerContent(SingerContentBean singerContent) {
                this.singerContent = singerContent;
            }

            public Object getSongListContent() {
                return songListContent;
            }

            public void setSongListContent(Object songListContent) {
                this.songListContent = songListContent;
            }

            /**
             * Flat record of one singer. id is long, while cpSignerId, cpId and cpCategory are
             * int, capped at 2,147,483,647.
             */
            public static class SingerContentBean {

                private long id;
                private String name;
                /**
                 * Read and written through getCpSignerId and setCpSignerId; code copying from
                 * SongContentBean's cpSingerId must switch to these names.
                 */
                private int cpSignerId;
                /**
                 * imageSmallUrl (a String) and smallImageUrl (an Object, on the next line) are two
                 * separate fields; setting one leaves the other as it was.
                 */
                private String imageSmallUrl;
                private Object smallImageUrl;
                private Object firstAlphabet;
                private String middleImageUrl;
                private String bigImageUrl;
                /**
                 * Both counts default to 0 and are not checked against any list held here.
                 */
                private int albumCount;
                private int songCount;
                /**
                 * Object, null until set.
                 */
                private Object description;
                private int cpId;
                private int cpCategory;
                private String cpCategoryName;
                private String descUrl;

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

                public int getCpSignerId() {
                    return cpSignerId;
                }

                public void setCpSignerId(int cpSignerId) {
                    this.cpSignerId = cpSignerId;
                }

                public String getImageSmallUrl() {
                    return imageSmallUrl;
                }

                /**
                 * Changes only imageSmallUrl; smallImageUrl is unaffected.
                 */
                public void setImageSmallUrl(String imageSmallUrl) {
                    this.imageSmallUrl = imageSmallUrl;
                }

                public Object getSmallImageUrl() {
                    return smallImageUrl;
                }

                /**
                 * Takes any Object, unlike setImageSmallUrl, which takes a String.
                 */
                public void setSmallImageUrl(Object smallImageUrl) {
                    this.smallImageUrl = smallImageUrl;
                }

                public Object getFirstAlphabet() {
                    return firstAlphabet;
                }

                public void setFirstAlphabet(Object firstAlphabet) {
                    this.firstAlphabet = firstAlphabet;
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

                public int getAlbumCount() {
                    return albumCount;
                }

                /**
                 * Stores any int, including negatives.
                 */
                public void setAlbumCount(int albumCount) {
                    this.albumCount = albumCount;
                }

                public int getSongCount() {
                    return songCount;
                }

                public void setSongCount(int songCount) {
                    this.songCount = songCount;
                }

                public Object getDescription() {
                    return description;
                }

                public void setDescription(Object description) {
                    this.description = description;
                }

                public int getCpId() {
                    return cpId;
                }

                public void setCpId(int cpId) {
                    this.cpId = cpId;
                }

                public int getCpCategory() {
                    return cpCategory;
                }

                public void setCpCategory(int cpCategory) {
                    this.cpCategory = cpCategory;
                }

                public String getCpCategoryName() {
                    return cpCategoryName;
                }

                public void setCpCategoryName(String cpCategoryName) {
                    this.cpCategoryName = cpCategoryName;
                }

                public String getDescUrl() {
                    return descUrl;
                }

                /**
                 * Stored as given, with no format check.
                 */
                public void setDescUrl(String descUrl) {
                    this.descUrl = descUrl;
                }
            }
        }
    }
}
