/*
 * Reads the id of a playlist created by a recommendation request. After the header check,
 * playListID is taken from response.docs when it exists, otherwise from the top-level object; a
 * missing key gives 0.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class RecommendCreateRadio extends BaseObject {
    public int playlistId;

    public long calculateMemSize() {
        long size = 0;
        // Four for the single int field.
        size += 4;
        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        if (parserResponseHeader(jsonObject)) {
            return;
        }
        if (jsonObject.has("response")) {
            JSONObject response = jsonObject.optJSONObject("response");
            if (response.has("docs")) {
                jsonObject = response.optJSONObject("docs");
            }
        }
        playlistId = jsonObject.optInt("playListID");
    }

    @Override
    public String toString() {
        return "ErrorCode" + mErrorCode + ", ErrorDescription" + mErrorDescription + ", PlaylistId="
                + playlistId;
    }
}
