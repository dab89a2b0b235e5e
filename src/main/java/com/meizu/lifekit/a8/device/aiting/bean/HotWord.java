/*
 * Response for hot search words; the words arrive in value and the other fields form the shared
 * envelope.
 */
package com.meizu.lifekit.a8.device.aiting.bean;

import java.util.List;

/**
 * 热门搜索词的响应: value 为按热度排好序的搜索词
 */
public class HotWord {

    private Object message;
    private int code;
    private Object redirect;
    private Object pointResult;
    private List<String> value;
}
