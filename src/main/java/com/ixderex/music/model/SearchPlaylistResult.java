/*
 * Holds one page of playlist search results. parse checks the header, reads response.numFound, and
 * builds each doc into a SearchPlaylist. It then removes every playlist whose service flags do not
 * allow this app. If nothing remains, mItems becomes null rather than an empty list.
 * calculateMemSize adds the string lengths to the estimates of the non-null items.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlaylistResult extends BaseObject {

    public String mQuery;

    public String mRsWords;

    public String mCount;

    public List<PlaylistItems> mItems;

    /**
     * The list starts empty. After parse it can be null, so callers need to check both cases.
     */
    public SearchPlaylistResult(String query) {

        mQuery = query;
        mItems = new ArrayList<PlaylistItems>();
    }

    /**
     * Null strings and null items add nothing to the estimate.
     */
    public long calculateMemSize() {

        long size = 0;
        size = size + (mQuery == null ? 0 : mQuery.length());
        size = size + (mRsWords == null ? 0 : mRsWords.length());
        size = size + (mCount == null ? 0 : mCount.length());

        if (!CollectionUtil.isEmpty(mItems)) {
            for (PlaylistItems mi : mItems) {
                size = mi == null ? size : (size + mi.calculateMemSize());
            }
        }

        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        // A true header result keeps the empty list from the constructor.
        if (parserResponseHeader(jsonObject)) {
            return;
        }
        try {
            JSONObject obj = jsonObject.getJSONObject("response");

            // numFound is read before filtering, so it can exceed the number of items kept.
            mCount = obj.optString("numFound");

            JSONArray docs = obj.getJSONArray("docs");
            mItems = new JSONHelper<PlaylistItems>().parseJSONArray(docs, new SearchPlaylist());

            if (mItems != null) {
                Iterator<PlaylistItems> i = mItems.iterator();
                while (i.hasNext()) {
                    // The cast expects each element to be a SearchPlaylist. Any other type throws
                    // ClassCastException.
                    SearchPlaylist m = (SearchPlaylist) i.next();
                    // The iterator's remove is used so the list can shrink during the loop without
                    // ConcurrentModificationException.
                    if (!m.isValidFlag()) {
                        i.remove();
                    }
                }
                // For example, 3 docs all failing isValidFlag leave mItems null while mCount is
                // still "3".
                if (mItems.isEmpty()) {
                    mItems = null;
                }
            }

        } catch (JSONException e) {
            // A missing response or docs array is logged here and leaves the items from before.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("SearchResult [mErrorCode=").append(mErrorCode).append(", mErrorDescription=")
                .append(mErrorDescription).append(", mQuery=").append(mQuery).append(", mRsWords=").append(mRsWords)
                .append(", mCount=").append(mCount).append(", \r\nmItems=").append(mItems).append("]\r\n");

        return sb.toString();
    }

}
