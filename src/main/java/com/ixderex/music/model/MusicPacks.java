/*
 * Parses one pack node of music packs together with its SubMusicPack entries, in either of two
 * shapes, and estimates its memory footprint. parse stops early if parserResponseHeader returns
 * true. When a "response" object is present, only its "docs" become items. Otherwise this object
 * is the node: its category fields, three image paths, price, rank, paging counts and the
 * "stations" array are read. MusicPackMenu builds these from its "nodeLists", and the estimate
 * here feeds into MusicPackMenu.calculateMemSize.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class MusicPacks. Parsed either from the "docs" of a response or from a
 * single node list with its "stations".
 */
public class MusicPacks extends BaseObject implements ImagePath {
	private String categoryId;
	private String categoryCode;
	private String categoryType;
	private String picBig;
	private String picMiddle;
	private String picSmall;
	private String categoryName;
	private String description;
	private double price;
	private int size;
	private int offset;
	private int total;
	private int havemore;
	private int rank;
	private int subCount;
	private String modifyDate;
	private List<SubMusicPack> items;

	/**
	 * Characters of each non-null string plus fixed sizes, plus each sub pack's estimate; for
	 * example, categoryCode "AB" alone gives 2 + 16 = 18.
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
		// 8 for the double price plus 4 + 4 for ints.
		memSize += 8 + 4 + 4;
		memSize += modifyDate == null ? 0 : modifyDate.length();
		if (!CollectionUtil.isEmpty(items)) {
			for (SubMusicPack item : items) {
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

	public List<SubMusicPack> getItems() {
		return items;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getPicBig() {
		return picBig;
	}

	public String getPicMiddle() {
		return picMiddle;
	}

	public String getPicSmall() {
		return picSmall;
	}

	public double getPrice() {
		return price;
	}

	public int getRank() {
		return rank;
	}

	public int getSubCount() {
		return subCount;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		JSONObject response = jsonObj.optJSONObject("response");
		// If "response" holds an object, only items are set, and every category field keeps its
		// default.
		if (response != null) {
			JSONArray docs = response.optJSONArray("docs");
			items = new JSONHelper<SubMusicPack>().parseJSONArray(docs,
					new SubMusicPack());
		} else {
			categoryId = jsonObj.optString("categoryID");
			categoryCode = jsonObj.optString("categoryCode");
			categoryType = jsonObj.optString("categoryType");
			categoryName = jsonObj.optString("name");
			description = jsonObj.optString("description");
			// The big image uses an NXN key, while the middle and small images use fixed sizes.
			picBig = getImagePath(jsonObj, "JPG-NXN-NODELIST");
			picMiddle = getImagePath(jsonObj, "JPG-600X600-NODELIST");
			picSmall = getImagePath(jsonObj, "JPG-320X320-NODELIST");
			// org.json optDouble returns NaN for a missing or non-numeric price, not 0.
			price = jsonObj.optDouble("price");
			rank = jsonObj.optInt("rank");
			modifyDate = jsonObj.optString("modifydate");
			offset = jsonObj.optInt("offset");
			size = jsonObj.optInt("size");
			total = jsonObj.optInt("total");
			havemore = jsonObj.optInt("havemore");
			subCount = jsonObj.optInt("subCount");
			// Each entry in "stations" becomes a SubMusicPack.
			JSONArray docs = jsonObj.optJSONArray("stations");
			items = new JSONHelper<SubMusicPack>().parseJSONArray(docs,
					new SubMusicPack());
		}
	}
}
