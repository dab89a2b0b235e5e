/*
 * Parses the response.docs array into a list of LrcPic entries through JSONHelper, with a new
 * LrcPic passed as the template, after the base header check.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LrcPicList extends BaseObject {
    
    private List<LrcPic> mItems;

    public long calculateMemSize() {
        long size = 0;
        return size;
    }
    
    public List<LrcPic> getItems() {
        return mItems;
    }
    
    private void setItems(List<LrcPic> items) {
        mItems = items;
    }

    @Override
    protected void parse(JSONObject obj) {
        // A true header check returns before mItems is touched, so it keeps its earlier value.
        if (parserResponseHeader(obj)) {
            return;
        }
        try {
            // Throws JSONException when response is missing or is not an object; the catch prints
            // it and mItems is left as it was.
            JSONObject jResponse = obj.getJSONObject("response");
            JSONArray jDocs = jResponse.optJSONArray("docs");
            JSONHelper<LrcPic> helper = new JSONHelper<LrcPic>();
            setItems(helper.parseJSONArray(jDocs, new LrcPic()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
