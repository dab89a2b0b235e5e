/*
 * Parses one topic, with its name, category ID, description, modified date, three image sizes,
 * total count and its list of Music entries. Header parsing runs only when a "responseHeader" key
 * is present. A "response.docs" object, when there is one, takes the place of the input before any
 * field is read, so the same code handles both wrapped and bare objects. calculateMemSize adds the
 * string lengths to each song's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简 介：专题
 */
public class Topic extends BaseObject implements ImagePath{
    /**
     * 专辑名称
     */
    public String mName;

    /**
     * 专辑封面
     */
    public String mPicture;

    /**
     * 专辑描述
     */
    public String mDescription;

    /**
     * 专辑创建时间
     */
    public String mCreateTime;

    /**
     * 专辑唯一编码
     */
    public String mCode;

    /**
     * 专辑下音乐数量
     */
    public int mItemCount;

    /**
     * 专辑下所有音乐
     */
    public List<Music> mItems;

    public String mPicSmall;
    public String mPic640;

    
    /**
     * mItems must already hold a list, set by parse when "stationItems" is present or by setItems;
     * otherwise add fails.
     */
    public void addMusic(Music music) {
        mItems.add(music);
    }

    @Override
    public long calculateMemSize() {
        // Only five strings and the items are counted; mPicSmall, mPic640 and mItemCount are left
        // out of the estimate.
        long space = 0;
        space += mName == null ? 0 : mName.length();
        space += mPicture == null ? 0 : mPicture.length();
        space += mDescription == null ? 0 : mDescription.length();
        space += mCreateTime == null ? 0 : mCreateTime.length();
        space += mCode == null ? 0 : mCode.length();
        if (!CollectionUtil.isEmpty(mItems)) {
            Iterator<Music> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                Music music = iterator.next();
                if(null != music){
                    space += music.calculateMemSize();
                }
            }
        }
        return space;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public List<Music> getMusicList() {
        return mItems;
    }
    


    @Override
    protected void parse(JSONObject jsonObject) {
        if (jsonObject.has("responseHeader")) {
            // header
            if (parserResponseHeader(jsonObject)) {
                // A true header result stops parsing and leaves all fields unchanged.
                return;
            }
        }

        if (jsonObject.has("response")) {
            JSONObject responseObject = jsonObject.optJSONObject("response");
            // optJSONObject may return null here if "response" is not an object; that case is
            // skipped.
            if(responseObject != null && responseObject.has("docs")){
                Object docsObject = responseObject.opt("docs");
                if (docsObject instanceof JSONObject) {
                    // Later reads now use docs; a non-object docs is ignored, and the fields are
                    // read from the outer object.
                    jsonObject = (JSONObject) docsObject;
                }
            }
        }
        
        this.mName = jsonObject.optString("name");
        // mCode holds the numeric categoryID as text, and a missing ID gives "0".
        this.mCode = String.valueOf(jsonObject.optInt("categoryID"));
        this.mDescription = jsonObject.optString("description");
        // mCreateTime is filled from the "modifyDate" key.
        this.mCreateTime = jsonObject.optString("modifyDate");

        this.mPicSmall = getImagePath(jsonObject, "JPG-320X320-STATION");
        this.mPicture = getImagePath(jsonObject, "JPG-600X600-STATION");
        this.mPic640 = getImagePath(jsonObject, "JPG-NXN-STATION");
        // mItemCount comes from "total" in the JSON and is not the size of mItems; a missing key
        // gives 0.
        this.mItemCount = jsonObject.optInt("total");
        
        // Without "stationItems", mItems keeps its earlier value, which may be null.
        if (jsonObject.has("stationItems")) {
            JSONArray jsonArray = jsonObject.optJSONArray("stationItems");
            JSONHelper<Music> JSONHelper = new JSONHelper<Music>();
            this.mItems = JSONHelper.parseJSONArray(jsonArray, new Music());
        }
    }

    public void setItems(List<Music> items) {
        this.mItems = items;
    }

    @Override
    public String toString() {
        return "Topic [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mAlbumName="
                + mName + ", mAlbumPic=" + mPicture + ", mDesc=" + mDescription + ", mCreateTime=" + mCreateTime
                + ", mCode=" + mCode + ", mItemCount=" + mItemCount + ", \r\nmItems=" + mItems
                + "]" + "\r\n";
    }
}
