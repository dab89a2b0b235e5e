/*
 * Parses one album from JSON into public fields, from either a direct album object or the first
 * entry of a response.docs array. It then parses any songlist into Music items, handing JSONHelper
 * a Music instance as the element type. isValidPrice treats a price code of zero or below as
 * valid. calculateMemSize estimates size as string lengths plus 4 per numeric field plus each
 * track's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album extends BaseObject implements ImagePath {

    public String mAlbumId;
    public String mArtistUid;
    public String mArtist;
    public String mTitle;
    public String mArtistId;
    public int mMusicCount;
    public String mDescription;
    public String mPublishTime;
    public String mPicSmall;
    public String mPicBig;
    public String mPublisher;
    public String mVersion;
    public String mCloudDate;
    public List<Music> mItems;
    public String mPic1000;
    public float mAlbumPriceCode;

    public Album() {

    }

    @Override
    protected void parse(JSONObject obj) {
        // The header is only checked when a responseHeader key exists; when parserResponseHeader
        // returns true nothing else is parsed.
        if (obj.has("responseHeader") && parserResponseHeader(obj)) {
            return;
        }
        if (obj.has("response")) { 
            JSONObject jsonObject = obj.optJSONObject("response");
            if (jsonObject.has("docs")) {
            	Object object = jsonObject.opt("docs");
            	if (object instanceof JSONArray) {
            		JSONArray jsonArray = (JSONArray) object;
            		// If docs is an empty array or not an array, the outer object itself is read
            		// as the album.
            		if (jsonArray.length() > 0) {
                        obj = jsonArray.optJSONObject(0);
                    }
            	}
            }
        }
        String strPrice = obj.optString("albumPriceCode");
        // Only a non-empty price string is converted; text that is not a number makes
        // Float.parseFloat throw NumberFormatException, which is not caught here.
        if (!TextUtil.isEmpty(strPrice)) {
            mAlbumPriceCode = Float.parseFloat(strPrice);
        }
        mAlbumId = obj.optString("albumID");
        mVersion = obj.optString("version");
        if (mAlbumId != null) {
            mAlbumId = mAlbumId.trim();
        }
        mTitle = obj.optString("name");
        mPublishTime = obj.optString("releasedate");
        mMusicCount = obj.optInt("totaltrack");
        mDescription = obj.optString("description");

        mPicSmall = getImagePath(obj, "JPG-320X320-ALBUM");
        mPicBig = getImagePath(obj, "JPG-600X600-ALBUM");
        mPic1000 = getImagePath(obj, "JPG-1000X1000-ALBUM");

        JSONArray jsonArray = null;

        // CP Info
        jsonArray = obj.optJSONArray("cpInfo");
        if (jsonArray != null && jsonArray.length() > 0) {
            mPublisher = jsonArray.optJSONObject(0).optString("cpGroupName");
        }

        // Singer Info
        mArtistUid = "";

        // Artists
        jsonArray = obj.optJSONArray("artists");
        if (jsonArray != null) {
            StringBuilder artistId = new StringBuilder();
            StringBuilder artist = new StringBuilder();
            int len = jsonArray.length();
            // Each id and name is followed by a comma, and the final comma is cut below; for ids
            // "7" and "9" the builder holds "7,9," and mArtistId becomes "7,9". An empty array
            // leaves both fields as they were.
            for (int t = 0; t < len; t++) {
                JSONObject artistObj = jsonArray.optJSONObject(t);
                artistId.append(artistObj.optString("artistID")).append(",");
                artist.append(artistObj.optString("artistname")).append(",");
            }

            if (artistId.length() > 0) {
                mArtistId = artistId.substring(0, artistId.length() - 1);
            }

            if (artist.length() > 0) {
                mArtist = artist.substring(0, artist.length() - 1);
            }
        }

        if (obj.has("songlist")) {

            jsonArray = obj.optJSONArray("songlist");
            mItems = new JSONHelper<Music>().parseJSONArray(jsonArray, new Music());
        }

        // Runs last, so for records tagged as albums object_id overrides the albumID read above.
        if ("album".equals(obj.optString("object_type"))) {
            mAlbumId = obj.optString("object_id");
            mCloudDate = obj.optString("dateline");
        }
    }

    @Override
    public String toString() {
        return "Album [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mAlbumId="
                + mAlbumId + ", mArtistUid=" + mArtistUid + ", mArtist=" + mArtist + ", mTitle=" + mTitle
                + ", mArtistId=" + mArtistId + ", mMusicCount=" + mMusicCount + ", mDescription=" + mDescription
                + ", mPublishTime=" + mPublishTime + ", mPicSmall=" + mPicSmall + ", mPicBig=" + mPicBig
                + ", mPublisher=" + mPublisher + ", " + "\r\nmItems=" + mItems + "]\r\n";
    }


    public void addItem(Music music) {
        // Requires mItems to be non-null, as set by a parsed songlist or setItems.
        mItems.add(music);
    }


    public List<Music> getItems() {
        return mItems;
    }


    public void setItems(List<Music> items) {
        mItems = items;
    }

    public int getTotalCount() {
        return mMusicCount;
    }

    public boolean isValidPrice() {
        // Valid means no positive price code: a missing field leaves the default 0, which counts
        // as valid, while 1.5 does not.
        return mAlbumPriceCode <= 0;
    }

	@Override
	public long calculateMemSize() {
		long memSize = 0;
		// Counts the characters of each string field, with null counting zero, plus 4 for each of
		// the two numeric fields.
		memSize += (null == mAlbumId ? 0 : mAlbumId.length())
				   + (null == mArtistUid ? 0 : mArtistUid.length())
				   + (null == mArtist ? 0 : mArtist.length())
				   + (null == mTitle ? 0 : mTitle.length())
				   + (null == mArtistId ? 0 : mArtistId.length())
				   + 4// mMusicCount
				   + (null == mDescription ? 0 : mDescription.length())
				   + (null == mPublishTime ? 0 : mPublishTime.length())
				   + (null == mPicSmall ? 0 : mPicSmall.length())
				   + (null == mPicBig ? 0 : mPicBig.length())
				   + (null == mPublisher ? 0 : mPublisher.length())
				   + 4// mAlbumPriceCode
				   + (null == mCloudDate ? 0 : mCloudDate.length())
				   + (null == mVersion ? 0 : mVersion.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music music : mItems) {
				// Null tracks add nothing.
				memSize += ( null == music ? 0 : music.calculateMemSize());
			}
		}
		
		return memSize;
	}
}
