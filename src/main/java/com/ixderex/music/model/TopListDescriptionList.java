/*
 * Turns one ranking-list response into a title, code, type, description and picture path, plus a
 * list of TopListDescription entries, and estimates how much memory the result takes. parse first
 * lets parserResponseHeader decide whether to stop. Otherwise, when response.docs is an object,
 * parse switches to that object and reads its "stations" array through JSONHelper. It then reads
 * the plain fields from whichever object it ended on. calculateMemSize adds the length of each
 * string field to each item's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简 介：排行榜信息
 */
public class TopListDescriptionList extends BaseObject implements ImagePath{
    public String mId;

    public String mTitle;

    public String mCode;

    public String mType;

    public String mDescription;

    public String mPic;

    public List<TopListDescription> mItems;

    /**
     * mItems must already hold a list, assigned by parse or setItems, before this is called; the
     * method does not create one.
     */
    public void addItem(TopListDescription song) {
        mItems.add(song);
    }

    @Override
    public long calculateMemSize() {
        // The estimate counts characters, not bytes: each null string adds 0 and each null item is
        // skipped, so mId "12" and mTitle "Pop", with all else null, give 5.
        long space = 0;
        space += mId == null ? 0 : mId.length();
        space += mTitle == null ? 0 : mTitle.length();
        space += mCode == null ? 0 : mCode.length();
        space += mType == null ? 0 : mType.length();
        space += mDescription == null ? 0 : mDescription.length();
        space += mPic == null ? 0 : mPic.length();
        if (!CollectionUtil.isEmpty(mItems)) {
            Iterator<TopListDescription> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                TopListDescription song = iterator.next();
                if(null != song){
                    space += song.calculateMemSize();
                }
            }
        }
        return space;
    }
    
    public List<TopListDescription> getItems() {
        return mItems;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        // header
        if (parserResponseHeader(jsonObject)) {
            // A true result from the header check ends parsing here, so every field keeps the
            // value it had before.
            return;
        }

        if (jsonObject.has("response")) {
            JSONObject responseObject = jsonObject.optJSONObject("response");
            if (null != responseObject) {
                Object docsObject = responseObject.opt("docs");
                if (docsObject instanceof JSONObject) {
                    // From here on jsonObject is the docs object, so the field reads below come
                    // from docs; if docs is missing or is not an object, they come from the
                    // top-level object instead.
                    jsonObject = (JSONObject) docsObject;
                    
                    if(jsonObject.has("stations")){
                        JSONArray jsonArray = jsonObject.optJSONArray("stations");
                        JSONHelper<TopListDescription> jsonHelper = new JSONHelper<TopListDescription>();
                        // Without a "stations" key mItems keeps its earlier value, which may be
                        // null.
                        this.mItems = jsonHelper.parseJSONArray(jsonArray,
                                new TopListDescription());
                    }
                }
            }

        }

        // optInt gives 0 for a missing categoryID, so mId becomes "0" and not null; the optString
        // reads give "" for missing keys.
        this.mId = String.valueOf(jsonObject.optInt("categoryID"));
        this.mTitle = jsonObject.optString("name");
        this.mCode = jsonObject.optString("categoryCode");
        this.mType = jsonObject.optString("categoryType");
        this.mDescription = jsonObject.optString("description");
        this.mPic = getImagePath(jsonObject, "JPG-600X600-STATION");
    }

    public void setItems(List<TopListDescription> items) {
        this.mItems = items;
    }

    @Override
    public String toString() {
        return "TopListDescriptionList [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mId=" + mId + ", mTitle=" + mTitle + ", mCode=" + mCode + ", mType="
                + mType + ", mDescription=" + mDescription + ", mPic=" + mPic + ", \r\nmItems=" + mItems
                + "]" + "\r\n";
    }
}
