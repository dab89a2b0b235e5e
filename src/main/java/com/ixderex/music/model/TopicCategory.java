/*
 * Holds one topic category, read straight from its JSON object with no header check and no
 * response unwrapping, as it appears inside the docs array that TopicCategoryList parses. Its
 * fields are private and read through getters only.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class TopicCategory extends BaseObject {

    private int mId;

    private String mCode;

    private String mType;

    private String mName;

    private String mDescription;

    private String mPic;

    @Override
    public long calculateMemSize() {
        long space = 0;
        // The int ID is counted as a fixed 4, and each string adds its length, so a category whose
        // only string is a code "ab" gives 6.
        space += 4;// int mId
        space += mCode == null ? 0 : mCode.length();
        space += mType == null ? 0 : mType.length();
        space += mName == null ? 0 : mName.length();
        space += mDescription == null ? 0 : mDescription.length();
        space += mPic == null ? 0 : mPic.length();
        return space;
    }

    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPic() {
        return mPic;
    }

    public String getType() {
        return mType;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        // A missing categoryID gives 0, and each missing string key gives "".
        this.mId = jsonObject.optInt("categoryID");
        this.mCode = jsonObject.optString("categoryCode");
        this.mType = jsonObject.optString("categoryType");
        this.mName = jsonObject.optString("name");
        this.mDescription = jsonObject.optString("description");
        // The image path is requested with a null size key, while the other models here pass an
        // explicit size name.
        this.mPic = getImagePath(jsonObject, null);
    }


    @Override
    public String toString() {
        return "TopicCategory [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mId=" + mId
                + ", mCode=" + mCode + ", mType=" + mType + ", mName=" + mName + ", mDescription=" + mDescription
                + ", mPic=" + mPic + "]" + "\r\n";
    }
}
