/*
 * Holds a nested search reply for song lists in plain mutable objects. It is shaped like the song
 * search reply, except that optimum is an untyped Object and each result carries a typed song list
 * entry instead of a typed song. Getters return stored references and setters replace them with no
 * checks or copies, so lists and nested beans are shared with callers. Unset references stay null,
 * numbers 0 and the flag false.
 */
package com.meizu.lifekit.a8.device.aiting.bean.searchbean;

import java.util.List;

/**
 * Outer level of the reply. Only value is typed; message, redirect and pointResult come back as
 * Object and need a cast.
 */
public class SearchSongsListByKey {

    private Object message;
    /**
     * Defaults to 0 when never set, the same as a code of 0.
     */
    private int code;
    private Object redirect;
    /**
     * Null until setValue; reading getValue().getResults() before then throws
     * NullPointerException.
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
     * Here optimum is a bare Object, so there is no typed access to its content; results is the
     * only typed list.
     */
    public static class ValueBean {

        /**
         * False unless set.
         */
        private boolean isMore;
        private String replaceCookice;
        private Object optimum;
        /**
         * The list is null until set.
         */
        private List<ResultsBean> results;

        public Object getOptimum() {
            return optimum;
        }

        public void setOptimum(Object optimum) {
            this.optimum = optimum;
        }

        /**
         * Getter for isMore; its name is "is" followed by the field name.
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
         * Stores the caller's list itself, so later changes to that list show through getResults.
         */
        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        /**
         * One entry of results. Only songListContent is typed; the song, album and singer content
         * come back as Object.
         */
        public static class ResultsBean {

            /**
             * Defaults to 0; nothing here ties this number to which content field is filled.
             */
            private int valueType;
            private Object albumContent;
            private Object singerContent;
            private Object songContent;
            private SongListContentBean songListContent;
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

            public Object getSingerContent() {
                return singerContent;
            }

            public void setSingerContent(Object singerContent) {
                this.singerContent = singerContent;
            }

            public SongListContentBean getSongListContent() {
                return songListContent;
            }

            /**
             * Keeps the given bean by reference; null clears it.
             */
            public void setSongListContent(SongListContentBean songListContent) {
                this.songListContent = songListContent;
            }

            /**
             * One song list record. songListId is long, while songListType and hot are int,
             * default 0 and capped at 2,147,483,647.
             */
            public static class SongListContentBean {

                private long songListId;
                private String name;
                private String bigCoverUrl;
                private String midCoverUrl;
                private String smallCoverUrl;
                private String nickName;
                /**
                 * Object, null until set, so tags come back untyped.
                 */
                private Object tags;
                private int songListType;
                private int hot;

                public long getSongListId() {
                    return songListId;
                }

                public void setSongListId(long songListId) {
                    this.songListId = songListId;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getBigCoverUrl() {
                    return bigCoverUrl;
                }

                public void setBigCoverUrl(String bigCoverUrl) {
                    this.bigCoverUrl = bigCoverUrl;
                }

                public String getMidCoverUrl() {
                    return midCoverUrl;
                }

                public void setMidCoverUrl(String midCoverUrl) {
                    this.midCoverUrl = midCoverUrl;
                }

                public String getSmallCoverUrl() {
                    return smallCoverUrl;
                }

                public void setSmallCoverUrl(String smallCoverUrl) {
                    this.smallCoverUrl = smallCoverUrl;
                }

                public String getNickName() {
                    return nickName;
                }

                public void setNickName(String nickName) {
                    this.nickName = nickName;
                }

                public Object getTags() {
                    return tags;
                }

                public void setTags(Object tags) {
                    this.tags = tags;
                }

                public int getSongListType() {
                    return songListType;
                }

                public void setSongListType(int songListType) {
                    this.songListType = songListType;
                }

                public int getHot() {
                    return hot;
                }

                /**
                 * Stores any int, negatives included, with no check.
                 */
                public void setHot(int hot) {
                    this.hot = hot;
                }
            }
        }
    }
}
