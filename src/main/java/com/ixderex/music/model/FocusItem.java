/*
 * Represents one entry of a focus list parsed from a JSON object. parse maps the contentType
 * string to a numeric type from 1 to 8, or 0 if unrecognised. It reads the text fields and three
 * image sizes, and parses an optional nested item as a Music. validate accepts only the mapped
 * types, and FocusList uses it to drop unrecognised entries. calculateMemSize sums string lengths,
 * four for the type and the nested Music estimate.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class FocusItem extends BaseObject implements ImagePath {

	/**
	 * Content type strings accepted in contentType; getType maps each to the FOCUS_IMAGE_TYPE
	 * constant of the same kind.
	 */
	private static final String CT_ARTIST = "CT_ARTIST";
	private static final String CT_ALBUM = "CT_ALBUM";
	private static final String CT_SUBJECT = "CT_SUBJECT";
	private static final String CT_SONGLIST = "CT_SONGLIST";
	private static final String CT_SONG = "CT_SONG";
	private static final String CT_RADIO = "CT_RADIO";
	private static final String CT_RANKLIST = "CT_RANKLIST";
	private static final String CT_URL = "CT_URL";

	/**
	 * Numeric values stored in mType; 0 stays reserved for content types getType does not
	 * recognise.
	 */
	public static final int FOCUS_IMAGE_TYPE_ARTIST = 1;
	public static final int FOCUS_IMAGE_TYPE_ALBUM = 2;
	public static final int FOCUS_IMAGE_TYPE_TOPIC = 3;
	public static final int FOCUS_IMAGE_TYPE_MUSIC = 4;
	public static final int FOCUS_IMAGE_TYPE_SONGLIST = 5;
	public static final int FOCUS_IMAGE_TYPE_RADIO = 6;
	public static final int FOCUS_IMAGE_TYPE_RANKLIST = 7;
	public static final int FOCUS_IMAGE_TYPE_URL = 8;

	public String mImageUrl; // 对应pic-JPG-NXN-KV
	public String mTitle;
	public String mDescription;
	public int mType; // 对应ContentType
	public String mImageUrl_320; // 对应pic-JPG-320X320-KV,
	public String mImageUrl_600; // 对应pic-JPG-600X600-KV
	public String mCode;

	public Music mItem; // 不是所有对象都能提供

	public long calculateMemSize() {
		long size = 0;

		size += (mImageUrl == null ? 0 : mImageUrl.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += 4; // mType
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mCode == null ? 0 : mCode.length());
		size += (mImageUrl_320 == null ? 0 : mImageUrl_320.length());
		size += (mImageUrl_600 == null ? 0 : mImageUrl_600.length());

		size += (mItem == null ? 0 : mItem.calculateMemSize());

		return size;
	}

	/**
	 * Compares against each CT_ string in turn, so CT_SONG gives 4 and an unknown or empty string
	 * gives 0. The argument must be non-null, which holds here because optString never returns
	 * null.
	 */
	private int getType(String focusImageType) {
		if (focusImageType.equals(CT_ARTIST))
			return FOCUS_IMAGE_TYPE_ARTIST;
		else if (focusImageType.equals(CT_ALBUM))
			return FOCUS_IMAGE_TYPE_ALBUM;
		else if (focusImageType.equals(CT_SUBJECT))
			return FOCUS_IMAGE_TYPE_TOPIC;
		else if (focusImageType.equals(CT_SONG))
			return FOCUS_IMAGE_TYPE_MUSIC;
		else if (focusImageType.equals(CT_SONGLIST))
			return FOCUS_IMAGE_TYPE_SONGLIST;
		else if (focusImageType.equals(CT_RADIO))
			return FOCUS_IMAGE_TYPE_RADIO;
		else if (focusImageType.equals(CT_RANKLIST))
			return FOCUS_IMAGE_TYPE_RANKLIST;
		else if (focusImageType.equals(CT_URL))
			return FOCUS_IMAGE_TYPE_URL;
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		mType = getType(jsonObj.optString("contentType"));
		mDescription = jsonObj.optString("description");
		// contentID is read as an int and turned into text, so a missing or non-numeric id becomes
		// the string 0.
		mCode = String.valueOf(jsonObj.optInt("contentID"));
		mTitle = jsonObj.optString("name");

		mImageUrl = getImagePath(jsonObj, "JPG-NXN-KV");
		mImageUrl_320 = getImagePath(jsonObj, "JPG-320X320-KV");
		mImageUrl_600 = getImagePath(jsonObj, "JPG-600X600-KV");

		// mItem stays null unless item is present; when it is, a fresh Music parses the nested
		// object directly.
		if (jsonObj.has("item")) {
			JSONObject musicResult = jsonObj.optJSONObject("item");
			mItem = new Music();
			mItem.parse(musicResult);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FocusItem [mImageUrl=");
		builder.append(mImageUrl);
		builder.append(", mTitle=");
		builder.append(mTitle);
		builder.append(", mDescription=");
		builder.append(mDescription);
		builder.append(", mType=");
		builder.append(mType);
		builder.append(", mImageUrl_320=");
		builder.append(mImageUrl_320);
		builder.append(", mImageUrl_600=");
		builder.append(mImageUrl_600);
		builder.append(", mCode=");
		builder.append(mCode);
		builder.append(", ");
		builder.append("\r\nmItem=");
		builder.append(mItem);
		builder.append("]\r\n");
		return builder.toString();
	}

	/**
	 * True only for types 1 to 8, that is, any content type getType recognised; 0 fails.
	 */
	public boolean validate() {
		return mType >= 1 && mType <= 8;
	}
}
