/*
 * Holds a page of artists parsed from one of two JSON layouts. parse(JSONObject), reached through
 * BaseObject.parse(String), reads a "response"/"docs" search-style reply into mItems, mTotal and
 * mNum. parseJson reads a separate layout with area, genre, sex, "hotlist" and "singerlist". The
 * two paths fill different fields, and mItems stays null until one of them or setItems assigns it.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistList extends BaseObject {

	private String mNum;
	private List<Artist> mItems;

	private int mTotal;

	// properties for sub list
	private String mArea;
	private String mGenre;
	private String mGender;
	private List<Artist> mHotItems;

	/**
	 * mItems must already be assigned by parsing or setItems, or this throws NullPointerException.
	 */
	public void addItem(Artist item) {
		mItems.add(item);
	}
	
	public long calculateMemSize() {
		int tag = 0;
		// Rough estimate built from string lengths, one unit per char, plus a fixed 4; mNum "12"
		// alone contributes 2 + 4 = 6 before the lists and other strings are added.
		long size = tag + (mNum == null ? 0 : mNum.length()) + 4;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Artist item : mItems) {
				if (item != null)
					size += item.calculateMemSize();
			}
		}
		size += (mGender == null ? 0 : mGender.length()) + (mArea == null ? 0 : mArea.length()) + 
				(mGenre == null ? 0 : mGenre.length());
		if(!CollectionUtil.isEmpty(mHotItems)){
			for(Artist item : mHotItems){
				if(item != null){
					size += item.calculateMemSize();
				}
			}
		}
		
		return size;
	}

	public int getTotal() {
		return mTotal;
	}

	public List<Artist> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// Continues only when the response header reports no error; a reply without
		// "responseHeader" also continues.
		if (!parserResponseHeader(jsonObj)) {
			if (jsonObj.has("response")) {
				JSONObject res = jsonObj.optJSONObject("response");
				if (res.has("docs")) {
					Object obj = res.opt("docs");
					// docs may be the artist array itself or an object wrapping artists, paging
					// data and a favourites list.
					if (obj instanceof JSONArray) {
						JSONArray json = (JSONArray) obj;
						JSONHelper<Artist> helper = new JSONHelper<Artist>();
						mItems = helper.parseJSONArray(json, new Artist());
					} else if (obj instanceof JSONObject) {
						JSONObject jsonobj = (JSONObject) obj;
						if (jsonobj.has("artists")) {
							JSONArray json = jsonobj.optJSONArray("artists");
							JSONHelper<Artist> helper = new JSONHelper<Artist>();
							mItems = helper.parseJSONArray(json, new Artist());
						}
						if (jsonobj.has("paginator")) {
							JSONObject json = jsonobj.optJSONObject("paginator");
							mTotal = json.optInt("total_result");
						}
						// Read after "artists", so when both keys exist the favourites list
						// replaces the artists in mItems.
						if (jsonobj.has("favourite_list")) {
							JSONArray json = jsonobj.optJSONArray("favourite_list");
							JSONHelper<Artist> helper = new JSONHelper<Artist>();
							mItems = helper.parseJSONArray(json, new Artist());
						}
					}
					// mNum records how many items this reply held, e.g. 10 parsed artists give
					// "10", which differs from mTotal, the paginator's total over all pages; a
					// null or empty list leaves mNum unchanged.
					if (!CollectionUtil.isEmpty(mItems)) {
						mNum = String.valueOf(mItems.size());
					}
				}
			}
		}
	}

	/**
	 * Converts mNum back to an int; returns 0 when mNum is unset or not a number, printing the
	 * parse error.
	 */
	public int getTotalCount() {
		int count = 0;
		if (!TextUtil.isEmpty(mNum)) {
			try {
				count = Integer.parseInt(mNum);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	public void setItems(List<Artist> items) {
		mItems = items;
	}

	public String getArea() {
		return mArea;
	}

	public String getGenre() {
		return mGenre;
	}

	public String getGender() {
		return mGender;
	}

	public List<Artist> getHotItems() {
		return mHotItems;
	}

	public void parseJson(JSONObject jsonObj) {
		// optInt yields 0 for a missing or non-numeric key, so an absent area becomes the string
		// "0" rather than null.
		mArea = String.valueOf(jsonObj.optInt("area"));
		mGenre = String.valueOf(jsonObj.optInt("genre"));
		mGender = String.valueOf(jsonObj.optInt("sex"));

		JSONObject itemJson;
		JSONArray hotArray = jsonObj.optJSONArray("hotlist");
		// Each list is replaced only when its array is present; otherwise any earlier list is
		// kept.
		if (hotArray != null) {
			mHotItems = new ArrayList<Artist>();
			for (int idx = 0, len = hotArray.length(); idx < len; idx++) {
				itemJson = hotArray.optJSONObject(idx);
				Artist item = new Artist();
				item.parseJson(itemJson);
				mHotItems.add(item);
			}
		}

		JSONArray singerArray = jsonObj.optJSONArray("singerlist");
		if (singerArray != null) {
			mItems = new ArrayList<Artist>();
			
			for (int idx = 0, len = singerArray.length(); idx < len; idx++) {
				itemJson = singerArray.optJSONObject(idx);
				Artist item = new Artist();
				item.parseJson(itemJson);
				mItems.add(item);
			}
		}
	}


	/**
	 * Shows only the error state, mNum and mItems; area, genre, gender, total and hot items are
	 * left out.
	 */
	@Override
	public String toString() {
		return "ArtistList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mNum=" + mNum + ", \r\nmItems=" + mItems
				+ "]\r\n";
	}

}
