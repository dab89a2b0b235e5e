/*
 * Holds every top list. parse reads the "bill_list" array and hands it to JSONHelper, with a blank
 * TopList as the template, and stores the result through setItems. Unlike the other list models,
 * it does no response-header check. calculateMemSize adds up the estimate of each non-null
 * TopList.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简 介：所有排行榜
 */
public class TopLists extends BaseObject{

    public List<TopList> mItems;

    @Override
    protected void parse(JSONObject jsonObject) {

        // A missing or non-array "bill_list" makes optJSONArray return null, and that null is
        // passed on to JSONHelper.
        JSONArray jsonArray = jsonObject.optJSONArray("bill_list");
        JSONHelper<TopList> JSONHelper = new JSONHelper<TopList>();
        this.setItems(JSONHelper.parseJSONArray(jsonArray, new TopList()));
    }

    public List<TopList> getItems() {
        return mItems;
    }

    public void setItems(List<TopList> items) {
        this.mItems = items;
    }
    
    public void addItem(TopList topList) {
        // When no list has been set yet, the item is dropped without any error.
        if (null != mItems) {
            mItems.add(topList);
        }
    }
    
    /**
     * 计算对象占用内存大小
     */
    @Override
    public long calculateMemSize(){
        // A null or empty list gives 0, and null entries are skipped.
        long memSize = 0;
        if (!CollectionUtil.isEmpty(mItems)) {
            Iterator<TopList> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                TopList array = iterator.next();
                if (null != array) {
                    memSize = memSize + array.calculateMemSize();
                }
            }
        }
        return memSize;
    }

    @Override
    public String toString() {
        return "TopLists [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems=" + mItems
                + "]";
    }


}
