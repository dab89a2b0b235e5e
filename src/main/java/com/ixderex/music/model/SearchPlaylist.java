/*
 * Parses one playlist entry of a search response: title, id, description, dates, author and two
 * cover URLs. It also keeps the non-empty ServiceFlag values. isValidFlag later checks those flags
 * against the app key to decide whether the playlist may be shown.
 */
package com.ixderex.music.model;

import com.ixderex.music.SDKEngine;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPlaylist extends PlaylistItems {

    /**
     * Stays null until parse finds a ServiceFlag array. A null list makes isValidFlag return
     * false.
     */
    private List<String> mServiceFlag;

    /**
     * Returns true on the first flag that is "AT", or whose upper-case form begins the app key.
     * For example, flag "ab" with key "ABxyz" returns true. An empty flag list returns false.
     */
    public boolean isValidFlag() {
        if (mServiceFlag != null) {
            for (String flag : mServiceFlag) {
                if ("AT".equals(flag) || SDKEngine.getInstance().getAppkey().startsWith(flag.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void parse(JSONObject obj) {
        // A true header result returns before any field is read.
        if (parserResponseHeader(obj)) {
            return;
        }
        mTitle = obj.optString("Name");
        mListid = obj.optString("StationID");
        mDescription = obj.optString("Description");
        mModifyDate = obj.optString("ModifyDate");
        mAuthor = obj.optString("Author");

        // Attribute is read only when it holds a JSON object.
        if (obj.optJSONObject("Attribute") != null) {
            JSONObject objAtt = obj.optJSONObject("Attribute");
            mPic_300 = ImageUtil.createImageUrl(objAtt.optString("JPG-320X320-STATION"));
            mPic_w300 = ImageUtil.createImageUrl(objAtt.optString("JPG-600X600-STATION"));
        }

        // If ServiceFlag is not an array, mServiceFlag is left as it was. Empty strings are
        // dropped, so an all-empty array gives an empty list and false from isValidFlag.
        if (obj.optJSONArray("ServiceFlag") != null) {
            JSONArray array = obj.optJSONArray("ServiceFlag");
            mServiceFlag = new ArrayList<>();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                String flag = array.optString(i);
                if (!TextUtil.isEmpty(flag)) {
                    mServiceFlag.add(flag);
                }
            }
        }

    }
}
