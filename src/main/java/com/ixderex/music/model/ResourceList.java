/*
 * Joins the object_id of each entry in the resource_list array into one comma-separated string,
 * once the inherited parserSNSResponseHeader returns false. calculateMemSize counts that string's
 * characters.
 */
package com.ixderex.music.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceList extends BaseObject {

	private String itemIds;
	
	public long calculateMemSize() {
		long size = 0;
		size +=  itemIds == null? 0 : itemIds.length();
		return size;
	}

	public String getItemIds() {
		return itemIds;
	}

	@Override
	protected void parse(JSONObject jsonObject) {
		
		if (parserSNSResponseHeader(jsonObject)) {
			return;
		}
		try {
			// getJSONArray throws when resource_list is missing or is not an array; the catch
			// prints the error and itemIds stays unchanged.
			final JSONArray jsonArray = jsonObject.getJSONArray("resource_list");
			if (jsonArray != null) {
				int len = jsonArray.length();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < len; i++) {
					// A missing object_id becomes 0. Example: ids 12 and 34 build "12,34,", and
					// the trailing comma is then removed to give "12,34".
					sb.append(jsonArray.optJSONObject(i).optInt("object_id")).append(",");
				}
				// An empty array leaves sb empty, so itemIds keeps its previous value instead of
				// becoming an empty string.
				if (sb.length() > 0)
					itemIds = sb.deleteCharAt(sb.length() - 1).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public String toString() {
		return "TagList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
				+ ", ItemIds=" + itemIds + "]";
		}

}
