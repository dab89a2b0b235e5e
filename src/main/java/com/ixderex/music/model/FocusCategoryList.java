/*
 * Parses a JSON response whose response.docs array holds category objects, asking the JSON helper
 * for a FocusCategory per element, and sums their memory estimates. parse does nothing when
 * parserResponseHeader returns true.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusCategoryList extends BaseObject {

	List<FocusCategory> mItems;

	public long calculateMemSize() {
		long size = 0;

		if (!CollectionUtil.isEmpty(mItems)) {
			for (FocusCategory item : mItems) {
				// item is used without a null check, so every list element must be non-null here.
				size += item.calculateMemSize();
			}
		}

		return size;
	}

	public List<FocusCategory> getItems() {
		return mItems;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		if (!parserResponseHeader(jsonObj)) {
			if (jsonObj.has("response")) {
				JSONObject response = jsonObj.optJSONObject("response");

				if (response.has("docs")) {
					// optJSONArray returns null when docs is not an array, and that null is handed
					// to the helper unchanged.
					JSONArray docsArray = response.optJSONArray("docs");
					JSONHelper<FocusCategory> helper = new JSONHelper<FocusCategory>();
					mItems = helper.parseJSONArray(docsArray, new FocusCategory());
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FocusCategoryList [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(", ");
		builder.append("\r\nmItems=");
		builder.append(mItems);
		builder.append("]\r\n");
		return builder.toString();
	}
}
