/*
 * Represents one hot keyword entry parsed from JSON. parse maps contentType to a numeric type from
 * 1 to 5, or 0 if unrecognised. It reads name, description, code and one image URL, and parses an
 * optional nested item as a Music. validate accepts only the mapped types; HotKeyword uses it to
 * prune entries and groups entries by these numbers in its id and music helpers.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class HotKeywordItem extends BaseObject implements ImagePath {

	/**
	 * Only these five content types are recognised; any other string maps to 0.
	 */
	private static final String CT_ARTIST = "CT_ARTIST";
	private static final String CT_ALBUM = "CT_ALBUM";
	private static final String CT_SUBJECT = "CT_SUBJECT";
	private static final String CT_SONGLIST = "CT_SONGLIST";
	private static final String CT_SONG = "CT_SONG";

	/**
	 * Values stored in mType; they match FocusItem's constants 1 to 5 by number.
	 */
	public static final int FOCUS_IMAGE_TYPE_ARTIST = 1;
	public static final int FOCUS_IMAGE_TYPE_ALBUM = 2;
	public static final int FOCUS_IMAGE_TYPE_TOPIC = 3;
	public static final int FOCUS_IMAGE_TYPE_MUSIC = 4;
	public static final int FOCUS_IMAGE_TYPE_SONGLIST = 5;

	public String mImageUrl; // 对应pic-JPG-NXN-KV
	public String mDescription;
	public int mType; // 对应ContentType
	public String mCode;
	public String mName;

	public Music mItem; // 不是所有对象都能提供

	public long calculateMemSize() {
		long size = 0;

		size += (mImageUrl == null ? 0 : mImageUrl.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += 4; // mType
		size += (mName == null ? 0 : mName.length());
		size += (mCode == null ? 0 : mCode.length());
		size += (mItem == null ? 0 : mItem.calculateMemSize());

		return size;
	}

	/**
	 * Checks each CT_ string in order, so CT_ALBUM gives 2, while CT_RADIO, which FocusItem
	 * recognises, gives 0 here.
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
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		mType = getType(jsonObj.optString("contentType"));
		mDescription = jsonObj.optString("description");
		// A missing or non-numeric contentID becomes the text 0.
		mCode = String.valueOf(jsonObj.optInt("contentID"));
		mName = jsonObj.optString("name");
		mImageUrl = getImagePath(jsonObj, "JPG-NXN-KV");
		if (jsonObj.has("item")) {
			JSONObject musicResult = jsonObj.optJSONObject("item");
			mItem = new Music();
			mItem.parse(musicResult);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HotKeywordItem [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(", mImageUrl=");
		builder.append(mImageUrl);
		builder.append(", mDescription=");
		builder.append(mDescription);
		builder.append(", mName=");
		builder.append(mName);
		builder.append(", mCode=");
		builder.append(mCode);
		builder.append(", mType=");
		builder.append(mType);
		builder.append(", ");
		builder.append("\r\nmItem=");
		builder.append(mItem);
		builder.append("]\r\n");
		return builder.toString();
	}

	/**
	 * True for types 1 to 5; 0 fails, so HotKeyword drops entries whose content type was not
	 * recognised.
	 */
	public boolean validate() {
		return mType >= 1 && mType <= 5;
	}
}
