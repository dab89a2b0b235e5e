/*
 * Builds a map from each "object_id" in an "object_list" array to its "likes" count, after a
 * header check by parserSNSResponseHeader.
 */
package com.ixderex.music.model;

import java.util.HashMap;
import com.ixderex.utils.TextUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PlaylistCollectNum.
 * 
 * Maps each object id of an "object_list" to its number of likes.
 */
public class PlaylistCollectNum extends BaseObject {

	private Map<String, Integer> mNumMap;

	public long calculateMemSize() {
		return 0;
	}

	public Map<String, Integer> getCollectNumMap() {
		return mNumMap;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// When the SNS header check returns true, the map stays null.
		if (parserSNSResponseHeader(jsonObj)) {
			return;
		}
		try {
			// getJSONArray throws JSONException when the key is missing or not an array; the catch
			// below then leaves mNumMap null.
			JSONArray items = jsonObj.getJSONArray("object_list");
			// An empty list also leaves the map null rather than empty.
			if (items != null && items.length() > 0) {
				mNumMap = new HashMap<String, Integer>();
				int length = items.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemJsObj = items.getJSONObject(i);
					String key = itemJsObj.optString("object_id");
					String value = itemJsObj.optString("likes");
					// A missing or empty "likes" counts as 0, while "12" becomes 12.
					int number = 0;
					if (!TextUtil.isEmpty(value)) {
						number = Integer.parseInt(value);
					}
					// Duplicate ids keep the last count, and an entry without "object_id" is
					// stored under the empty string that optString returns.
					if (key != null) {
						mNumMap.put(key, number);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
