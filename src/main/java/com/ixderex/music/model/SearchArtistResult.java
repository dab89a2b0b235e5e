/*
 * Holds one page of artist search results for a query. parse checks the response header first. It
 * then reads response.numFound as text and builds each element of response.docs into an artist,
 * using a SearchArtist as the template. calculateMemSize adds the string lengths to the estimates
 * of the non-null artists.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchArtistResult extends BaseObject {

    public String mQuery;

    public String mRsWords;

    // 数目
    public String mCount;

    public List<Artist> mArtists;

    /**
     * Starts with an empty list, so mArtists is non-null even when parsing is skipped.
     */
    public SearchArtistResult(String query) {

        mQuery = query;
        mArtists = new ArrayList<Artist>();
    }

    /**
     * Null strings and null artists add nothing to the total. Strings count by character length.
     */
    public long calculateMemSize() {
        long size = 0;
        size = size + (mQuery == null ? 0 : mQuery.length());
        size = size + (mRsWords == null ? 0 : mRsWords.length());
        size = size + (mCount == null ? 0 : mCount.length());

        if (!CollectionUtil.isEmpty(mArtists)) {
            for (Artist a : mArtists) {
                size = a == null ? size : (size + a.calculateMemSize());
            }
        }

        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        // A true header result means the fields from the constructor stay as they are.
        if (parserResponseHeader(jsonObject)) {
            return;
        }

        try {
            JSONObject obj = jsonObject.getJSONObject("response");

            mCount = obj.optString("numFound");

            // A missing docs array throws JSONException. This happens after mCount is already set,
            // so mArtists stays at its previous list.
            JSONArray albumJSONArray = obj.getJSONArray("docs");
            // The helper's list replaces mArtists whole.
            mArtists = new JSONHelper<Artist>().parseJSONArray(albumJSONArray, new SearchArtist());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("SearchResult [mErrorCode=").append(mErrorCode).append(", mErrorDescription=")
                .append(mErrorDescription).append(", mQuery=").append(mQuery).append(", mRsWords=").append(mRsWords)
                .append(", mCount=").append(mCount).append(", \r\nmArtists=").append(mArtists).append("]\r\n");

        return sb.toString();
    }
}
