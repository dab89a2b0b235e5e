/*
 * Picks one image URL for an artist from the first document of a search-style reply, together with
 * its author name and size strings. parse stops early when the response header reports an error.
 * Otherwise it tries artist pictures from largest to smallest and falls back to album pictures in
 * the same order, passing the chosen key value through ImageUtil.createImageUrl.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Avatar extends BaseObject {	
	public String mUrl;
	public String mAuthor;
	public String mHeight;
	public String mWidth;
	
	/**
	 * Estimate is the total length of the four strings.
	 */
	public long calculateMemSize() {
		int tag = 0;
		long size = tag + (mUrl == null?0:mUrl.length()) 
				+ (mAuthor == null?0:mAuthor.length())
				+(mHeight == null?0 : mHeight.length())
				+(mWidth == null?0: mWidth.length());
		return size;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		try {
			// getJSONObject throws when "response" is absent; the catch below then leaves every
			// field as it was.
			JSONObject response = jsonObj.getJSONObject("response");
			JSONArray docs = response.optJSONArray("docs");
			if (docs != null) {
				// Only the first document is used; any further ones are ignored.
				JSONObject doc0 = docs.optJSONObject(0);
				if (doc0 != null) {
					mAuthor = doc0.optString("Name");
					JSONObject attribute = doc0.optJSONObject("Attribute");
					if (attribute != null) {
						mUrl = findArtistPic(attribute);
						// Album pictures are tried only when the artist lookup gives empty text.
						if (TextUtil.isEmpty(mUrl)) {
							mUrl = findAlbumPic(attribute);
						}
						// Size strings come from the attribute object whichever picture was
						// chosen; optString gives "" when a key is missing.
						mWidth = attribute.optString("sizew");
						mHeight = attribute.optString("sizeh");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Find suitable url for artist avatar.
	 * 
	 * 1 if the url value of [JPG-600X600-ARTIST] is empty, use [JPG-320X320-ARTIST] instead
     * 2 if [JPG-320X320-ARTIST] is also empty, use [JPG-240X240-ARTIST] instead.
	 * @param attribute
	 * @return
	 */
	private String findArtistPic(JSONObject attribute) {
		String url = attribute.optString("JPG-600X600-ARTIST");
		if (TextUtil.isEmpty(url)) {
			url = attribute.optString("JPG-320X320-ARTIST");
		}
		return ImageUtil.createImageUrl(TextUtil.isEmpty(url) ? attribute.optString("JPG-240X240-ARTIST"):url);
	}
	
	/**
	 * Find suitable url for album pic.
	 * 
	 * @param attribute
	 * @return
	 */
	private String findAlbumPic(JSONObject attribute) {
		// Same 600, 320, 240 fallback as findArtistPic, over the album keys.
		String url = attribute.optString("JPG-600X600-ALBUM");
		if (TextUtil.isEmpty(url)) {
			url = attribute.optString("JPG-320X320-ALBUM");
		}
		return ImageUtil.createImageUrl(TextUtil.isEmpty(url) ? attribute.optString("JPG-240X240-ALBUM"):url);
	}
	

	@Override
	public String toString() {
		return "Avatar [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mUrl=" + mUrl + ", mAuthor=" + mAuthor + ", mHeight="
				+ mHeight + ", mWidth=" + mWidth + "]";
	}

}
