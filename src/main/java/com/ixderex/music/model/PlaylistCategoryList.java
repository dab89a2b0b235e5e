/*
 * Parses a response whose "docs" array holds playlist nodes; each becomes a Playlist via
 * JSONHelper. The memory estimate is the sum of the playlists' own estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class PlaylistCategoryList.
 * 
 * Playlists parsed from the "docs" of a column query response.
 */
public class PlaylistCategoryList extends BaseObject {

	/**
	 * Package-private, unlike the other lists in this package.
	 */
	List<Playlist> mItems;

	public long calculateMemSize() {
		long memSize = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Playlist item : mItems) {
				memSize += item.calculateMemSize();
			}
		}
		return memSize;
	}

	public List<Playlist> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// When the header check returns true, mItems stays null.
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		JSONObject response = null;
		if (jsonObj.has("response")) {
			response = jsonObj.optJSONObject("response");

			// Without "docs", mItems stays null, and getItems returns null.
			if (response.has("docs")) {
				JSONArray docs = response.optJSONArray("docs");
				mItems = new JSONHelper<Playlist>().parseJSONArray(docs,
						new Playlist());
			}
		}
	}

	/**
	 * Includes the inherited error fields and each Playlist's own toString.
	 */
	@Override
	public String toString() {
		return "PlaylistCategoryList [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", \r\nmItems="
				+ mItems + "]\r\n";
	}
}
