/*
 * Holds only a playlist ID and a favourite flag, taken from any of several reply shapes. parse
 * turns a "code" value into an error code and copies an "error" text. It then runs the header
 * check and can move into "response.docs" to read the playlist ID. Last, it reads the first entry
 * of "object_list". calculateMemSize always reports 0.
 */
package com.ixderex.music.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简 介：只有一个id和是否收藏的对象
 */
public class VirtualObject extends BaseObject{

    public String id;
    public String songListId;
    public int isFavSong;
    
    @Override
    public long calculateMemSize() {
        return 0;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        if (jsonObject.has("code")) {
            // A code of 1 gives 50000 and any other code gives 22001, though the response and
            // object_list steps below can still set 50000 afterwards.
            if (jsonObject.optInt("code") == 1) {
                setErrorCode(50000);
            } else {
                setErrorCode(22001);
            }
        }

        if (jsonObject.has("error")) {
            setErrorDescription(jsonObject.optString("error"));
        }

        // header
        if (jsonObject.has("responseHeader") && parserResponseHeader(jsonObject)) {
            // The header check runs only when a "responseHeader" key exists, and a true result
            // ends parsing.
            return;
        }
        
        // response
        if (jsonObject.has("response")) {
            // The mere presence of "response" sets the error code to 50000, before docs is looked
            // at.
            setErrorCode(50000);
            // From here on jsonObject is docs, so "object_list" below is looked up inside docs; if
            // docs is missing, jsonObject becomes null and that step is skipped.
            jsonObject = jsonObject.optJSONObject("response").optJSONObject("docs");
            if (null != jsonObject) {
                this.songListId = String.valueOf(jsonObject.optInt("playlistID"));
            }
        }
        
        if (null != jsonObject) {
            // With no "response" key, "object_list" is read from the top-level object.
            JSONArray array = jsonObject.optJSONArray("object_list");
            if(null != array){
                setErrorCode(50000);
                // Only the first entry is read; with no entry or no "collected" number the flag is 0.
                JSONObject first = array.optJSONObject(0);
                isFavSong = null == first ? 0 : first.optInt("collected");
            }
        }
    }

}
