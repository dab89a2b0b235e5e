/*
 * Holds a product listing read from a JSON response. parse either fills name, type, description
 * and a list of Product items from result.product, or keeps the raw result text, depending on the
 * error code inherited from BaseObject. calculateMemSize totals string lengths plus each item's
 * own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmProductList extends BaseObject {

	private String mName, mDesc, mType, mResult;

	private List<Product> mItems;

	private void setItems(List<Product> items) {
		mItems = items;
	}

	/**
	 * Counts one unit per character of each non-null string and adds each non-null item's
	 * estimate; a null or empty list adds nothing.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (mName == null ? 0 : mName.length());
		size += (mDesc == null ? 0 : mDesc.length());
		size += (mType == null ? 0 : mType.length());
		size += (mResult == null ? 0 : mResult.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Product item : mItems) {
				size += (item == null ? 0 : item.calculateMemSize());
			}
		}
		return size;
	}

	public String getDesc() {
		return mDesc;
	}

	public List<Product> getItems() {
		return mItems;
	}

	public String getName() {
		return mName;
	}

	public String getResult() {
		return mResult;
	}

	public String getType() {
		return mType;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// Only code 50000 takes the product path; any other code keeps result as plain text in
		// mResult and leaves name, type, description and items null.
		if (getErrorCode() == 50000) {
			try {
				// getJSONObject throws when result or product is missing, which lands in the catch
				// and leaves the fields at null.
				JSONObject product = jsonObj.getJSONObject("result").getJSONObject("product");

				mName = product.optString("name");
				mType = product.optString("type");
				mDesc = product.optString("desc");

				JSONArray detailArray = product.optJSONArray("detail");
				// optJSONArray yields null when detail is missing, and that null is passed to the
				// helper as is.
				setItems(new JSONHelper<Product>().parseJSONArray(detailArray, new Product()));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mResult = jsonObj.optString("result");
		}
	}
}
