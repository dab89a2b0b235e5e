/*
 * Holds one song-list description object beside an int code and three untyped fields, as mutable
 * beans with implicit no-arg constructors and one getter and setter per field. Unlike the song
 * classes, value here is a single nested ValueBean rather than a list, so readers reach its fields
 * through getValue() and must allow for it being null. Nothing is derived or validated, and no
 * call order is required. Unset references read as null and unset numbers as 0.
 */
package com.meizu.lifekit.a8.device.aiting.bean.songlist;

public class SongListInfo {

    private Object message;
    private int code;
    private Object redirect;
    private Object pointResult;
    /**
     * A single ValueBean, not a list, so one SongListInfo describes at most one song list.
     */
    private ValueBean value;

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
     * Returns the stored ValueBean itself, so setters called on the result change the state held
     * by this SongListInfo.
     */
    public ValueBean getValue() {
        return value;
    }

    /**
     * Stores the given reference as is, including null, which makes later getValue calls return
     * null.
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
     * Static nested, so it can be built without an enclosing SongListInfo. It shares its simple
     * name ValueBean with the nested classes of the song-list and singer classes, so imports must
     * pick the right outer type.
     */
    public static class ValueBean {

        /**
         * songListId is a long, matching the width of the song ids in the song classes, while
         * serialId below is only an int.
         */
        private long songListId;
        private String name;
        private String nickName;
        /**
         * Four cover fields exist: coverUrl and the big, mid and small variants. Nothing here
         * keeps them in step or picks one, so the reader chooses which to show.
         */
        private String coverUrl;
        /**
         * urlIndex is a plain int with no range check, so any value, including a negative one, is
         * stored as given.
         */
        private int urlIndex;
        private String bigCoverUrl;
        private String midCoverUrl;
        private String smallCoverUrl;
        /**
         * rectImageUrl is Object while the other image fields are String, so reading it as text
         * needs an instanceof check and a cast.
         */
        private Object rectImageUrl;
        /**
         * createTime and updateTime are long with no unit fixed here, while lastPublishTime is an
         * untyped Object, so the three cannot be compared directly without converting the last
         * one.
         */
        private long createTime;
        private long updateTime;
        private Object lastPublishTime;
        /**
         * songCount is stored as given and is not derived from dataList, so the two can disagree.
         */
        private int songCount;
        private Object descriptor;
        private int hot;
        private int publicStatus;
        private int publishStatus;
        private int songListType;
        private int serialId;
        private Object serialName;
        /**
         * cpId here is Object, while the song records hold cpId as int, so code moving this value
         * between the classes must convert it.
         */
        private Object cpId;
        private Object descUrl;
        private Object tmpDesc;
        /**
         * dataList is untyped, so any collection placed here comes back as Object and must be cast
         * before its elements can be read.
         */
        private Object dataList;
        /**
         * The counters commentCount, shareCount and collectCount are Object rather than int, so
         * each may hold null or any numeric class the filler chose.
         */
        private Object commentCount;
        private Object shareCount;
        private Object grade;
        private Object collectCount;
        private Object tags;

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

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public int getUrlIndex() {
            return urlIndex;
        }

        public void setUrlIndex(int urlIndex) {
            this.urlIndex = urlIndex;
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

        public Object getRectImageUrl() {
            return rectImageUrl;
        }

        public void setRectImageUrl(Object rectImageUrl) {
            this.rectImageUrl = rectImageUrl;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public Object getLastPublishTime() {
            return lastPublishTime;
        }

        public void setLastPublishTime(Object lastPublishTime) {
            this.lastPublishTime = lastPublishTime;
        }

        public int getSongCount() {
            return songCount;
        }

        public void setSongCount(int songCount) {
            this.songCount = songCount;
        }

        public Object getDescriptor() {
            return descriptor;
        }

        public void setDescriptor(Object descriptor) {
            this.descriptor = descriptor;
        }

        public int getHot() {
            return hot;
        }

        public void setHot(int hot) {
            this.hot = hot;
        }

        public int getPublicStatus() {
            return publicStatus;
        }

        public void setPublicStatus(int publicStatus) {
            this.publicStatus = publicStatus;
        }

        public int getPublishStatus() {
            return publishStatus;
        }

        public void setPublishStatus(int publishStatus) {
            this.publishStatus = publishStatus;
        }

        public int getSongListType() {
            return songListType;
        }

        public void setSongListType(int songListType) {
            this.songListType = songListType;
        }

        public int getSerialId() {
            return serialId;
        }

        public void setSerialId(int serialId) {
            this.serialId = serialId;
        }

        public Object getSerialName() {
            return serialName;
        }

        public void setSerialName(Object serialName) {
            this.serialName = serialName;
        }

        public Object getCpId() {
            return cpId;
        }

        public void setCpId(Object cpId) {
            this.cpId = cpId;
        }

        public Object getDescUrl() {
            return descUrl;
        }

        public void setDescUrl(Object descUrl) {
            this.descUrl = descUrl;
        }

        public Object getTmpDesc() {
            return tmpDesc;
        }

        public void setTmpDesc(Object tmpDesc) {
            this.tmpDesc = tmpDesc;
        }

        public Object getDataList() {
            return dataList;
        }

        public void setDataList(Object dataList) {
            this.dataList = dataList;
        }

        public Object getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(Object commentCount) {
            this.commentCount = commentCount;
        }

        public Object getShareCount() {
            return shareCount;
        }

        public void setShareCount(Object shareCount) {
            this.shareCount = shareCount;
        }

        public Object getGrade() {
            return grade;
        }

        public void setGrade(Object grade) {
            this.grade = grade;
        }

        public Object getCollectCount() {
            return collectCount;
        }

        public void setCollectCount(Object collectCount) {
            this.collectCount = collectCount;
        }

        public Object getTags() {
            return tags;
        }

        /**
         * Accepts any object or null, without checking its type.
         */
        public void setTags(Object tags) {
            this.tags = tags;
        }
    }
}
