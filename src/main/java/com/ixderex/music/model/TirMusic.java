/*
 * A recommended track, parsed from one element of a flat array of {itemid, itemname, artistname}
 * objects. It extends Music but overrides parse and calculateMemSize, so only these three values
 * are read and estimated.
 */
package com.ixderex.music.model;

import android.support.annotation.Keep;

import org.json.JSONObject;

/**
 * 添加tir系统智能推荐
 */
@Keep
public class TirMusic extends Music {

    private int itemId; // 音乐ID
    private String itemName; // 歌曲
    private String artistName; // 艺人

    /**
     * Adds a fixed 12 in three steps of 4, plus the two name lengths; itemName "ab" and artistName
     * "cde" give 17.
     */
    @Override
    public long calculateMemSize() {
        long size = 0;
        size += 4;
        size += 4;
        size += 4;
        size += itemName == null ? 0 : itemName.length();
        size += artistName == null ? 0 : artistName.length();
        return size;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    /*
	 * 推荐Music.
	 *
	 * 返回数据:
	 *
	 *     [
 *          {"itemid":1,"itemname":"...","artistname":"..."},
 *          ...
 *     ]
	 *
	 */
    @Override
    protected void parse(JSONObject json) {
        // Music's own parse is not called, so inherited Music fields are not filled from this
        // object. Missing keys give 0 or empty strings.
        itemId = json.optInt("itemid");
        itemName = json.optString("itemname");
        artistName = json.optString("artistname");
    }

    @Override
    public String toString() {
        return "RecommendMusic [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", \r\nitemId=" + itemId + ", itemName=" + itemName + ", artistName=" + artistName + "]\r\n";
    }
}
