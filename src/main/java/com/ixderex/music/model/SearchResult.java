/*
 * Holds a song search result for a query: the count, the valid songs, and an optional artist and
 * album. parse checks the header and reads response.numFound. It builds each doc as a SearchMusic
 * and keeps only songs that pass isValid. It then parses the artist and album sections if they
 * exist. calculateMemSize adds the string lengths to the estimates of every non-null member.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends BaseObject {

    public String mQuery;

    public String mRsWords;

    // 数目
    public String mCount;

    /**
     * 歌手
     */
    public Artist mArtist;

    /**
     * 专辑
     */
    public Album mAlbum;

    /**
     * 单曲列表
     */
    public List<Music> mItems;

    /**
     * Starts with an empty list, so addItem works before parse.
     */
    public SearchResult(String query) {

        mQuery = query;

        mItems = new ArrayList<Music>();
    }

    /**
     * parse replaces mItems with a new list, so items added before a successful parse are lost.
     */
    public void addItem(Music music) {
        mItems.add(music);
    }

    /**
     * Null members add nothing. For example, query "ab" with only mCount "7" set gives 3.
     */
    public long calculateMemSize() {

        long size = 0;
        size = size + (mQuery == null ? 0 : mQuery.length());
        size = size + (mRsWords == null ? 0 : mRsWords.length());

        size = size + (mArtist == null ? 0 : mArtist.calculateMemSize());
        size = size + (mAlbum == null ? 0 : mAlbum.calculateMemSize());

        size = size + (mCount == null ? 0 : mCount.length());

        if (!CollectionUtil.isEmpty(mItems)) {
            for (Music m : mItems) {
                size = m == null ? size : (size + m.calculateMemSize());
            }
        }

        return size;
    }

    public List<Music> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        if (parserResponseHeader(jsonObject)) {
            // 下面都是无效数据 不解析
            return;
        }

        try {
            JSONObject obj = jsonObject.getJSONObject("response");

            mCount = obj.optString("numFound");

            JSONArray docs = obj.getJSONArray("docs");
            // If the helper returns null, mItems keeps its earlier list. Otherwise a new list
            // holds only the songs that pass isValid.
            List<Music> ms = new JSONHelper<Music>().parseJSONArray(docs, new SearchMusic());
            if (ms != null) {
                mItems = new ArrayList<Music>();
                for (Music m : ms) {
                    if (m.isValid())
                        mItems.add(m);
                }
            }

            // Artist is parsed from its string form while album takes the object; a null or
            // non-object artist value is skipped.
            if (obj.optJSONObject("artist") != null) {
                mArtist = new Artist();
                mArtist.parse(obj.optJSONObject("artist").toString());
            }

            // has is true for any value. When album is not an object, optJSONObject yields null
            // and that null is passed to parse.
            if (obj.has("album")) {
                mAlbum = new Album();
                mAlbum.parse(obj.optJSONObject("album"));
            }

        } catch (JSONException e) {
            // A missing response or docs array is logged. mCount may already be set at that point,
            // while the songs, artist and album are left unset.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("SearchResult [mErrorCode=").append(mErrorCode).append(", mErrorDescription=")
                .append(mErrorDescription).append(", mQuery=").append(mQuery).append(", mRsWords=").append(mRsWords)
                .append(", mCount=").append(mCount).append(", \r\nmArtist=").append(mArtist).append(", \r\nmAlbum=")
                .append(mAlbum).append(", \r\nmItems=").append(mItems).append("]\r\n");

        return sb.toString();
    }
}
