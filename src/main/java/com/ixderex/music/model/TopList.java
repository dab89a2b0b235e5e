/*
 * Holds a chart entry read from a flat JSON object with four string fields; calculateMemSize sums
 * their character lengths.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 榜单信息
 * |榜单|
 * /|\
 * |
 * \|/
 * |bill_id        榜单ID
 * |	...
 * |name           榜单名称
 * |	...
 * |in_cata        在榜的时候显示的前缀
 * |	...
 * |is_artist      是否歌手
 */

public class TopList extends BaseObject {

    public String mBillId;
    public String mName;
    public String mInCata;
    public String mIsArtist;

    /**
     * Null fields add 0; bill id "10" and name "hot" with the rest null give 5.
     */
    public long calculateMemSize() {
        long size = 0;
        size += mBillId == null ? 0 : mBillId.length();
        size += mName == null ? 0 : mName.length();
        size += mInCata == null ? 0 : mInCata.length();
        size += mIsArtist == null ? 0 : mIsArtist.length();
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        // optString stores even is_artist as text, so a JSON boolean or number is kept in its
        // string form.
        mBillId = json.optString("bill_id");
        mName = json.optString("name");
        mInCata = json.optString("in_cata");
        mIsArtist = json.optString("is_artist");
    }

    @Override
    public String toString() {
        return "TopList [mErrorCode=" + mErrorCode
                + ", mErrorDescription=" + mErrorDescription
                + ", mBillId=" + mBillId + ", mName=" + mName
                + ", mInCata=" + mInCata + ", mIsArtist=" + mIsArtist + "]";
    }
}
