/*
 * Holds one radio category and an optional list of channels. If response.docs is an object, its
 * stations array becomes Channel items and docs becomes the source for the remaining fields;
 * otherwise those fields come from the object passed in. calculateMemSize adds up the string
 * lengths, eight for the two int fields, and each channel's estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Radio extends BaseObject implements ImagePath {
    public java.lang.String mTitle;
    public java.lang.String mId;
    public java.lang.String mCode;
    public java.lang.String mType;
    public java.lang.String mDescription;
    public java.lang.String mPic;

    public java.util.List<com.ixderex.music.model.Channel> mItems;
    public int mTotal;
    public int mHavemore;

    /**
     * mItems must already be set, either by parse finding a stations array or by setItems.
     */
    public void addItem(com.ixderex.music.model.Channel item) {
        mItems.add(item);
    }

    public long calculateMemSize() {
        long size = 0;
        size += mTitle == null ? 0 : mTitle.length();
        size += mId == null ? 0 : mId.length();

        // Four each for mTotal and mHavemore.
        size += 4;
        size += 4;

        if (!CollectionUtil.isEmpty(mItems)) {
            for (Channel item : mItems) {
                if (item != null) {
                    size += item.calculateMemSize();
                }
            }
        }

        size += mCode == null ? 0 : mCode.length();
        size += mType == null ? 0 : mType.length();
        size += mDescription == null ? 0 : mDescription.length();
        size += mPic == null ? 0 : mPic.length();

        return size;
    }

    public List<Channel> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        // The header is checked only when present, so an object without responseHeader is parsed
        // as a bare category.
        if (jsonObject.has("responseHeader")) {
            if (parserResponseHeader(jsonObject)) {
                return;
            }
        }

        // the fields are read from "response"/"docs" when present, else from the object itself
        if (jsonObject.has("response")) {
            JSONObject response = jsonObject.optJSONObject("response");
            if (response != null) {
                // If docs is missing or not an object, jsonObject stays as it is and the fields
                // are read from the top level.
                Object object = response.opt("docs");
                if (object instanceof JSONObject) {
                    JSONObject docs = (JSONObject) object;
                    if (docs.has("stations")) {
                        JSONArray jsonArray = docs.optJSONArray("stations");
                        // Without a stations key, mItems keeps its previous value.
                        mItems = new JSONHelper<Channel>().parseJSONArray(jsonArray, new Channel());
                    }
                    jsonObject = docs;
                }
            }
        }

        // Example: categoryID 5 gives mId "5"; a missing key gives "0".
        mId = String.valueOf(jsonObject.optInt("categoryID"));
        mTitle = jsonObject.optString("name");
        mCode = jsonObject.optString("categoryCode");
        mType = jsonObject.optString("categoryType");
        mDescription = jsonObject.optString("description");
        // Only the 600x600 genre image key is read for this type.
        mPic = getImagePath(jsonObject, "JPG-600X600-GENRE");

        mTotal = jsonObject.optInt("total");
        mHavemore = jsonObject.optInt("havemore");
    }

    public void setItems(List<Channel> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "Radio [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mTitle="
                + mTitle + ", mId=" + mId + ", mCode=" + mCode + ", mType=" + mType + ", mDescription="
                + mDescription + ", mPic=" + mPic + ", mTotal=" + mTotal + ", mHavemore=" + mHavemore
                + ", \r\nmItems=" + mItems + "]\r\n";
    }
}
