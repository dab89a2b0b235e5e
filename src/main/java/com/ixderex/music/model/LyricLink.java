/*
 * Holds the lyric URL read from response.docs.url after the base header check. mTitle and mArtist
 * are public fields counted by calculateMemSize, but parse fills only mLyricLink.
 */
package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricLink extends BaseObject {
    public String mLyricLink;
    public String mTitle;
    public String mArtist;

    public long calculateMemSize() {
        long size = 0 
                + (mTitle == null ? 0 : mTitle.length())
                + (mArtist == null ? 0 : mArtist.length())
                + (mLyricLink == null ? 0 : mLyricLink.length());

        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        if(parserResponseHeader(obj)){
            return;
        }else{
            try {
                // getJSONObject throws when response or docs is missing or is not an object; the
                // catch prints the error and mLyricLink keeps its earlier value.
                JSONObject jResponse = obj.getJSONObject("response");
                JSONObject jDoc = jResponse.getJSONObject("docs");
                mLyricLink = jDoc.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
