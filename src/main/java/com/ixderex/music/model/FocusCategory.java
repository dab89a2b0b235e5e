/*
 * Models a category of focus lists parsed from JSON. parse accepts either a wrapped response whose
 * response.docs object carries a nodeLists array and the category fields, or a bare object with
 * those fields at top level. The JSON helper is asked for a FocusList for each nodeLists element.
 * calculateMemSize adds four per int field, one per string character and the nested lists'
 * estimates, and toString dumps every field with the lists.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusCategory extends BaseObject implements ImagePath {

	private String mCode, mType, mName, mDescription, mPic;

	private int mId, mTotal, mHavemore;

	private List<FocusList> mItems;

	public long calculateMemSize() {
		long size = 0;

		size += 4; // mId
		size += (mCode == null ? 0 : mCode.length());
		size += (mType == null ? 0 : mType.length());
		size += (mName == null ? 0 : mName.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mPic == null ? 0 : mPic.length());
		size += 4; // mTotal
		size += 4; // mHavemore
		if (!CollectionUtil.isEmpty(mItems)) {
			for (FocusList item : mItems) {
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

	public List<FocusList> getItems() {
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
		// Fields are parsed when there is no responseHeader, or when parserResponseHeader returns
		// false; a true result skips all parsing and leaves every field at its default.
		if (!jsonObj.has("responseHeader") || !parserResponseHeader(jsonObj)) {
			JSONObject docs = null;
			if (jsonObj.has("response")) {
				JSONObject response = jsonObj.optJSONObject("response");

				if (response.has("docs")) {
					// docs is read with optJSONObject, so a docs array yields null, fails the
					// instanceof test and leaves docs null.
					Object obj = response.optJSONObject("docs");
					if (obj instanceof JSONObject) {
						docs = (JSONObject) obj;
						if (docs.has("nodeLists")) {
							JSONArray array = docs.optJSONArray("nodeLists");
							JSONHelper<FocusList> helper = new JSONHelper<FocusList>();
							List<FocusList> listsResult = helper.parseJSONArray(array, new FocusList());
							mItems = listsResult;
						}
					}
				}
			}
			// When docs was found the category fields come from it; otherwise they are read from
			// the top-level object, so both shapes fill the same fields.
			if (docs != null) {
				jsonObj = docs;
			}
			// optInt and optString give 0 and an empty string for missing keys, so absent keys
			// leave no nulls in these fields.
			mId = jsonObj.optInt("categoryID");
			mCode = jsonObj.optString("categoryCode");
			mType = jsonObj.optString("categoryType");
			mName = jsonObj.optString("name");
			mDescription = jsonObj.optString("description");
			// The picture URL is looked up through the ImagePath helper under the JPG-NXN-GENRE
			// key.
			mPic = getImagePath(jsonObj, "JPG-NXN-GENRE");

			mTotal = jsonObj.optInt("total");
			mHavemore = jsonObj.optInt("havemore");
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FocusCategory [mErrorCode=");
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
		builder.append(", mTotal=");
		builder.append(mTotal);
		builder.append(", mHavemore=");
		builder.append(mHavemore);
		builder.append(", ");
		builder.append("\r\nmItems=");
		builder.append(mItems);
		builder.append("]\r\n");
		return builder.toString();
	}
}
