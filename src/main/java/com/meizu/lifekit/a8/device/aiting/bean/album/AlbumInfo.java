/*
 * Holds one album record and its status fields as plain mutable state. The outer class keeps
 * message, code, redirect and pointResult next to a single nested ValueBean, and the nested class
 * keeps the album's own attributes. No method computes anything: each getter returns the stored
 * field and each setter overwrites it, so values come in through setters and go out through
 * getters. Nothing enforces a call order, and a new instance reads null for object fields and 0
 * for numeric ones until they are set.
 */
package com.meizu.lifekit.a8.device.aiting.bean.album;

/**
 * The class is mutable and unsynchronized, so an instance shared across threads needs outside
 * coordination before one thread's setter calls can be relied on in another.
 */
public class AlbumInfo {

    /**
     * Typed as Object rather than String, so it can hold null, text or a nested structure; check
     * the runtime type before casting.
     */
    private Object message;
    /**
     * Primitive int, so a code that was never set reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int code;
    private Object redirect;
    /**
     * The only typed payload of the outer class; it stays null until setValue is called, so
     * callers of getValue must handle null.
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
     * Returns the stored ValueBean instance itself, so changes made through it are visible to
     * every holder of this AlbumInfo.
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
     * Static nested class, so it can be created without an enclosing AlbumInfo and holds no
     * reference back to one.
     */
    public static class ValueBean {

        /**
         * Three album image URL strings at different sizes are kept side by side; nothing here
         * checks that any of them is present or well formed.
         */
        private String smallImageUrl;
        private String middleImageUrl;
        private String bigImageUrl;
        /**
         * Unlike the three album image fields above, the singer image fields are typed Object, so
         * they may hold non-string values and need a check or conversion before use as text.
         */
        private Object bigSingerImageUrl;
        private Object smallSingerImageUrl;
        /**
         * long gives identifiers a 64-bit range, and singerId below is also long, while cpId is
         * only a 32-bit int.
         */
        private long id;
        private String name;
        private long singerId;
        private String singerName;
        /**
         * Stored as given; nothing ties this count to the length of any song list.
         */
        private int songNum;
        /**
         * publishTime is an int and publishDate a String, each set on its own; setting one does
         * not update the other.
         */
        private int publishTime;
        private int qualityFlag;
        private int feeMode;
        /**
         * An int, so it cannot hold a fractional amount; the unit is whatever the setter's caller
         * used.
         */
        private int price;
        private String publishDate;
        private int hotIndex;
        /**
         * description and descUrl are typed Object like the singer images, so they may be null or
         * non-string values.
         */
        private Object description;
        private Object descUrl;
        private int status;
        private int cpId;
        private String company;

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

        public int getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(int publishTime) {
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

        public String getPublishDate() {
            return publishDate;
        }

        public void setPublishDate(String publishDate) {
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

        public int getCpId() {
            return cpId;
        }

        public void setCpId(int cpId) {
            this.cpId = cpId;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }
    }
}
