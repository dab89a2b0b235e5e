/*
 * Holds the result of an album search as nested mutable state. An outer envelope with message,
 * code, redirect and pointResult holds one ValueBean, which holds optimum, isMore, replaceCookice
 * and a results list, and each ResultsBean entry has several content slots, of which only
 * AlbumContentBean is typed. Reading an album name means walking getValue, getResults, an element
 * and then getAlbumContent, with a null check at each step because any of them may be unset.
 * Nothing is checked or derived; accessors read and overwrite fields directly.
 */
package com.meizu.lifekit.a8.device.aiting.bean.searchbean;

import java.util.List;

/**
 * Has the same envelope fields as AlbumInfo and SearchArtistByKey but no common superclass with
 * them, so code handling all three must access each type separately.
 */
public class SearchAlbumByKey {

    private Object message;
    private int code;
    private Object redirect;
    /**
     * A single object, not a list; null until setValue is called.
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

    /**
     * Returns the stored instance by reference, so changes made through it affect this object.
     */
    public ValueBean getValue() {
        return value;
    }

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
     * Several classes nest a ValueBean, so code outside this file must name it as
     * SearchAlbumByKey.ValueBean to get this one.
     */
    public static class ValueBean {

        /**
         * Object-typed and never interpreted by this class.
         */
        private Object optimum;
        /**
         * Primitive boolean, false when never set; its getter is isIsMore rather than isMore, so
         * callers must use that exact name.
         */
        private boolean isMore;
        /**
         * Kept as an opaque String; this class neither builds nor reads it.
         */
        private String replaceCookice;
        /**
         * May be null rather than empty until set, and is stored and returned by reference, so
         * changes to the list are shared.
         */
        private List<ResultsBean> results;

        public Object getOptimum() {
            return optimum;
        }

        public void setOptimum(Object optimum) {
            this.optimum = optimum;
        }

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

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        /**
         * One search hit with several content slots; only albumContent has a concrete type, and
         * the other slots are Object and hold whatever was assigned.
         */
        public static class ResultsBean {

            private AlbumContentBean albumContent;
            private Object singerContent;
            private Object songContent;
            private Object songListContent;
            private Object webUrl;
            private Object stateAccessInfo;
            /**
             * An int that reads 0 when unset; nothing here ties its value to which content slot is
             * filled, so a non-null albumContent cannot be assumed from it.
             */
            private int valueType;

            /**
             * The accessors appear in a different order from the field declarations, which has no
             * effect on behavior.
             */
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

            /**
             * Null when the hit carries no album content, so check before dereferencing.
             */
            public AlbumContentBean getAlbumContent() {
                return albumContent;
            }

            public void setAlbumContent(AlbumContentBean albumContent) {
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
             * Album fields as found in a search hit; compared with AlbumInfo.ValueBean,
             * publishTime, publishDate, cpId and company are Object here and an int cpAlbumId is
             * added, so copying between the two needs per-field conversion.
             */
            public static class AlbumContentBean {

                private long id;
                private String name;
                private long singerId;
                private String singerName;
                private int songNum;
                /**
                 * Object-typed, so it may hold null, a number or text, depending on what was
                 * assigned.
                 */
                private Object publishTime;
                private int qualityFlag;
                private int feeMode;
                private int price;
                private Object publishDate;
                private int hotIndex;
                /**
                 * The album image URLs are Strings, while the singer image fields below are
                 * Object.
                 */
                private String smallImageUrl;
                private String middleImageUrl;
                private String bigImageUrl;
                private Object bigSingerImageUrl;
                private Object smallSingerImageUrl;
                private Object description;
                private Object descUrl;
                private int status;
                /**
                 * A 32-bit int, unlike the 64-bit long id above.
                 */
                private int cpAlbumId;
                /**
                 * Object-typed here, whereas the same-named field is an int in AlbumInfo.ValueBean
                 * and AlbumSongList.ValueBean.
                 */
                private Object cpId;
                private Object company;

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

                public Object getBigSingerImageUrl() {
                    return bigSingerImageUrl;
                }

                public void setBigSingerImageUrl(Object bigSingerImageUrl) {
                    this.bigSingerImageUrl = bigSingerImageUrl;
                }

                public Object getSmallSingerImageUrl() {
                    return smallSingerImageUrl;
                }

                public void setSmallSingerImageUrl(Object smallSingerImageUrl) {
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

                public String getSingerName() {
                    return singerName;
                }

                public void setSingerName(String singerName) {
                    this.singerName = singerName;
                }

                public int getSongNum() {
                    return songNum;
                }

                public void setSongNum(int songNum) {
                    this.songNum = songNum;
                }

                /**
                 * The returned value needs a type check before use as a number or date.
                 */
                public Object getPublishTime() {
                    return publishTime;
                }

                public void setPublishTime(Object publishTime) {
                    this.publishTime = publishTime;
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

                public Object getPublishDate() {
                    return publishDate;
                }

                public void setPublishDate(Object publishDate) {
                    this.publishDate = publishDate;
                }

                public int getHotIndex() {
                    return hotIndex;
                }

                public void setHotIndex(int hotIndex) {
                    this.hotIndex = hotIndex;
                }

                public Object getDescription() {
                    return description;
                }

                public void setDescription(Object description) {
                    this.description = description;
                }

                public Object getDescUrl() {
                    return descUrl;
                }

                public void setDescUrl(Object descUrl) {
                    this.descUrl = descUrl;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public int getCpAlbumId() {
                    return cpAlbumId;
                }

                public void setCpAlbumId(int cpAlbumId) {
                    this.cpAlbumId = cpAlbumId;
                }

                /**
                 * Returns the raw stored object; convert it before comparing with the int cpId of
                 * the other classes.
                 */
                public Object getCpId() {
                    return cpId;
                }

                public void setCpId(Object cpId) {
                    this.cpId = cpId;
                }

                public Object getCompany() {
                    return company;
                }

                public void setCompany(Object company) {
                    this.company = company;
                }
            }
        }
    }
}
