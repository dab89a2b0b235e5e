/*
 * Parses one group of music packs from JSON in either of two shapes, and estimates its memory
 * footprint. parse first calls parserResponseHeader from BaseObject and stops if it returns true.
 * If a "response" object is present, only its "docs" array is read, as MusicPacks items. Otherwise
 * the object itself is the group node: its category fields, four image paths, paging counts and
 * "nodeLists" items are read. calculateMemSize adds string lengths, a fixed amount for the ints
 * and each item's own estimate; MusicPackMenuList sums these estimates across its menus.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class MusicPackMenu. Parsed either from the "docs" of a response or
 * from a single group node with its "nodeLists".
 */
public class MusicPackMenu extends BaseObject implements ImagePath {

	private String categoryId;
	private String categoryCode;
	private String categoryType;
	private String picBig;
	private String picMiddle;
	private String picSmall;
	private String picMini;
	private String categoryName;
	private String description;
	private int size;
	private int offset;
	private int total;
	private int havemore;
	private String modifyDate;
	private List<MusicPacks> items;

	/**
	 * Counts characters rather than bytes, skipping null strings. For example, categoryId "12" and
	 * categoryName "Pop" with every other string null give 2 + 3 + 16 = 21, before the items are
	 * added.
	 */
	public long calculateMemSize() {
		long memSize = 0;
		memSize += categoryId == null ? 0 : categoryId.length();
		memSize += categoryCode == null ? 0 : categoryCode.length();
		memSize += categoryType == null ? 0 : categoryType.length();
		memSize += categoryName == null ? 0 : categoryName.length();
		memSize += description == null ? 0 : description.length();
		memSize += picBig == null ? 0 : picBig.length();
		memSize += picMiddle == null ? 0 : picMiddle.length();
		memSize += picSmall == null ? 0 : picSmall.length();
		memSize += picMini == null ? 0 : picMini.length();
		// One 4 each for the ints size, offset, total and havemore.
		memSize += 4 + 4 + 4 + 4;
		memSize += modifyDate == null ? 0 : modifyDate.length();
		// The loop runs only when CollectionUtil.isEmpty reports items as non-empty, and each pack
		// then adds its own estimate, including its SubMusicPack children.
		if (!CollectionUtil.isEmpty(items)) {
			for (MusicPacks item : items) {
				memSize += item.calculateMemSize();
			}
		}
		return memSize;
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

	public int getHavemore() {
		return havemore;
	}

	public List<MusicPacks> getItems() {
		return items;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public int getOffset() {
		return offset;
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

	public int getSize() {
		return size;
	}

	public int getTotal() {
		return total;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// When the header check returns true, nothing more is read, so every field keeps its
		// default.
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		// The shape is decided only by whether "response" holds an object; in that branch the
		// category and image fields stay null.
		JSONObject response = jsonObj.optJSONObject("response");
		if (response != null) {
			JSONArray docs = response.optJSONArray("docs");
			items = new JSONHelper<MusicPacks>().parseJSONArray(docs,
					new MusicPacks());
		} else {
			// org.json optString yields "" and optInt yields 0 for a missing key, so in this
			// branch absent values become empty rather than null.
			categoryId = jsonObj.optString("categoryID");
			categoryCode = jsonObj.optString("categoryCode");
			categoryType = jsonObj.optString("categoryType");
			categoryName = jsonObj.optString("name");
			description = jsonObj.optString("description");
			picBig = getImagePath(jsonObj, "JPG-1000X1000-GROUP");
			picMiddle = getImagePath(jsonObj, "JPG-600X600-GROUP");
			picSmall = getImagePath(jsonObj, "JPG-320X320-GROUP");
			picMini = getImagePath(jsonObj, "JPG-240X240-GROUP");
			offset = jsonObj.optInt("offset");
			size = jsonObj.optInt("size");
			total = jsonObj.optInt("total");
			havemore = jsonObj.optInt("havemore");
			modifyDate = jsonObj.optString("modifydate");

			// Each entry of "nodeLists" becomes a MusicPacks, which in turn reads its own
			// "stations".
			JSONArray docs = jsonObj.optJSONArray("nodeLists");
			items = new JSONHelper<MusicPacks>().parseJSONArray(docs,
					new MusicPacks());
		}
	}
}
