/*
 * Parses one album category and its node list from JSON, reading either a response.docs object or
 * the given object directly. calculateMemSize adds 4 for the id, the string lengths, and each
 * node's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumCategory extends BaseObject{
	private int mId;
	private String mCode;
	private String mType;
	private String mName;
	private String mDescription;
	private String mPic;
	private List<AlbumNodelist> mItems;
	
	public AlbumCategory() {
		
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

	public List<AlbumNodelist> getItems() {
		return mItems;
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
		// Unlike Album, the header check runs whether or not a responseHeader key exists; a true
		// result stops parsing.
		if (parserResponseHeader(obj)) {
            return;
        }
		
		if (obj.has("response")) { 
            JSONObject jsonObject = obj.optJSONObject("response");
            if (jsonObject.has("docs")) {
            	// Here docs is read as a single object, not an array.
            	obj = jsonObject.optJSONObject("docs");
            }
        }
		
		mId = obj.optInt("categoryID");
		mCode = obj.optString("categoryCode");
		mType = obj.optString("categoryType");
		mName = obj.optString("name");
		mDescription = obj.optString("description");
		mPic = getImagePath(obj, null);
		
		JSONArray jsonArray = obj.optJSONArray("nodeLists");
		// The new AlbumNodelist passed in is the element type JSONHelper uses for each entry of
		// nodeLists.
		mItems = new JSONHelper<AlbumNodelist>().parseJSONArray(jsonArray, new AlbumNodelist());
	}
	
	@Override
	public String toString() {
		return "AlbumCategory [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
				+ ", mId=" + mId + ", mCode=" + mCode + ", mType=" + mType + ", mName=" + mName
				+ ", mDescription=" + mDescription + ", mPic=" + mPic + ", " + "\r\nmItems=" + mItems + "]\r\n";
	}
	
	@Override
	public long calculateMemSize() {
		long memSize = 0;

		memSize += 4// mId
				   + (null == mCode ? 0 : mCode.length())
				   + (null == mType ? 0 : mType.length())
				   + (null == mName ? 0 : mName.length())
				   + (null == mDescription ? 0 : mDescription.length())
				   + (null == mPic ? 0 : mPic.length());
		
		// Only non-empty lists are walked, so an empty or null list adds nothing beyond the fixed
		// fields.
		if (!CollectionUtil.isEmpty(mItems)) {
			for (AlbumNodelist albumNodelist : mItems) {
				memSize += albumNodelist.calculateMemSize();
			}
		}
		
		return memSize;
	}
	
}
