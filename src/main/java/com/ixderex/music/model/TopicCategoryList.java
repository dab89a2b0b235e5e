/*
 * Builds a list of TopicCategory from a response whose "response.docs" is an array. If the header
 * check reports a stop, no list is built. Each array element is parsed by TopicCategory.parse
 * through JSONHelper, and calculateMemSize adds up each category's estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简 介：专题分类信息
 */
public class TopicCategoryList extends BaseObject {

    /**
     * Package-private with no setter, so only parse assigns it, and it stays null when no docs
     * array was read.
     */
    List<TopicCategory> mItems;

    @Override
    public long calculateMemSize() {
        long space = 0;
        if (!CollectionUtil.isEmpty(mItems)) {
            for (final TopicCategory topicCategory : mItems) {
                // There is no null check here, so every element in the list must be non-null.
                space += topicCategory.calculateMemSize();
            }
        }
        return space;
    }

    public List<TopicCategory> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        // header
        if (parserResponseHeader(jsonObject)) {
            return;
        }

        if (jsonObject.has("response")) {
            // If "response" is not an object this is null and the case is skipped.
            JSONObject responseObject = jsonObject.optJSONObject("response");
            if(responseObject != null && responseObject.has("docs")){
                // If docs is present but is not an array, optJSONArray gives null and that is
                // passed to JSONHelper.
                JSONArray jsonArray = responseObject.optJSONArray("docs");
                JSONHelper<TopicCategory> JSONHelper = new JSONHelper<TopicCategory>();
                this.mItems = JSONHelper.parseJSONArray(jsonArray, new TopicCategory());
            }
        }
    }

    @Override
    public String toString() {
        return "TopicCategoryList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                 + ", \r\nmItems=" + mItems + "]" +
                "\r\n";
    }
}
