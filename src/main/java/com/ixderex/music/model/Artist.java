/*
 * Fills one artist from two JSON formats. parse reads a direct object or the first response.docs
 * entry, maps the raw region and gender through RegionAndSexUtil, and resolves image paths by size
 * key. parseJson reads differently named keys and builds image URLs from the artist id with
 * ImageUtil. Fields that a path does not read keep their previous values, and calculateMemSize
 * sums the character counts of the string fields.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.RegionAndSexUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Artist extends BaseObject implements ImagePath {

    public String mUid;
    public String mName;
    public String mArea;
    public String mCountry;
    public String mAvatarBig;
    public String mAvatarMiddle;
    public String mAvatarSmall;
    public String mAvatarMini;
    public String mCompany;
    public String mAlbumCount;
    public String mMusicCount;
    public String mBirthday;
    public String mConstellation;
    public String mIntro;
    public String mHeight;
    public String mWeight;
    public String mBloodType;
    public String mArtistId;
    public String mPic1000;
    public String mGender;
    public String mPinYinName;
    public String mOtherName;

    @Override
    protected void parse(JSONObject obj) {
        // Header parsing runs only when a responseHeader key exists; a true result ends parsing.
        if (obj.has("responseHeader") && parserResponseHeader(obj)) {
            return;
        }
        if (obj.has("response")) {
            JSONObject jsonObject = obj.optJSONObject("response");
            if (jsonObject.has("docs")) {
            	Object object = jsonObject.opt("docs");
            	if (object instanceof JSONArray) {
            		JSONArray jsonArray = (JSONArray) object;
            		// An empty or non-array docs leaves the outer object as the artist record.
            		if (jsonArray.length() > 0) {
            			obj = jsonArray.optJSONObject(0);
            		}
            	}
            }
        }
        mArtistId = obj.optString("artistID");
        String region = obj.optString("region");
        // One raw region value feeds both mArea and mCountry through separate lookups.
        mArea = RegionAndSexUtil.getRegionType(region);
        mCountry = RegionAndSexUtil.getCountry(region);
        mName = obj.optString("name");
        mIntro = obj.optString("description");

        mBirthday = obj.optString("birthday");

        // Counts are kept as strings, since optString returns the text form of a numeric value.
        mMusicCount = obj.optString("itemcount");
        mAlbumCount = obj.optString("albumcount");
        mPinYinName = obj.optString("pinyinname");

        mAvatarSmall = getImagePath(obj, "JPG-240X240-ARTIST");
        // The small and mini avatars read the same 240x240 key, so they hold the same path.
        mAvatarMini = getImagePath(obj, "JPG-240X240-ARTIST");
        mAvatarMiddle = getImagePath(obj, "JPG-320X320-ARTIST");
        mAvatarBig = getImagePath(obj, "JPG-600X600-ARTIST");
        mPic1000 = getImagePath(obj, "JPG-1000X1000-ARTIST");
        mGender = obj.optString("gender");
        // The raw gender is replaced by its mapped value, so only the mapped form is stored.
        mGender = RegionAndSexUtil.getGender(mGender);

        // Runs last, so for records tagged as artists object_id overrides artistID.
        if ("artist".equals(obj.optString("object_type"))) {
            mArtistId = obj.optString("object_id");
        }
    }

    /**
     * Unlike parse, this reads no header or docs wrapper, and it leaves mIntro, mBirthday, the
     * counts and mGender untouched.
     */
    public void parseJson(JSONObject obj) {
        mArea = obj.optString("area_id");
        mCountry = obj.optString("country");
        mPinYinName = obj.optString("pinyin_name");
        mOtherName = obj.optString("other_name");
        mArtistId = obj.optString("singer_id");
        // mUid is filled only here; parse never sets it.
        mUid = obj.optString("singer_mid");
        mName = obj.optString("singer_name");
        // Every image URL is derived from mArtistId, which is read above so the URLs use it.
        mAvatarMini = ImageUtil.createUrl(mArtistId, "artist", "-JPG-240X240-");
        mAvatarSmall = ImageUtil.createUrl(mArtistId, "artist", "-JPG-240X240-");
        mAvatarMiddle = ImageUtil.createUrl(mArtistId, "artist", "-JPG-320X320-");
        mAvatarBig = ImageUtil.createUrl(mArtistId, "artist", "-JPG-600X600-");
        mPic1000 = ImageUtil.createUrl(mArtistId, "artist", "-JPG-1000X1000-");
    }

    @Override
    public String toString() {
        return "Artist [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mUid=" + mUid + ", mName=" + mName + ", mArea=" + mArea + ", mCountry="
                + mCountry + ", mAvatarBig=" + mAvatarBig + ", mAvatarMiddle=" + mAvatarMiddle
                + ", mAvatarSmall=" + mAvatarSmall + ", mAvatarMini=" + mAvatarMini
                + ", mCompany=" + mCompany + ", mAlbumCount=" + mAlbumCount + ", mMusicCount="
                + mMusicCount + ", mBirth=" + mBirthday + ", mConstellation="
                + mConstellation + ", mIntro=" + mIntro + ", mHeight=" + mHeight
                + ", mWeight=" + mWeight + ", mBloodType=" + mBloodType + ", mArtistId="
                + mArtistId + ", mPic1000=" + mPic1000 + ", mGender=" + mGender 
                + ", mPinYinName=" + mPinYinName + "]" + "\r\n";
    }

	@Override
	public long calculateMemSize() {
		long memSize = 0;
		
		// Null strings count zero; with no numeric fields, no fixed amounts are added.
		memSize += (null == mUid ? 0 : mUid.length())
				   + (null == mName ? 0 : mName.length()) 
				   + (null == mArea ? 0 : mArea.length()) 
				   + (null == mCountry ? 0 : mCountry.length()) 
				   + (null == mArtistId ? 0 : mArtistId.length())
				   + (null == mAvatarBig ? 0 : mAvatarBig.length())
				   + (null == mAvatarMiddle ? 0 : mAvatarMiddle.length())
				   + (null == mAvatarSmall ? 0 : mAvatarSmall.length())
				   + (null == mAvatarMini ? 0 : mAvatarMini.length())
				   + (null == mCompany ? 0 : mCompany.length()) 
				   + (null == mAlbumCount ? 0 : mAlbumCount.length())
				   + (null == mMusicCount ? 0 : mMusicCount.length())
				   + (null == mBirthday ? 0 : mBirthday.length())
				   + (null == mCompany ? 0 : mCompany.length())
				   + (null == mConstellation ? 0 : mConstellation.length())
				   + (null == mIntro ? 0 : mIntro.length())
				   + (null == mHeight ? 0 : mHeight.length())
				   + (null == mWeight ? 0 : mWeight.length())
				   + (null == mBloodType ? 0 : mBloodType.length())
				   + (null == mGender ? 0 : mGender.length())
				   + (null == mPinYinName ? 0 : mPinYinName.length())
				   + (null == mOtherName ? 0 : mOtherName.length());
		
		return memSize;
	}
	
}
