/*
 * Builds a list of TopListDescriptionList from a response whose "response.docs" is an array, after
 * the header check has not asked to stop. Each element goes through TopListDescriptionList.parse.
 * When an element has no "response" key, its fields and "stations" are read from the element
 * itself. calculateMemSize adds up the estimate of each entry.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简 介：排行榜列表信息
 */
public class ToplistCategoryList extends BaseObject {

    /**
     * Package-private with no setter, so it is assigned only by parse and stays null until a docs
     * array is read.
     */
    List<TopListDescriptionList> mItems;

    @Override
    public long calculateMemSize() {
        long space = 0;
        if (!CollectionUtil.isEmpty(mItems)) {
            for (final TopListDescriptionList topicDescription : mItems) {
                // Elements are not checked for null here, so the list must not contain null
                // entries.
                space += topicDescription.calculateMemSize();
            }
        }
        return space;
    }

    public List<TopListDescriptionList> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        // header
        if (parserResponseHeader(jsonObject)) {
            return;
        }

        if (jsonObject.has("response")) {
            // A non-object "response" makes this null, and that case is skipped.
            JSONObject responseObject = jsonObject.optJSONObject("response");
            if (responseObject != null && responseObject.has("docs")) {
                // A docs value that is not an array makes optJSONArray return null, and that null
                // goes on to JSONHelper.
                JSONArray jsonArray = responseObject.optJSONArray("docs");
                JSONHelper<TopListDescriptionList> JSONHelper = new JSONHelper<TopListDescriptionList>();
                this.mItems = JSONHelper.parseJSONArray(jsonArray, new TopListDescriptionList());
            }
        }
    }

    @Override
    public String toString() {
        return "ToplistCategoryList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", \r\nmItems=" + mItems + "]" +
                "\r\n";
    }
}
