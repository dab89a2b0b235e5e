package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MusicRequestDownload.
 * 
 * Result of a music download request: the order id.
 */
public class MusicRequestDownload extends BaseObject {

	private String mOrderId;

	public long calculateMemSize() {
		
		// Always 0; the order id is not counted.
		return 0;
	}

	public String getOrderId() {
		return mOrderId;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		try {
			// Any missing level throws; the exception is printed and the order id stays null.
			mOrderId = jsonObj.getJSONObject("response").getJSONObject("docs").getString("orderid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
