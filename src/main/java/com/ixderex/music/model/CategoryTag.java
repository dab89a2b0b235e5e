/*
 * Holds one tag's id, name, number and category, read by parse with optString so a missing key
 * becomes an empty string; it does no header or error check of its own.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class CategoryTag extends BaseObject {

	private String mId;
	private String mName;
	private String mNumber;
	private String mCategory;
	
	/**
	 * Estimate is the total length of the four strings.
	 */
	public long calculateMemSize() {
		int tag = 0;
		long size = tag + (mId == null ? 0 : mId.length()) 
				+ (mName == null ? 0 : mName.length())
				+ (mNumber == null ? 0 : mNumber.length())
				+ (mCategory == null ? 0 : mCategory.length());
		
		return size;
	}
	
	public String Number() {
		return mNumber;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getCategory() {
		return mCategory;
	}
	
	
	@Override
	protected void parse(JSONObject jsonObj) {
		mId = jsonObj.optString("id");
		mName = jsonObj.optString("name");
		mNumber = jsonObj.optString("number");
		mCategory = jsonObj.optString("category");
	}

}
