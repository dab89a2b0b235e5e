/*
 * Response for a singer's details. getValue gives the single entry, whose id and name have
 * accessors; it also holds an image address, a description, and song and album counts.
 */
package com.meizu.lifekit.a8.device.aiting.bean.singer;

/**
 * 歌手详情的响应
 */
public class SingerInfo {

    private Object message;
    private int code;
    private Object redirect;
    private Object pointResult;
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private long id;
        private String name;
        private String middleImageUrl;
        private String description;
        private int songNum;
        private int albumNum;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
