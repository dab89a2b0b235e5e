/*
 * Holds the result of an artist search in the same nested shape as the album search. An outer
 * envelope holds one ValueBean with optimum, replaceCookice, isMore and a results list, and each
 * ResultsBean entry has a typed SingerContentBean slot instead of album content. Data is reached
 * by walking getValue, getResults, an element and getSingerContent, and each step may return null.
 * Accessors only read and overwrite fields; no counts, URLs or identifiers are checked or derived.
 */
package com.meizu.lifekit.a8.device.aiting.bean.searchbean;

import java.util.List;

/**
 * Same envelope fields as SearchAlbumByKey, but a separate type with no shared superclass.
 */
public class SearchArtistByKey {

    private Object message;
    private int code;
    private Object redirect;
    /**
     * Null until setValue is called.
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
        this.value = value;
    }

    public Object getPointResult() {
        return pointResult;
    }

    public void setPointResult(Object pointResult) {
        this.pointResult = pointResult;
    }

    /**
     * Its fields match SearchAlbumByKey.ValueBean apart from declaration order, which has no
     * effect, but its results hold a different ResultsBean type, so the lists of the two classes
     * cannot be swapped.
     */
    public static class ValueBean {

        private Object optimum;
        private String replaceCookice;
        /**
         * False when never set; read through isIsMore.
         */
        private boolean isMore;
        /**
         * Stored and returned by reference, and may be null rather than empty.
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
         * Here singerContent is the typed slot and albumContent is Object, the reverse of
         * SearchAlbumByKey.ResultsBean.
         */
        public static class ResultsBean {

            /**
             * Reads 0 when unset; no code links its value to which content field is filled.
             */
            private int valueType;
            private Object webUrl;
            private Object songContent;
            private Object albumContent;
            private SingerContentBean singerContent;
            private Object songListContent;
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

            /**
             * Null when the hit has no singer content, so check before use.
             */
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
             * Artist record from a search hit; all fields are read and written as stored.
             */
            public static class SingerContentBean {

                private long id;
                private String name;
                /**
                 * A 32-bit int, unlike the 64-bit long id above.
                 */
                private int cpSignerId;
                /**
                 * Two small-image fields exist side by side: imageSmallUrl is a String and
                 * smallImageUrl is Object; they are set independently and neither falls back to
                 * the other.
                 */
                private String imageSmallUrl;
                private Object smallImageUrl;
                /**
                 * Object-typed and stored without interpretation.
                 */
                private Object firstAlphabet;
                private String middleImageUrl;
                private String bigImageUrl;
                /**
                 * albumCount and songCount are stored as given and read 0 when unset; nothing here
                 * checks them against any list length.
                 */
                private int albumCount;
                private int songCount;
                /**
                 * description and descUrl are Strings here, while the album beans type the
                 * same-named fields as Object.
                 */
                private String description;
                private int cpId;
                /**
                 * cpCategory and cpCategoryName are held separately; setting one does not update
                 * the other.
                 */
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

                public void setImageSmallUrl(String imageSmallUrl) {
                    this.imageSmallUrl = imageSmallUrl;
                }

                public Object getSmallImageUrl() {
                    return smallImageUrl;
                }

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

                public void setAlbumCount(int albumCount) {
                    this.albumCount = albumCount;
                }

                public int getSongCount() {
                    return songCount;
                }

                public void setSongCount(int songCount) {
                    this.songCount = songCount;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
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

                public void setDescUrl(String descUrl) {
                    this.descUrl = descUrl;
                }
            }
        }
    }
}
