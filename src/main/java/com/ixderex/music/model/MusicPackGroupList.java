/*
 * Parses the docs array of a response into MusicPackGroup items, stopping early when the response
 * header check returns true.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPackGroupList extends BaseObject {

	private List<MusicPackGroup> mItems;

	/**
	 * Items must be non-null, since each one is called directly.
	 */
	public long calculateMemSize() {
		long size = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (MusicPackGroup item : mItems) {
				size += item.calculateMemSize();
			}
		}
		return size;
	}

	public List<MusicPackGroup> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject jo) {
		if (parserResponseHeader(jo)) {
			return;
		}
		JSONObject responseJa = jo.optJSONObject("response");
		// Without a response object, mItems keeps its previous value.
		if (responseJa != null) {
			JSONArray ja = responseJa.optJSONArray("docs");
			JSONHelper<MusicPackGroup> parser = new JSONHelper<MusicPackGroup>();
			mItems = parser.parseJSONArray(ja, new MusicPackGroup());
		}
	}

}
