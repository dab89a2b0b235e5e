/*
 * Parses an order-query envelope: a non-zero "code" records the error code and "msg", and stops.
 * Otherwise the error code is set to 50000, and each element of data's "docs" array becomes a
 * PayOrder.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrderList extends BaseObject {

	private List<PayOrder> items;

	/**
	 * Returns 0 whatever items were parsed.
	 */
	public long calculateMemSize() {
		return 0;
	}
	public List<PayOrder> getItems() {
		return items;
	}
	@Override
	protected void parse(JSONObject jsonObj) {
		int code = jsonObj.optInt("code");
		if (code != 0) {
			setErrorCode(code);
			setErrorDescription(jsonObj.optString("msg"));
			return;
		}
		setErrorCode(50000);
		// Without a "data" object, items stays null.
		JSONObject dataObj = jsonObj.optJSONObject("data");
		if (dataObj == null) {
			return;
		}
		JSONArray docs = dataObj.optJSONArray("docs");
		items = new JSONHelper<PayOrder>().parseJSONArray(docs, new PayOrder());
	}
}
