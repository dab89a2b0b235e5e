/*
 * Holds one tag's id and name from a flat JSON object; calculateMemSize adds their character
 * lengths, so id "5" and name "pop" give 4.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class Tag extends BaseObject {

    public String mId; // tag id
    public String mName; // tag name

    public long calculateMemSize() {
        long size = 0;
        size += mId == null ? 0 : mId.length();
        size += mName == null ? 0 : mName.length();
        return size;
    }


    @Override
    protected void parse(JSONObject json) {
        // optString turns absent keys into empty strings rather than null.
        mId = json.optString("id");
        mName = json.optString("name");
    }

    @Override
    public String toString() {
        return "TagList [mErrorCode=" + mErrorCode
                + ", mErrorDescription=" + mErrorDescription
                + ", Id=" + mId + ", Name=" + mName + "]";
    }
}
