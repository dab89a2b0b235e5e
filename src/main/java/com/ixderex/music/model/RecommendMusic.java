/*
 * Holds a list of recommended songs together with scene and trace ids. After the inherited header
 * check, parse moves into response.docs when it exists and fills mItems from whichever of
 * stationItems, items or radioItems is present. Entries from radioItems are built from a TirMusic
 * template. @Keep tells code shrinking to keep the class. calculateMemSize adds both id lengths
 * and each song's estimate.
 */
package com.ixderex.music.model;

import android.support.annotation.Keep;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class RecommendMusic extends BaseObject {
    private List<Music> mItems;
    private String sceneId;
    private String traceId;

    public long calculateMemSize() {
        long size = 0;
        size += sceneId == null ? 0 : sceneId.length();
        size += traceId == null ? 0 : traceId.length();

        if (!CollectionUtil.isEmpty(mItems)) {
            for (Music item : mItems) {
                if (item != null) {
                    size += item.calculateMemSize();
                }
            }
        }
        return size;
    }

    public List<Music> getItems() {
        return mItems;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        if (parserResponseHeader(jsonObject)) {
            return;
        }
        JSONArray jsonArray;
        if (jsonObject.has("response")) {
            JSONObject response = jsonObject.optJSONObject("response");
            if (response.has("docs")) {
                jsonObject = response.optJSONObject("docs");
            }
        }
        // The three keys are checked in this order and each array found overwrites mItems. So
        // radioItems wins over items, and items wins over stationItems. Example: docs with both
        // items and radioItems ends with the radioItems list.
        if (jsonObject.has("stationItems")) {
            jsonArray = jsonObject.optJSONArray("stationItems");
            mItems = new JSONHelper<Music>().parseJSONArray(jsonArray, new Music());
        }
        if (jsonObject.has("items")) {
            jsonArray = jsonObject.optJSONArray("items");
            mItems = new JSONHelper<Music>().parseJSONArray(jsonArray, new Music());
        }
        if (jsonObject.has("radioItems")) {
            jsonArray = jsonObject.optJSONArray("radioItems");
            // A TirMusic template is passed while the list is still typed as Music.
            mItems = new JSONHelper<Music>().parseJSONArray(jsonArray, new TirMusic());
        }

        // These are read from docs when it was entered, otherwise from the top level; missing keys
        // give empty strings.
        sceneId = jsonObject.optString("sceneid");
        traceId = jsonObject.optString("traceid");
    }

    public void setItems(List<Music> mItems) {
        this.mItems = mItems;
    }

    @Override
    public String toString() {
        return "RecommendMusic [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", \r\nmItems=" + mItems + ", sceneId=" + sceneId + ", traceId=" + traceId + "]\r\n";
    }

}
