/*
 * Parses a "tage_list" array into CategoryTag items, after checking the reply for an SNS-style
 * error.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTagList extends BaseObject {

	private List<CategoryTag> mItems;
	
	public long calculateMemSize() {
		long size = 0;
		if (mItems != null) {
			for (CategoryTag item : mItems) {
				if(item != null){
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}
	
	public List<CategoryTag> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// Any top-level "error_code" ends parsing, leaving mItems as it was.
		if (parserSNSResponseHeader(jsonObj)) {
			return;
		}
		try {
			// getJSONArray throws when "tage_list" is missing or not an array; the exception is
			// printed and mItems keeps its earlier value, null on a fresh object.
			JSONArray json = jsonObj.getJSONArray("tage_list");
			mItems = new JSONHelper<CategoryTag>().parseJSONArray(json, new CategoryTag());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
