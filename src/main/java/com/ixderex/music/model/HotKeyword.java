/*
 * Models a hot keyword list parsed from JSON, with helpers that group its entries by kind. parse
 * reads the list fields from response.docs or from the object itself, then turns its kvs array
 * into HotKeywordItem entries and drops those with unrecognised types. getAlbumIds and
 * getArtistIds join the codes of album or artist entries into comma-separated text, and getMusics
 * collects the entries' nested Music objects on its first call. The album and artist lists are
 * only filled through their setters.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 热词
 * 
 */
public class HotKeyword extends BaseObject implements ImagePath {

	/**
	 * id
	 */
	private int mId;
	/**
	 * 编号
	 */
	private String mCode;
	/**
	 * 类型
	 */
	private String mType;
	/**
	 * 标题
	 */
	private String mName;
	/**
	 * 描述
	 */
	private String mDescription;
	/**
	 * 热词图片URL
	 */
	private String mPic;
	/**
	 * 热词Rank
	 */
	private int mRank;
	/**
	 * 热词数量
	 */
	private int mTotal;
	/**
	 * 修改时间
	 */
	private String mModifyDate;
	/**
	 * 还有更多
	 */
	private int mHavemore;

	/**
	 * Begins empty so that addItem works before parsing; parse or setItems can replace it.
	 */
	private List<HotKeywordItem> mItems = new ArrayList<HotKeywordItem>();

	/**
	 * Built lazily by getMusics and then kept, so it is not rebuilt when mItems later changes.
	 */
	private List<Music> mMusics;

	private List<Artist> mArtists;

	private List<Album> mAlbums;

	/**
	 * Drops, through the iterator, each non-null item whose type validate rejects; null entries
	 * are kept.
	 */
	private void validate() {
		if (mItems != null) {
			Iterator<HotKeywordItem> it = mItems.iterator();
			while (it.hasNext()) {
				HotKeywordItem item = it.next();
				if (item != null) {
					if (!item.validate()) {
						it.remove();
					}
				}
			}
		}
	}

	public void addItem(HotKeywordItem item) {
		mItems.add(item);
	}

	/**
	 * The estimate counts the fields and the keyword items only, leaving out mMusics, mArtists and
	 * mAlbums.
	 */
	public long calculateMemSize() {
		long size = 0;

		size += 4; // mId
		size += (mCode == null ? 0 : mCode.length());
		size += (mType == null ? 0 : mType.length());
		size += (mName == null ? 0 : mName.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mPic == null ? 0 : mPic.length());
		size += 4; // mRank
		size += 4; // mTotal
		size += 4; // mHavemore
		size += (mModifyDate == null ? 0 : mModifyDate.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (HotKeywordItem item : mItems) {
				size += (item == null ? 0 : item.calculateMemSize());
			}
		}

		return size;
	}

	/**
	 * Each matching code is appended with a leading comma and the first comma is removed at the
	 * end, so album codes 12 and 34 give 12,34. With no album entries the result is null rather
	 * than empty text, and entries must be non-null since mType is read directly.
	 */
	public String getAlbumIds() {
		StringBuilder builder = new StringBuilder();
		if (!CollectionUtil.isEmpty(mItems)) {
			for (HotKeywordItem item : mItems) {
				if (HotKeywordItem.FOCUS_IMAGE_TYPE_ALBUM == item.mType) {
					builder.append(",").append(item.mCode);
				}
			}
		}
		if (builder.length() > 0) {
			return builder.deleteCharAt(0).toString();
		}
		return null;
	}

	public List<Album> getAlbums() {
		return mAlbums;
	}

	/**
	 * Joins artist codes the same way, so a single artist with code 7 gives 7 and no artist
	 * entries give null.
	 */
	public String getArtistIds() {
		StringBuilder builder = new StringBuilder();
		if (!CollectionUtil.isEmpty(mItems)) {
			for (HotKeywordItem item : mItems) {
				if (HotKeywordItem.FOCUS_IMAGE_TYPE_ARTIST == item.mType) {
					builder.append(",").append(item.mCode);
				}
			}
		}
		if (builder.length() > 0) {
			return builder.deleteCharAt(0).toString();
		}
		return null;
	}

	public List<Artist> getArtists() {
		return mArtists;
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

	public List<HotKeywordItem> getItems() {
		return mItems;
	}

	public String getModifyDate() {
		return mModifyDate;
	}

	public List<Music> getMusics() {
		// Built only on a call where mMusics is null and the item list is not empty; song entries
		// lacking a nested item are skipped.
		if (null == mMusics && !CollectionUtil.isEmpty(mItems)) {
			mMusics = new ArrayList<Music>();
			for (HotKeywordItem item : mItems) {
				if (HotKeywordItem.FOCUS_IMAGE_TYPE_MUSIC == item.mType && null != item.mItem) {
					mMusics.add(item.mItem);
				}
			}
			// An empty result is reset to null, so the collection is tried again on the next call.
			if (mMusics.isEmpty()) {
				mMusics = null;
			}
		}
		return mMusics;
	}

	public String getName() {
		return mName;
	}

	public String getPic() {
		return mPic;
	}

	public int getRank() {
		return mRank;
	}

	public int getTotal() {
		return mTotal;
	}

	public String getType() {
		return mType;
	}

	@Override
	protected void parse(JSONObject jsonObj) {

		// Parsing stops when a responseHeader is present and parserResponseHeader returns true;
		// without a header the object is parsed directly.
		if (jsonObj.has("responseHeader")) {
			boolean needParseHotKeyword = !parserResponseHeader(jsonObj);
			if (!needParseHotKeyword) {
				return;
			}
		}

		if (jsonObj.has("response")) {
			JSONObject response = jsonObj.optJSONObject("response");
			if (response != null) {
				// Only an object-valued docs replaces jsonObj; a docs array or a missing response
				// keeps the top-level object, and fields and kvs are then read from it.
				Object obj = response.opt("docs");
				if (obj instanceof JSONObject) {
					jsonObj = (JSONObject) obj;
				}
			}
		}
		mId = jsonObj.optInt("categoryID");
		mCode = jsonObj.optString("categoryCode");
		mType = jsonObj.optString("categoryType");
		mName = jsonObj.optString("name");
		mDescription = jsonObj.optString("description");
		mPic = getImagePath(jsonObj, "JPG-NXN-NODELIST");
		mRank = jsonObj.optInt("rank");
		mTotal = jsonObj.optInt("total");
		mHavemore = jsonObj.optInt("havemore");
		mModifyDate = jsonObj.optString("modifydate");

		// kvs is looked up on the same object the fields came from; without kvs the item list
		// keeps its prior contents.
		if (jsonObj.has("kvs")) {
			JSONArray array = jsonObj.optJSONArray("kvs");
			JSONHelper<HotKeywordItem> helper = new JSONHelper<HotKeywordItem>();
			mItems = helper.parseJSONArray(array, new HotKeywordItem());
			validate();
		}
	}

	public void setAlbums(List<Album> albums) {
		this.mAlbums = albums;
	}

	public void setArtists(List<Artist> artists) {
		this.mArtists = artists;
	}

	public void setItems(List<HotKeywordItem> items) {
		this.mItems = items;
	}

	/**
	 * Returns 0 when the list was set to null through setItems.
	 */
	public int size() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HotKeyword [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(", mId=");
		builder.append(mId);
		builder.append(", mCode=");
		builder.append(mCode);
		builder.append(", mType=");
		builder.append(mType);
		builder.append(", mName=");
		builder.append(mName);
		builder.append(", mDescription=");
		builder.append(mDescription);
		builder.append(", mPic=");
		builder.append(mPic);
		builder.append(", mRank=");
		builder.append(mRank);
		builder.append(", mTotal=");
		builder.append(mTotal);
		builder.append(", mModifyDate=");
		builder.append(mModifyDate);
		builder.append(", mHavemore=");
		builder.append(mHavemore);
		builder.append(", ");
		builder.append("\r\nmItems=");
		builder.append(mItems);
		builder.append(", ");
		builder.append("\r\nmMusics=");
		builder.append(mMusics);
		builder.append(", ");
		builder.append("\r\nmArtists=");
		builder.append(mArtists);
		builder.append(", ");
		builder.append("\r\nmAlbums=");
		builder.append(mAlbums);
		builder.append("]\r\n");
		return builder.toString();
	}
}
