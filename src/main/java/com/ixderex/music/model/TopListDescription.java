/*
 * Describes a chart's header data and tracks from one flat station-style object. It reads the id
 * from categoryID, the text from description, the type from name, a 600x600 station image and a
 * like count, and parses stationItems into Music objects. calculateMemSize sums the string
 * lengths, 4 for the like count, and each track's estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopListDescription extends BaseObject implements ImagePath {
    public List<Music> items;
    public String id;
    public String content;
    public String type;
    public String picUrl;
    public int likeCount;

    /**
     * Null strings and null tracks add 0; id "3" and content "ab" with no items give 1 + 2 + 4 =
     * 7.
     */
    public long calculateMemSize() {
        long size = 0;
        size += id == null ? 0 : id.length();
        size += content == null ? 0 : content.length();
        size += type == null ? 0 : type.length();
        size += picUrl == null ? 0 : picUrl.length();
        size += 4; // Like Count

        if (!CollectionUtil.isEmpty(items)) {
            for (Music music : items) {
                size += music != null ? music.calculateMemSize() : 0;
            }
        }

        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        // A missing or non-numeric categoryID yields the id "0".
        id = String.valueOf(json.optInt("categoryID"));
        content = json.optString("description");
        type = json.optString("name");
        picUrl = getImagePath(json, "JPG-600X600-STATION");

        likeCount = json.optInt("likeCount");

        // Without stationItems, items keeps its previous value, which is null on a new object.
        if (json.has("stationItems")) {
            JSONArray opt = json.optJSONArray("stationItems");
            items = new JSONHelper<Music>().parseJSONArray(opt, new Music());
        }

    }

    @Override
    public String toString() {
        return "TopListDescription [mErrorCode=" + mErrorCode
                + ", mErrorDescription=" + mErrorDescription
                + ", id=" + id + ", content=" + content
                + ", type=" + type + ", picUrl=" + picUrl
                + ", likeCount=" + likeCount + ", \r\nitems=" + items + "]\r\n";
    }
}
