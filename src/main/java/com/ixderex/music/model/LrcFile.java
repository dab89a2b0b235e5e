/*
 * Holds lyric text taken from response.docs.content, after the base response-header check has
 * passed.
 */
package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LrcFile extends BaseObject {
    
    private String mContent;
    
    public long calculateMemSize() {
        long size = 0 
                + (mContent == null ? 0 : mContent.length());
        return size;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    protected void parse(JSONObject obj) {
        // When the header check returns true, nothing more is read and mContent keeps its earlier
        // value.
        if(parserResponseHeader(obj)){
            return;
        }else{
            try {
                // getJSONObject throws JSONException if response or docs is missing or is not an
                // object; the catch prints it and leaves mContent unchanged, while a missing
                // content key gives an empty string.
                JSONObject jResponse = obj.getJSONObject("response");
                JSONObject jDoc = jResponse.getJSONObject("docs");
                mContent = jDoc.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public String toString() {
        return "Channel [" +
                "mErrorCode=" + mErrorCode +
                ", mErrorDescription=" + mErrorDescription +
                ", content=" + mContent +
                "]";
    }

}
