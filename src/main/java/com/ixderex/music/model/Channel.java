/*
 * Describes a station or category with its metadata and optional music items. parse reads either a
 * wrapped reply, where "response"/"docs" is an object holding "stationItems" and the station
 * fields, or a bare station object. It then fills every metadata field from whichever object it
 * settled on. calculateMemSize sums string lengths, fixed constants and the size of each music
 * item.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends BaseObject implements ImagePath {

	public String mName;
	public String mChannelId;
	public String mArtistId;
	public String mThumb;
	public String mMusicCount;
	public String mCode;
	public String mType;
	public int mHavemore;
	public String mDescription;
	public int mFavorivateCount;
	public int mListenCount;
	public int mLikeCount;
	public String mTag;
	public int mRank;
	public String mModifyDate;
	public List<Music> mItems;

	/**
	 * mItems is null until parse finds "stationItems" or setItems is called; calling this earlier
	 * throws NullPointerException.
	 */
	public void addItem(Music item) {
		mItems.add(item);
	}
	
	public long calculateMemSize() {
		int tag = 0;
		long size = tag + (mName == null?0:mName.length()) 
				+ (mChannelId == null?0:mChannelId.length()) 
				+ (mArtistId == null?0:mArtistId.length())
				+ (mThumb == null?0:mThumb.length())
				+ (mMusicCount == null?0:mMusicCount.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music music : mItems) {
				LogUtil.d("caculateMemSize in Channel...music : "+music);
				if (music != null)
					size += music.calculateMemSize();
			}
		}
		// Beyond the strings, a fixed 20 is always added here, so mCode "ab" with the other
		// strings in this sum null adds 22.
		size += (mCode == null ? 0 : mCode.length()) 
				+ (mType == null ? 0 : mType.length()) 
				+ 4
				+ (mDescription == null ? 0 : mDescription.length()) 
				+ 4 
				+ 4
				+ 4
				+ (mTag == null ? 0 : mTag.length()) 
				+ 4 
				+ (mModifyDate == null ? 0 : mModifyDate.length()) ;
				
		return size;
	}

	public List<Music> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// Header checking runs only when the key exists; an error status stops parsing with all
		// fields unchanged.
		if (jsonObj.has("responseHeader")) {
			if(parserResponseHeader(jsonObj)){
				return;
			}
		}
		if (jsonObj.has("response")) {
			JSONObject json = jsonObj.optJSONObject("response");
			if (json.has("docs")) {
				Object obj = json.opt("docs");
				// When docs is an array or absent, the items stay unset and the fields below are
				// read from the top-level object.
				if (obj instanceof JSONObject) {
					JSONObject json1 = (JSONObject) obj;
					if (json1.has("stationItems")) {
						JSONArray array = json1.optJSONArray("stationItems");
						JSONHelper<Music> helper = new JSONHelper<Music>();
						mItems = helper.parseJSONArray(array, new Music());
					}
					// Switches the source of the fields below to the docs object.
					jsonObj = json1;
				}
			}
		}

		// Set to "0" for every channel parsed here.
		mArtistId = "0";
		mName = jsonObj.optString("name");
		// Missing numeric keys give 0, so mChannelId and mMusicCount become "0" rather than null.
		mChannelId = String.valueOf(jsonObj.optInt("categoryID"));
		mMusicCount = String.valueOf(jsonObj.optInt("total"));
		// Looks up the "JPG-600X600-STATION" entry in this object's "imagePathMap" array.
		mThumb = getImagePath(jsonObj, "JPG-600X600-STATION");
		mCode = jsonObj.optString("categoryCode");
		mType = jsonObj.optString("categoryType");
		mDescription = jsonObj.optString("description");
		mFavorivateCount = jsonObj.optInt("favorivateCount");
		mListenCount = jsonObj.optInt("listenCount");
		mLikeCount = jsonObj.optInt("likeCount");
		mTag = jsonObj.optString("tag");
		mRank = jsonObj.optInt("rank");
		mModifyDate = jsonObj.optString("modifyDate");
	}

	public void setItems(List<Music> items) {
		mItems = items;
	}

	@Override
	public String toString() {
		return "Channel [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mName=" + mName + ", mChannelId=" + mChannelId
				+ ", mArtistId=" + mArtistId + ", mThumb=" + mThumb + ", mCount=" + mMusicCount + ", mCode=" + mCode + ", mType=" + mType + ", mHavemore="
				+ mHavemore + ", mDescription=" + mDescription + ", mFavorivateCount=" + mFavorivateCount + ", mListenCount=" + mListenCount + ", mLikeCount=" + mLikeCount
				+ ", mTag=" + mTag + ", mRank=" + mRank + ", mModifyDate=" + mModifyDate
				+ ", \r\nmItems=" + mItems + "]\r\n";
	}	
	

}
