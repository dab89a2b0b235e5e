/*
 * Holds a page of lyric search results parsed from JSON: the query text, two page counters kept as
 * strings, and the LyricLink items that JSONHelper builds from the lrcys_list array.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyricLinkList extends BaseObject {
	public String mQuery;
	
	public String mRnNum;
	
	public String mTotal;
	
	public List<LyricLink> mItems;
	
	/**
	 * Requires mItems to be non-null first, set through setItems or parse.
	 */
	public void addItem(LyricLink item) {
		mItems.add(item);
	}
	
	public long calculateMemSize() {
		long size = 0;
		size += (mQuery == null ? 0 : mQuery.length());
		size += (mTotal == null ? 0 : mTotal.length());
		size += (mRnNum == null ? 0 : mRnNum.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (LyricLink item : mItems) {
				// Null entries are skipped; each other item adds its own size estimate.
				size = item != null ? size + item.calculateMemSize() : size;
			}
		}
		return size;
	}

	/** 获取 mItems */
	public List<LyricLink> getItems() {
		return mItems;
	}
	
	@Override
	protected void parse(JSONObject jo) {
		mQuery = jo.optString("query");
		JSONObject po = jo.optJSONObject("pages");
		if (po != null) {
			// When pages is absent these two keep their earlier values.
			mTotal = po.optString("total");
			mRnNum = po.optString("rn_num");
		}
		JSONArray ja = jo.optJSONArray("lrcys_list");
		JSONHelper<LyricLink> parser = new JSONHelper<LyricLink>();
		List<LyricLink> list = parser.parseJSONArray(ja, new LyricLink());
		setItems(list);
	}
	
	/** 设置 mItems */
	public void setItems(List<LyricLink> items) {
		mItems = items;
	}
	
}
