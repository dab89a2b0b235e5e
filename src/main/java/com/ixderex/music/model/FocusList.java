/*
 * Models a focus list parsed from JSON. parse reads the list fields either from response.docs or
 * from the object itself, turns a kvs array under docs into FocusItem entries, then prunes entries
 * whose type is unrecognised. FocusCategory asks the JSON helper for FocusList elements from its
 * nodeLists array. The item list can also be replaced through setItems or extended through
 * addItem, and size and calculateMemSize tolerate a null list.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusList extends BaseObject implements ImagePath {

	private String mCode, mType, mName, mDescription, mPic, mModifyDate;

	private int mId, mRank, mTotal, mHavemore;

	/**
	 * Starts as an empty list so that addItem works before parsing. parse or setItems may replace
	 * it later, and addItem needs it to be non-null.
	 */
	private List<FocusItem> mItems = new ArrayList<FocusItem>();

	/**
	 * Removes every non-null item whose validate fails, going through the iterator so the walk
	 * stays valid; null entries stay in place.
	 */
	private void validate() {
		if (mItems != null) {
			Iterator<FocusItem> it = mItems.iterator();
			while (it.hasNext()) {
				FocusItem item = it.next();
				if (item != null) {
					if (!item.validate()) {
						it.remove();
					}
				}
			}
		}
	}

	public void addItem(FocusItem item) {
		mItems.add(item);
	}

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
			for (FocusItem item : mItems) {
				size += (item == null ? 0 : item.calculateMemSize());
			}
		}

		return size;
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

	public List<FocusItem> getItems() {
		return mItems;
	}

	public String getModifyDate() {
		return mModifyDate;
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
			boolean needParseFocusList = !parserResponseHeader(jsonObj);
			if (!needParseFocusList) {
				return;
			}
		}
		JSONObject kvs = null;
		if (jsonObj.has("response")) {
			JSONObject response = jsonObj.optJSONObject("response");

			if (response != null) {
				// opt with an instanceof check accepts docs only when it is an object, so a docs
				// array or missing docs leaves kvs null.
				Object obj = response.opt("docs");
				if (obj instanceof JSONObject) {
					kvs = (JSONObject) obj;
					if (kvs.has("kvs")) {
						JSONArray array = kvs.optJSONArray("kvs");
						JSONHelper<FocusItem> helper = new JSONHelper<FocusItem>();
						// The helper's result replaces the initial list, and validate runs right
						// after so no item with an unknown type stays after parsing.
						mItems = helper.parseJSONArray(array, new FocusItem());
						validate();
					}
				}
			}
		}
		// The list fields come from docs when it was found and otherwise from the passed object;
		// in the bare case no kvs are read and mItems keeps its prior contents.
		if (kvs != null) {
			jsonObj = kvs;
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
	}

	public void setItems(List<FocusItem> items) {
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
		builder.append("FocusList [mErrorCode=");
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
		builder.append("]\r\n");
		return builder.toString();
	}
}
