/*
 * Parses one page of topics. It runs the header check when a "responseHeader" key exists, then
 * takes the category ID, name and total from the "response.docs" object. The "stations" array is
 * turned into Topic items through JSONHelper. The total is stored as a string in mCount, and
 * getCount turns it back into an int.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简 介：专题信息
 */
public class TopicList extends BaseObject{
    public String mId;

    public String mTitle;

    public String mCount;

    public List<Topic> mItems;

    /**
     * mItems must already be set, by parse or setItems, before items can be added.
     */
    public void addItem(Topic song) {
        mItems.add(song);
    }

    @Override
    public long calculateMemSize() {
        // Only mCount and the topics are counted; mId and mTitle are not part of the estimate.
        long space = 0;
        space += mCount == null ? 0 : mCount.length();
        if (!CollectionUtil.isEmpty(mItems)) {
            Iterator<Topic> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                Topic song = iterator.next();
                if (null != song) {
                    space += song.calculateMemSize();
                }
            }
        }
        return space;
    }

    public int getCount() {
        // A null or empty mCount gives 0; since mCount is public, a non-numeric value set directly
        // would make Integer.parseInt throw NumberFormatException.
        return TextUtil.isEmpty(mCount) ? 0 : Integer.parseInt(mCount);
    }

    public List<Topic> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        
        // header
        if (jsonObject.has("responseHeader")) {
            if (parserResponseHeader(jsonObject)) {
                // A true header result ends parsing with every field unchanged.
                return;
            }
        }

        if (jsonObject.has("response")) {
            JSONObject responseObject = jsonObject.optJSONObject("response");
            if (responseObject.has("docs")) {
                JSONObject docsObject =responseObject.optJSONObject("docs");
                
                if(null != docsObject){
                    this.mId = String.valueOf(docsObject.optInt("categoryID"));
                    this.mTitle = docsObject.optString("name");
                    // The total is stored as text, so a missing "total" gives "0" and getCount
                    // returns 0.
                    this.mCount = String.valueOf(docsObject.optInt("total"));
                    
                    // Without "stations", mItems keeps its earlier value.
                    if (docsObject.has("stations")) {
                        JSONArray jsonArray = docsObject.optJSONArray("stations");
                        JSONHelper<Topic> JSONHelper = new JSONHelper<Topic>();
                        this.mItems = JSONHelper.parseJSONArray(jsonArray, new Topic());
                    }
                }
            }

        }

    }

    public void setItems(List<Topic> items) {
        this.mItems = items;
    }

    @Override
    public String toString() {
        return "TopicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mId=" + mId
                + ", mTitle=" + mTitle + ", mCount=" + mCount + ", \r\nmItems=" + mItems
                + "]" + "\r\n";
    }

}
