/*
 * Wraps a list of Tag objects parsed from the tage_list array of a response, after
 * parserSNSResponseHeader rather than the parserResponseHeader the other models call.
 * calculateMemSize adds up each tag's estimate, and setItems or addItem change the list after
 * parsing.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签
 * 
 * |标签|
 *	/|\
 *	 |
 *	\|/
 *  |id                       标签id
 *	|	...
 *	|name                     标签名称
 *	|	...
 */
public class TagList extends BaseObject {

	/**
	 * Null until parse or setItems assigns it; addItem appends to whatever list is held here.
	 */
	private List<Tag> mItems;

	public TagList() {
		super();
	}
	
	public void addItem(Tag item) {
		mItems.add(item);
	}
	
	public long calculateMemSize() {
		long size = 0;
		
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Tag tag : mItems) {
				// Null tags add 0, so two tags with estimates 4 and 6 give 10.
				size += tag != null ? tag.calculateMemSize() : 0;
			}
		}
		
		return size;
	}

	public List<Tag> getItems() {
		return mItems;
	}
	
	@Override
	protected void parse(JSONObject json) {
		
		if (parserSNSResponseHeader(json)) {
			return;
		}
		
		try {
			// getJSONArray throws when tage_list is absent or not an array; the exception is
			// printed and mItems keeps its previous value.
			JSONArray itemsJson = json.getJSONArray("tage_list");
			mItems = new JSONHelper<Tag>().parseJSONArray(itemsJson, new Tag());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void setItems(List<Tag> items) {
		this.mItems = items;
	}

	@Override
	public String toString() {
		return "TagList [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription
				+ ", mItems=" + mItems + "]";
	}
	
}
