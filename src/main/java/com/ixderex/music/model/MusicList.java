/*
 * Parses a list of tracks and a total count from several response layouts, handing each element to
 * Music.parse through JSONHelper. The count is overwritten in turn by numFound, the docs object's
 * total, its paginator and a top-level paginator. It falls back to the list size when it ends up
 * zero or less.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicList extends BaseObject {
	public int mCount;
	private String mType;
	public List<Music> mItems;

	/**
	 * Requires mItems to be set first.
	 */
	public void addItem(Music md) {
		mItems.add(md);
	}

	public long calculateMemSize() {
		long size = 0;
		size += (mType == null ? 0 : mType.length());
		size += 4;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music item : mItems) {
				size = item != null ? size + item.calculateMemSize() : size;
			}
		}
		return size;
	}

	public int getCount() {
		return mCount;
	}

	/** 获取 mItems */
	public List<Music> getItems() {
		return mItems;
	}

	public String getType() {
		return mType;
	}

	/**
	 * Removes every track whose exclusivity is ALAKA, in place, from the given list rather than
	 * from mItems; the iterator's remove avoids a concurrent modification error.
	 */
	public synchronized void isValidAlaka(List<Music> items) {
		if (!CollectionUtil.isEmpty(items)) {
			for (Iterator<Music> iter = items.iterator(); iter.hasNext();) {
				Music item = iter.next();
				if (Music.ALAKA == item.mExclusivity) {
					iter.remove();
				}
			}
		}
	}

	@Override
	protected void parse(JSONObject jo) {
		if (jo.has("responseHeader")) {
			if (parserResponseHeader(jo)) {
				return;
			}
		}

		JSONArray ja = null;
		List<Music> list = null;
		if (jo.has("response")) {
			JSONObject firstResJa = jo.optJSONObject("response");
			mCount = firstResJa.optInt("numFound");
			if (firstResJa.has("docs")) {
				// When docs is an array it is the list itself; when it is an object the list sits
				// under the first key present among playlistItems, items, stationItems and
				// favourite_list.
				Object item = firstResJa.opt("docs");
				if (item instanceof JSONArray) {
					ja = (JSONArray) item;
				} else if (item instanceof JSONObject) {
					JSONObject body = (JSONObject) item;
					mCount = body.optInt("total");
					if (body.has("playlistItems")) {
						ja = body.optJSONArray("playlistItems");
					} else if (body.has("items")) {
						ja = body.optJSONArray("items");
					} else if (body.has("stationItems")) {
						ja = body.optJSONArray("stationItems");
					} else if (body.has("favourite_list")) {
						ja = body.optJSONArray("favourite_list");
					}
					if (body.has("paginator")) {
						mCount = body.optJSONObject("paginator").optInt(
								"total_result");
					}
				}
				JSONHelper<Music> parser = new JSONHelper<Music>();
				list = parser.parseJSONArray(ja, new Music());
			}
		}

		if (jo.has("paginator")) {
			mCount = jo.optJSONObject("paginator").optInt("total_result");
		}
		// A top-level favourite_list replaces any list parsed from response.
		if (jo.has("favourite_list")) {
			ja = jo.optJSONArray("favourite_list");
			JSONHelper<Music> parser = new JSONHelper<Music>();
			list = parser.parseJSONArray(ja, new Music());
		}

		// Example: a docs object with total 0 and five items gives mCount 5.
		if (mCount <= 0 && !CollectionUtil.isEmpty(list)) {
			mCount = list.size();
		}
		setItems(list);
	}

	/** 设置 mItems */
	public void setItems(List<Music> items) {
		mItems = items;
	}

	public void setType(String type) {
		mType = type;
	}

	@Override
	public String toString() {
		return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mCount=" + mCount + ", mType=" + mType
				+ ", \r\nmItems=" + mItems + "]\r\n";
	}

}
