/*
 * Holds a list of PlaylistItems read from the docs array under response, once the inherited
 * parserResponseHeader returns false. calculateMemSize adds up the estimate of each entry.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistTags extends BaseObject {
    /**
     * 标签
     */
    private List<PlaylistItems> mItems;

    public long calculateMemSize() {
        long size = 0;
        // mItems stays null when the header check stops parsing or response is absent, which is
        // why the null check is needed.
        if (mItems != null) {
            for (PlaylistItems items : mItems) {
                size += items.calculateMemSize();
            }
        }
        return size;
    }

    public List<PlaylistItems> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        if (!parserResponseHeader(jsonObject)) {
            JSONObject json = jsonObject.optJSONObject("response");
            // optJSONObject gives null when response is absent or not an object, and the list is
            // then left unchanged.
            if (json != null) {
                JSONArray jsonArray = json.optJSONArray("docs");
                mItems = new JSONHelper<PlaylistItems>().parseJSONArray(jsonArray, new PlaylistItems());
            }
        }
    }

    public void setItems(List<PlaylistItems> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "PlaylistTags{" +
                "mItems=" + mItems +
                '}';
    }
}
