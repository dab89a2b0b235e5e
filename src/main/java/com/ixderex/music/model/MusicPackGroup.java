/*
 * Holds one category group with its text fields and four cover images, all read from a single JSON
 * object without any response header check.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * Every field is private and set only by parse, so callers read them through the getters.
 */
public class MusicPackGroup extends BaseObject implements ImagePath {

	private String categoryId;

	private String categoryCode;

	private String categoryType;

	private String categoryName;

	private String description;

	private String picBig;

	private String picMiddle;

	private String picSmall;

	private String picMini;

	/**
	 * Sums the lengths of all nine strings as a rough size estimate; null fields add 0.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (categoryId == null ? 0 : categoryId.length());
		size += (categoryCode == null ? 0 : categoryCode.length());
		size += (categoryType == null ? 0 : categoryType.length());
		size += (categoryName == null ? 0 : categoryName.length());
		size += (description == null ? 0 : description.length());
		size += (picBig == null ? 0 : picBig.length());
		size += (picMiddle == null ? 0 : picMiddle.length());
		size += (picSmall == null ? 0 : picSmall.length());
		size += (picMini == null ? 0 : picMini.length());
		return size;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public String getDescription() {
		return description;
	}

	public String getPicBig() {
		return picBig;
	}

	public String getPicMiddle() {
		return picMiddle;
	}

	public String getPicMini() {
		return picMini;
	}

	public String getPicSmall() {
		return picSmall;
	}

	@Override
	protected void parse(JSONObject jo) {
		// optString gives an empty string for absent keys, so parse does not leave these fields
		// null.
		categoryId = jo.optString("categoryID");
		categoryCode = jo.optString("categoryCode");
		categoryType = jo.optString("categoryType");
		categoryName = jo.optString("name");
		description = jo.optString("description");
		// Names map to sizes differently than in Music: big is 1000, middle 600, small 320 and
		// mini 240 pixels.
		picBig = getImagePath(jo, "JPG-1000X1000-GROUP");
		picMiddle = getImagePath(jo, "JPG-600X600-GROUP");
		picSmall = getImagePath(jo, "JPG-320X320-GROUP");
		picMini = getImagePath(jo, "JPG-240X240-GROUP");
	}

}
