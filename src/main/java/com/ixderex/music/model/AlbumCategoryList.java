/*
 * Parses a response.docs array into a list of AlbumCategory items and estimates memory as the sum
 * of those items' own estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumCategoryList extends BaseObject {

	List<AlbumCategory> mItems;
	
	public AlbumCategoryList() { }

	public List<AlbumCategory> getItems() {
		return mItems;
	}

	@Override
    protected void parse(JSONObject obj) {
		if (parserResponseHeader(obj)) {
            return;
        }
		
		if (obj.has("response")) { 
            JSONObject jsonObject = obj.optJSONObject("response");
            // mItems stays null when the response or its docs key is absent, and getItems then
            // returns null.
            if (jsonObject.has("docs")) {
            	JSONArray jsonArray = jsonObject.optJSONArray("docs");
            	mItems = new JSONHelper<AlbumCategory>().parseJSONArray(jsonArray, new AlbumCategory());
            }
        }
	}
	
	@Override
	public String toString() {
		return "AlbumCategoryList [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", "
				+ "\r\nmItems=" + mItems + "]\r\n";
	}

	@Override
	public long calculateMemSize() {
		long memSize = 0;
		
		if (!CollectionUtil.isEmpty(mItems)) {
			for (AlbumCategory albumCategory : mItems) {
				memSize += albumCategory.calculateMemSize();
			}
		}
		
		// The list adds no fixed size of its own, so an empty list gives 0.
		return memSize;
	}
	
}
