/*
 * Holds one page of album search results for a query. parse checks the response header first. It
 * then reads response.numFound as text and turns each element of response.docs into an album,
 * using a SearchAlbum as the template. calculateMemSize adds the character lengths of the strings
 * to the estimates of the non-null albums.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAlbumResult extends BaseObject {

    public String mQuery;
    public String mRsWords;

    // 数目
    public String mCount;

    public List<Album> mAlbums;

    /**
     * Starts with an empty list, so an unparsed or header-rejected result still has a non-null
     * mAlbums.
     */
    public SearchAlbumResult(String query) {

        mQuery = query;
        mAlbums = new ArrayList<Album>();
    }

    /**
     * Counts characters rather than bytes. For example, query "abc" with null mRsWords, mCount
     * "12" and no albums gives 3 + 0 + 2 = 5.
     */
    public long calculateMemSize() {

        long size = 0;
        size = size + (mQuery == null ? 0 : mQuery.length());
        size = size + (mRsWords == null ? 0 : mRsWords.length());
        size = size + (mCount == null ? 0 : mCount.length());

        if (!CollectionUtil.isEmpty(mAlbums)) {
            for (Album a : mAlbums) {
                size = a == null ? size : (size + a.calculateMemSize());
            }
        }

        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        // When the header check returns true, mCount and mAlbums keep their earlier values.
        if (parserResponseHeader(jsonObject)) {
            // 下面都是无效数据 不解析
            return;
        }

        try {
            JSONObject obj = jsonObject.getJSONObject("response");

            mCount = obj.optString("numFound");

            // getJSONArray throws JSONException when docs is missing. The catch below then leaves
            // mCount set but mAlbums unchanged.
            JSONArray albumJSONArray = obj.getJSONArray("docs");
            // Replaces the whole list with the helper's result rather than appending to it.
            mAlbums = new JSONHelper<Album>().parseJSONArray(albumJSONArray, new SearchAlbum());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("SearchResult [mErrorCode=").append(mErrorCode).append(", mErrorDescription=")
                .append(mErrorDescription).append(", mQuery=").append(mQuery).append(", mRsWords=").append(mRsWords)
                .append(", mCount=").append(mCount).append(", \r\nmAlbums=").append(mAlbums).append("]\r\n");

        return sb.toString();
    }

}
