/*
 * Holds a list of Songlist entries and a count, read from a docs array under response, a
 * favourite_list array, or a paginator total. Each element is handed to JSONHelper with a new
 * Songlist, so the shape of each entry is handled by Songlist's parse.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌单列表
 */
public class SonglistList extends BaseObject {

    public int count; // 个数
    public List<Songlist> songlists = new ArrayList<Songlist>();

    public long calculateMemSize() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public List<Songlist> getSonglists() {
        return songlists;
    }

    @Override
    protected void parse(JSONObject json) {
        if (json.has("responseHeader")) {
            // 解析系统处理错误
            if (parserResponseHeader(json)) {
                return;
            }
        }

        if (json.has("response")) {
            JSONObject optResponseJson = json.optJSONObject("response");
            Object docs = optResponseJson.opt("docs");
            // An object-valued docs becomes the source for paginator and favourite_list below; an
            // array is parsed directly as the entries.
            if (docs instanceof JSONObject) {
                json = (JSONObject) docs;
            } else if (docs instanceof JSONArray) {
                songlists = new JSONHelper<Songlist>().parseJSONArray((JSONArray) docs, new Songlist());
                // The count here is the number of parsed entries, e.g. 3 for a three-element docs
                // array, unless a paginator later replaces it.
                count = songlists == null ? 0 : songlists.size();
            }
        }

        if (json.has("paginator")) {
            JSONObject optPaginatorJson = json.optJSONObject("paginator");
            // total_result overrides any count taken from the array size.
            count = optPaginatorJson.optInt("total_result");
        }

        if (json.has("favourite_list")) {
            JSONArray songlistsJson = json.optJSONArray("favourite_list");
            // Replaces any list built from docs; this branch does not change count.
            songlists = new JSONHelper<Songlist>().parseJSONArray(songlistsJson, new Songlist());
        }

    }

    @Override
    public String toString() {
        return "SonglistList [mErrorCode=" + mErrorCode
                + ", mErrorDescription=" + mErrorDescription + ", count="
                + count + ", \r\nsonglists="
                + songlists + "]\r\n";
    }
}
