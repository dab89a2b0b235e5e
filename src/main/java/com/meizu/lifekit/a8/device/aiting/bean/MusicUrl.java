/*
 * Response with one play address per audio quality; callers reach the addresses through getValue
 * and then each entry's getUrl.
 */
package com.meizu.lifekit.a8.device.aiting.bean;

import java.util.List;

/**
 * 歌曲播放地址的响应: value 中每项是一种音质的地址
 */
public class MusicUrl {

    private Object message;
    private int code;
    private Object redirect;
    private Object pointResult;
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private String url;
        private int quality;

        public String getUrl() {
            return url;
        }
    }
}
