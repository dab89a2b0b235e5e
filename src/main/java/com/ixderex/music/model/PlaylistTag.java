/*
 * Reads a list of tag names from a reply that has passed the inherited parserSNSResponseHeader. It
 * estimates size as the total number of characters in the names. parse takes the tage_list array
 * and keeps each element's name, dropping any that TextUtil reports as empty.
 */
package com.ixderex.music.model;

import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistTag extends BaseObject {
    /**
     * 标签
     */
    private List<String> mItems;

    /**
     * Returns null when the array is missing or empty; otherwise returns a list, which may itself
     * be empty. An element without a name string makes getString throw; the exception is printed,
     * that element is skipped and the loop goes on.
     */
    private List<String> parseJSONArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<String> array = new ArrayList<String>();
        int len = jsonArray.length();
        String tag = null;
        for (int i = 0; i < len; i++) {
            try {
                tag = jsonArray.optJSONObject(i).getString("name");
                if (!TextUtil.isEmpty(tag)) {
                    array.add(tag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Example: the tags "pop" and "jazz" give 3 + 4 = 7.
     */
    public long calculateMemSize() {
        long size = 0;

        if (!CollectionUtil.isEmpty(mItems)) {
            for (String item : mItems) {
                size += item == null ? 0 : item.length();
            }
        }
        return size;
    }

    public List<String> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        // When the header check returns true, mItems is left as it was.
        if (!parserSNSResponseHeader(jsonObject)) {
            final JSONArray jsonArray = jsonObject.optJSONArray("tage_list");
            setItems(parseJSONArray(jsonArray));
        }
    }

    public void setItems(List<String> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "PlaylistTag [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", \r\nmItems=" + mItems + "]\r\n";
    }

}
