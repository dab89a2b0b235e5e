/*
 * Fills an album's fields from one album entry of a search response. ArtistName and ArtistID may
 * each come as a JSON array or as a single string. Arrays are joined into one comma-separated
 * value, and any other type leaves the field untouched. Cover URLs, description and track count
 * come only from an Attribute object when one is present. The price code is parsed last.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAlbum extends Album {

    @Override
    protected void parse(JSONObject object) {

        // Each optString call gives an empty string for a missing key, so these four fields are
        // never null after parse.
        mAlbumId = object.optString("AlbumID");
        mTitle = object.optString("Name");
        mPublishTime = object.optString("ReleaseDate");
        mVersion = object.optString("version");

        // Array names are joined by putting a comma before each one and then dropping the first
        // character. For example, ["A","B"] becomes ",A,B" and then "A,B". An empty array leaves
        // mArtist as it was, and so does a value that is neither an array nor a string.
        final Object opt = object.opt("ArtistName");
        if (opt instanceof JSONArray) {
            final JSONArray names = (JSONArray) opt;
            final StringBuilder sb = new StringBuilder();
            final int length = names.length();
            for (int i = 0; i < length; i++) {
                final String name = names.optString(i);
                sb.append(",").append(name);
            }
            if (sb.length() > 0) {
                mArtist = sb.deleteCharAt(0).toString();
            }
        } else if (opt instanceof String) {
            mArtist = String.valueOf(opt);
        }

        // Uses the same comma join as the names above. For ["1","2"] the result is "1,2".
        final Object opt1 = object.opt("ArtistID");
        if (opt1 instanceof JSONArray) {
            final JSONArray names = (JSONArray) opt1;
            final StringBuilder sb = new StringBuilder();
            final int length = names.length();
            for (int i = 0; i < length; i++) {
                final String name = names.optString(i);
                sb.append(",").append(name);
            }
            if (sb.length() > 0) {
                mArtistId = sb.deleteCharAt(0).toString();
            }
        } else if (opt1 instanceof String) {
            mArtistId = String.valueOf(opt1);
        }

        JSONObject attribute = object.optJSONObject("Attribute");
        if (attribute != null) {
            mDescription = attribute.optString("description");
            // Takes the capitalised Description key only when the lowercase key is missing or
            // empty.
            if (TextUtil.isEmpty(mDescription)) {
                mDescription = attribute.optString("Description");
            }

            mPicBig = ImageUtil.createImageUrl(attribute.optString("JPG-600X600-ALBUM"));
            mPicSmall = ImageUtil.createImageUrl(attribute.optString("JPG-240X240-ALBUM"));
            mPic1000 = ImageUtil.createImageUrl(attribute.optString("JPG-1000X1000-ALBUM"));

            // The track count is read from the outer object rather than from Attribute, but it is
            // only set when Attribute exists. A missing count becomes 0.
            mMusicCount = object.optInt("totaltrack");
        }

        String price = object.optString("AlbumPriceCode");
        if (!TextUtil.isEmpty(price)) {
            // Float.parseFloat throws NumberFormatException on non-numeric text. Nothing in this
            // method catches it.
            mAlbumPriceCode = Float.parseFloat(price);
        }
    }

}
