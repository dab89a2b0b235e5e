/*
 * Carries the details of one audio item for sharing. parse reads the id, name, description, share
 * and player URLs and three sizes of album image from response.docs. calculateMemSize sums the
 * lengths of the nine string fields, and isValid reports whether an id was obtained.
 */
package com.ixderex.music.model;

import com.ixderex.utils.TextUtil;

import org.json.JSONObject;

public class ShareMusic extends BaseObject implements ImagePath {

	/**
	 * 音频ID
	 */
	public String mItemId;

	/**
	 * 大图
	 */
	public String mPicPremium;
	public String mPicBig;
	public String mPicSmall;

	/**
	 * 音频名称
	 */
	public String mName;

	/**
	 * 音频描述
	 */
	public String mDescription;

	/**
	 * 音频分享地址
	 */
	public String mItemUrl;

	/**
	 * 音乐地址
	 */
	public String mPlayerUrl;

	/**
	 * 歌词地址
	 */
	public String mLrcUrl;

	/**
	 * Each non-null string adds its character count; mItemId "12" and mName "abc" with the rest
	 * null give 5.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += mItemId == null ? 0 : mItemId.length();
		size += mPicPremium == null ? 0 : mPicPremium.length();
		size += mPicBig == null ? 0 : mPicBig.length();
		size += mPicSmall == null ? 0 : mPicSmall.length();
		size += mName == null ? 0 : mName.length();
		size += mDescription == null ? 0 : mDescription.length();
		size += mItemUrl == null ? 0 : mItemUrl.length();
		size += mPlayerUrl == null ? 0 : mPlayerUrl.length();
		size += mLrcUrl == null ? 0 : mLrcUrl.length();
		return size;
	}

	/**
	 * A parse that stopped early leaves mItemId unset, so this checks that a docs object was
	 * actually read.
	 */
	public boolean isValid() {
		return !TextUtil.isEmpty(mItemId);
	}

	/**
	 * Only strictly positive ids pass; 0 and negative values return false.
	 */
	public static boolean isValidId(long musicId) {
		return musicId > 0;
	}

	@Override
	public String toString() {
		return "ShareMusic [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mItemId=" + mItemId
				+ ", mPicPremium=" + mPicPremium + ", mPicBig=" + mPicBig
				+ ", mPicSmall=" + mPicSmall + ", mName=" + mName
				+ ", mDescription=" + mDescription + ", mItemUrl=" + mItemUrl
				+ ", mPlayerUrl=" + mPlayerUrl + ", mLrcUrl=" + mLrcUrl + "]\r\n";
	}

	@Override
	protected void parse(JSONObject json) {

		if (json.has("responseHeader")) {
			// 解析系统处理错误
			if (parserResponseHeader(json)) {
				return;
			}
		}

		// A missing response, or a docs value that is not an object, ends parsing here with every
		// field left as it was.
		JSONObject optResponseJson = json.optJSONObject("response");
		JSONObject docsJson = optResponseJson == null ? null : optResponseJson.optJSONObject("docs");
		if (docsJson == null) {
			return;
		}
		mItemId = docsJson.optString("itemID");
		mName = docsJson.optString("name");
		mDescription = docsJson.optString("description");
		mItemUrl = docsJson.optString("itemURL");
		mPlayerUrl = docsJson.optString("playerURL");

		// Three renditions of the same album art are stored, from the 1000x1000 key for
		// mPicPremium down to the 320x320 key for mPicSmall.
		mPicPremium = getImagePath(docsJson, "JPG-1000X1000-ALBUM");
		mPicBig = getImagePath(docsJson, "JPG-600X600-ALBUM");
		mPicSmall = getImagePath(docsJson, "JPG-320X320-ALBUM");
	}
}
