/*
 * Holds a list of object IDs from a "behavior_list" array plus the paginator's total result count.
 * parse accepts these either at the top level or nested under "response"/"docs", after the
 * response header check has passed.
 */
package com.ixderex.music.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Behavior extends BaseObject {

	/**
	 * -1 means no paginator was present in the reply.
	 */
	private int totalResult = -1;
	private List<String> items;
	
	public long calculateMemSize() {
		int tag = 0;
		// A fixed 8 plus the length of each non-null ID string.
		long size = tag + 4 + 4;
		if (items != null) {
			for (String item : items) {
				size	+= (item == null ? 0 :item.length());
			}
		}
		return size;
	}

	public List<String> getItems() {
		return items;
	}

	public int getTotalResult() {
		return totalResult;
	}

	/*
	{"paginator":{"current_page":"2","page_size":"10","total_page":"5","total_result":"50"},
	"behavior_list":[{"object_id":"280838155414"},{"object_id":"270648137329"},{"object_id":"33467862542"},{"object_id":"100578719851"}]
	*/
	@Override
	protected void parse(JSONObject jsonObj) {
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		
		if (jsonObj.has("response")) {
			JSONObject json = jsonObj.optJSONObject("response");
			// When docs is an object, the fields below are read from it; otherwise they are read
			// from the top-level object.
			if (json != null && json.optJSONObject("docs") != null) {
				jsonObj = json.optJSONObject("docs");
			}
		}
		
		JSONObject pagejson = jsonObj.optJSONObject("paginator");
		if (pagejson != null) {
			// total_result is read as a string and then parsed, e.g. "50" gives 50; a missing key
			// gives an empty string, which Integer.parseInt rejects with NumberFormatException.
			totalResult = Integer.parseInt(pagejson.optString("total_result"));
		}
		
		JSONArray array = jsonObj.optJSONArray("behavior_list");
		if (array != null) {
			items = new ArrayList<String>();
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject json = array.optJSONObject(i);
				String albumId = json.optString("object_id");
				items.add(albumId);
			}
		}
		
	}

	@Override
	public String toString() {
		return "Behavior totalResult="+totalResult;
	}
	
	
}
