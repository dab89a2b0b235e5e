/*
 * Parses one playlist node and its stations as PlaylistItems, from either a bare node or a
 * response envelope. parse first settles which JSON object holds the node's own fields, collecting
 * stations along the way, and then reads the category fields from that object in one final pass.
 * PlaylistCategoryList parses each element of its "docs" array as a Playlist. calculateMemSize
 * adds string lengths, fixed sizes for the ints and each station's estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class Playlist.
 * 
 * The "docs" of a response are either a single node or an array of nodes;
 * the stations of all of them are collected into the items.
 */
public class Playlist extends BaseObject implements ImagePath {

	private int mId;

	private String mCode;

	private String mType;

	private String mName;

	private String mDescription;
	private String mPic;

	private int mTotal;

	private int mHavemore;

	private List<PlaylistItems> mItems;

	/**
	 * The first 4 counts mId, and the later 4 + 4 count mTotal and mHavemore; null stations are
	 * skipped.
	 */
	public long calculateMemSize() {
		long memSize = 0;
		memSize += 4;
		memSize += mCode == null ? 0 : mCode.length();
		memSize += mType == null ? 0 : mType.length();
		memSize += mName == null ? 0 : mName.length();
		memSize += mDescription == null ? 0 : mDescription.length();
		memSize += mPic == null ? 0 : mPic.length();
		memSize += 4 + 4;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (PlaylistItems item : mItems) {
				if (item != null) {
					memSize += item.calculateMemSize();
				}
			}
		}
		return memSize;
	}

	public String getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getHavemore() {
		return mHavemore;
	}

	public int getId() {
		return mId;
	}

	public List<PlaylistItems> getItems() {
		return mItems;
	}

	public String getName() {
		return mName;
	}

	public String getPic() {
		return mPic;
	}

	public int getTotal() {
		return mTotal;
	}

	public String getType() {
		return mType;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// The header is checked only when the key exists, so a bare node, such as a
		// PlaylistCategoryList entry, goes straight to its fields.
		if (jsonObj.has("responseHeader") && parserResponseHeader(jsonObj)) {
			return;
		}
		// Without "response", jsonObj itself is the node, and stations are not read, so mItems
		// stays null unless setItems is called.
		if (jsonObj.has("response")) {
			JSONObject response = jsonObj.optJSONObject("response");
			if (response != null) {
				Object docsObject = response.opt("docs");
				if (docsObject instanceof JSONObject) {
					JSONObject docsJsObj = (JSONObject) docsObject;
					// A single node without "stations" leaves mItems null.
					if (docsJsObj.has("stations")) {
						JSONArray stations = docsJsObj.optJSONArray("stations");
						mItems = new JSONHelper<PlaylistItems>().parseJSONArray(
								stations, new PlaylistItems());
					}
					// the node's own fields are read below
					jsonObj = docsJsObj;
				} else if (docsObject instanceof JSONArray) {
					JSONArray docs = (JSONArray) docsObject;
					// In the array form, mItems starts empty and gathers the stations of every
					// node in order; nodes with 2 and 3 stations give 5 items.
					mItems = new ArrayList<>();
					int length = docs.length();
					for(int i = 0; i < length; i++){
						// the fields below are read from the last node
						jsonObj = docs.optJSONObject(i);
						if(jsonObj.has("stations")){
							JSONArray stations = jsonObj.optJSONArray("stations");
							List<PlaylistItems> items = new JSONHelper<PlaylistItems>().parseJSONArray(
									stations, new PlaylistItems());
							if(!CollectionUtil.isEmpty(items)){
								mItems.addAll(items);
							}
						}
					}
				}
			}
		}
		// If "response" exists but its "docs" is neither an object nor an array, the fields are
		// read from the envelope itself. org.json optInt also converts a numeric string, and gives
		// 0 when the key is missing.
		mId = jsonObj.optInt("categoryID");
		mCode = jsonObj.optString("categoryCode");
		mType = jsonObj.optString("categoryType");
		mName = jsonObj.optString("name");
		mDescription = jsonObj.optString("description");
		mPic = getImagePath(jsonObj, "JPG-600X600-STATION");
		mTotal = jsonObj.optInt("total");
		mHavemore = jsonObj.optInt("havemore");
	}

	public void setHavemore(int mHavemore) {
		this.mHavemore = mHavemore;
	}

	public void setItems(List<PlaylistItems> mItems) {
		this.mItems = mItems;
	}

	public void setTotal(int mTotal) {
		this.mTotal = mTotal;
	}

	@Override
	public String toString() {
		return "Playlist [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + "mId=" + mId + "mCode=" + mCode
				+ "mType=" + mType + "mName=" + mName + "mDescription="
				+ mDescription + "mPic=" + mPic + "mTotal=" + mTotal
				+ "mHavemore=" + mHavemore + ", \r\nmItems=" + mItems + "]\r\n";
	}
}
