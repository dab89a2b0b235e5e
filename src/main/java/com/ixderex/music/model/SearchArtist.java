/*
 * Fills an artist's fields from one artist entry of a search response. Gender and region codes are
 * turned into values by RegionAndSexUtil. Intro, counts, birthday and avatar URLs come only from
 * an optional Attribute object.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.RegionAndSexUtil;

import org.json.JSONObject;

public class SearchArtist extends Artist {

    @Override
    protected void parse(JSONObject object) {

        mArtistId = object.optString("ArtistID");
        mName = object.optString("Name");
        mGender = RegionAndSexUtil.getGender(object.optString("Gender"));

        // The single region code feeds both the area type and the country.
        String regionCode = object.optString("RegionCode");
        mArea = RegionAndSexUtil.getRegionType(regionCode);
        mCountry = RegionAndSexUtil.getCountry(regionCode);

        JSONObject attribute = object.optJSONObject("Attribute");
        if (attribute != null) {
            mIntro = attribute.optString("Description");
            mAlbumCount = attribute.optString("AlbumCount");
            // Album and item counts are kept as the raw text, so a missing key gives an empty
            // string rather than 0.
            mMusicCount = attribute.optString("ItemCount");
            mBirthday = attribute.optString("Birthday");
            mPic1000 = ImageUtil.createImageUrl(attribute.optString("JPG-1000X1000-ARTIST"));
            mAvatarBig = ImageUtil.createImageUrl(attribute.optString("JPG-600X600-ARTIST"));
            mAvatarMiddle = ImageUtil.createImageUrl(attribute.optString("JPG-320X320-ARTIST"));
            mAvatarSmall = ImageUtil.createImageUrl(attribute.optString("JPG-240X240-ARTIST"));
            // Mini and small avatars both use the 240x240 key, so they receive the same URL.
            mAvatarMini = ImageUtil.createImageUrl(attribute.optString("JPG-240X240-ARTIST"));
        }

    }
}
