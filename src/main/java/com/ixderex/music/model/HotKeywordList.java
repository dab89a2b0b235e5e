/*
 * Models one hot-keyword category read from a JSON response, with its list of HotKeyword entries.
 * parse first runs the base header check, then goes down into response.docs to build the items
 * from nodeLists. It then reads the category fields and the genre picture path. calculateMemSize
 * gives a rough size figure that adds up the field widths and the estimate of each item. The
 * getters only return what parse stored.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotKeywordList extends BaseObject implements ImagePath {

    private int           mId;

    private String        mCode;

    private String        mType;

    private String        mName;

    private String        mDescription;

    private String        mPic;

    private int           mTotal;

    private int           mHavemore;

    /**
     * Built from docs.nodeLists; stays null when docs is not an object or has no nodeLists.
     */
    private List<HotKeyword> mItems;

    /**
     * Rough size figure: 4 for mId, the char length of each non-null string, 4 each for mTotal and
     * mHavemore, plus each non-null item's own estimate; for example code "ab", name "abc", other
     * strings null and no items gives 4+2+3+4+4 = 17.
     */
    public long calculateMemSize() {
        long size = 4 
                + (mCode == null ? 0 : mCode.length())
                + (mType == null ? 0 : mType.length())
                + (mName == null ? 0 : mName.length())
                + (mDescription == null ? 0 : mDescription.length())
                + (mPic == null ? 0 : mPic.length())
                + 4 + 4;
        if (!CollectionUtil.isEmpty(mItems)) {
            for (HotKeyword item : mItems) {
                if (item != null) {
                    size += item.calculateMemSize();
                }
            }
        }

        return size;
    }

    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getHavemore() {
        return mHavemore;
    }

    public int getId() {
        return mId;
    }

    public List<HotKeyword> getItems() {
        return mItems;
    }

    public String getName() {
        return mName;
    }

    public String getPic() {
        return mPic;
    }

    public int getTotal() {
        return mTotal;
    }

    public String getType() {
        return mType;
    }

    @Override
    protected void parse(JSONObject obj) {
        // When parserResponseHeader returns true, parsing stops here and no field of this object
        // is set.
        if (obj.has("responseHeader")) {
            if (parserResponseHeader(obj)) {
                return;
            }
        }
        if (obj.has("response")) {
            JSONObject response = obj.optJSONObject("response");
            if (response.has("docs")) {
                // optJSONObject returns null when docs is missing or is not an object, so the
                // instanceof test fails and obj stays the top-level object.
                Object tempobj = response.optJSONObject("docs");
                if (tempobj instanceof JSONObject) {
                    // From here obj is the docs object, so the category fields below are read from
                    // docs rather than from the top level.
                    obj = (JSONObject) tempobj;
                    if (obj.has("nodeLists")) {
                        JSONArray items = obj.optJSONArray("nodeLists");
                        JSONHelper<HotKeyword> helper = new JSONHelper<HotKeyword>();
                        mItems = helper.parseJSONArray(items, new HotKeyword());
                    }

                }
            }
        }
        // optInt and optString give 0 and an empty string for missing keys, so every field read
        // here except mPic is filled with a default rather than null.
        mId = obj.optInt("categoryID");
        mCode = obj.optString("categoryCode");
        mType = obj.optString("categoryType");
        mName = obj.optString("name");
        mDescription = obj.optString("description");

        // Passes the genre image key from ImagePath to pick which picture URL is taken from obj.
        String picUrl = getImagePath(obj, JPG_NXN_GENRE);
        mPic = picUrl;

        mTotal = obj.optInt("total");
        mHavemore = obj.optInt("havemore");

    }

    @Override
    public String toString() {
        // Includes the error code and description kept by the base class along with this object's
        // fields.
        return "HotKeywordList [mErrorCode="
                + mErrorCode
                + ", mErrorDescription="
                + mErrorDescription
                + ", mId="
                + mId
                + ", mCode="
                + mCode
                + ", mType="
                + mType
                + ", mName="
                + mName
                + ", mDescription="
                + mDescription
                + ", mPic="
                + mPic
                + ", mTotal="
                + mTotal
                + ", mHavemore="
                + mHavemore
                + ", \r\nmItems="
                + mItems
                + "]"
                + "\r\n";
    }

}
