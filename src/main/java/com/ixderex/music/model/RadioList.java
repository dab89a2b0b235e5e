/*
 * Holds a list of Radio categories read from the docs array under response, once the inherited
 * parserResponseHeader returns false. calculateMemSize adds up the estimate of each radio that is
 * not null. parse never sets mTotal or mHavemore, so both stay 0.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioList extends BaseObject {

    public List<Radio> mItems;
    private int mTotal;
    private int mHavemore;

    /**
     * mItems must already be set by parse or by setItems.
     */
    public void addItem(Radio item) {
        mItems.add(item);
    }

    public long calculateMemSize() {
        long size = 0;
        if (!CollectionUtil.isEmpty(mItems)) {
            for (Radio item : mItems) {
                if (item != null) {
                    size += item.calculateMemSize();
                }
            }
        }

        return size;
    }

    public int getHavemore() {
        return mHavemore;
    }

    public List<Radio> getItems() {
        return mItems;
    }

    public int getTotal() {
        return mTotal;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        if (parserResponseHeader(jsonObject)) {
            return;
        }
        JSONArray jsonArray;
        // If response is absent, or it has no docs, mItems keeps its previous value.
        if (jsonObject.has("response")) {
            jsonObject = jsonObject.optJSONObject("response");
            if (jsonObject.has("docs")) {
                jsonArray = jsonObject.optJSONArray("docs");
                mItems = new JSONHelper<Radio>().parseJSONArray(jsonArray, new Radio());
            }
        }
    }

    public void setItems(List<Radio> mItems) {
        this.mItems = mItems;
    }

    @Override
    public String toString() {
        return "RadioList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mTotal=" + mTotal + ", mHavemore=" + mHavemore + ", \r\nmItems=" + mItems + "]\r\n";
    }

}
