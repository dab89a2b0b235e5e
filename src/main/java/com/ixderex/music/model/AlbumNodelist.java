/*
 * Holds one category node read from a flat JSON object with the same keys AlbumCategory uses, but
 * without header handling or a nested list.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class AlbumNodelist extends BaseObject{
	private int mId;
	private String mCode;
	private String mType;
	private String mName;
	private String mDescription;
	private String mPic;
	
	public AlbumNodelist() {
		
	}

	public String getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getPic() {
		return mPic;
	}

	public String getType() {
		return mType;
	}

	@Override
    protected void parse(JSONObject obj) {
		// There is no responseHeader check or response unwrapping, so obj must already be the node
		// itself; absent keys give 0 or empty strings.
		mId = obj.optInt("categoryID");
		mCode = obj.optString("categoryCode");
		mType = obj.optString("categoryType");
		mName = obj.optString("name");
		mDescription = obj.optString("description");
		mPic = getImagePath(obj, null);
	}
	
	@Override
	public String toString() {
		return "AlbumCategory [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
				+ ", mId=" + mId + ", mCode=" + mCode + ", mType=" + mType + ", mName=" + mName
				+ ", mDescription=" + mDescription + ", mPic=" + mPic + "]\r\n";
	}
	
	@Override
	public long calculateMemSize() {
		long memSize = 0;
		
		// The estimate is 4 for the id plus the character counts of the strings, with null
		// counting zero.
		memSize += 4// mId
				   + (null == mCode ? 0 : mCode.length())
				   + (null == mType ? 0 : mType.length())
				   + (null == mName ? 0 : mName.length())
				   + (null == mDescription ? 0 : mDescription.length())
				   + (null == mPic ? 0 : mPic.length());
		
		return memSize;
	}
}
