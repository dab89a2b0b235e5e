/*
 * Wraps the list of MusicPackMenu entries found in the "docs" array of a response, each parsed by
 * MusicPackMenu.parse via JSONHelper.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPackMenuList extends BaseObject {

	private List<MusicPackMenu> mItems;

	/**
	 * The sum of every menu's estimate, or 0 when there are no menus.
	 */
	public long calculateMemSize() {
		long memSize = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (MusicPackMenu item : mItems) {
				memSize += item.calculateMemSize();
			}
		}
		return memSize;
	}

	public List<MusicPackMenu> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		JSONObject response = jsonObj.optJSONObject("response");
		// Without a "response" object, mItems stays null.
		if (response != null) {
			JSONArray docs = response.optJSONArray("docs");
			mItems = new JSONHelper<MusicPackMenu>().parseJSONArray(docs,
					new MusicPackMenu());

		}
	}
}
