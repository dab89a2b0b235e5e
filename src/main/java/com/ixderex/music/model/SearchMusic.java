/*
 * Parses one song entry of a search response, after first deciding whether the song may be shown
 * to this app. The channel code is the first two letters of the app key in lower case. ItemChannel
 * entries have the form flag#code#start#end, where flag "1" whitelists a code and "0" blacklists
 * it. A rejected song returns from parse with every field unset. Accepted songs get ids and names
 * joined by commas, bitrates, a lyric link, and album picture URLs derived from the album id.
 */
package com.ixderex.music.model;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.onlinedata.ApiEndpoints;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMusic extends Music {

    /**
     * For example, app key "ABcdef" gives "ab". An empty key gives null, which turns off channel
     * filtering in both isContinue overloads.
     */
    private String getChannelCode() {
        String appKey = SDKEngine.getInstance().getAppkey();
        return TextUtil.isEmpty(appKey) ? null : appKey.substring(0, 2).toLowerCase();
    }

    /**
     * Flag values in the first part of an ItemChannel entry.
     */
    private static final String WHITE = "1";
    private static final String BLACK = "0";

    /**
     * Decides from a single rule string. A whitelist entry keeps the song only if its code matches
     * and its date window is active. A blacklist entry drops the song only if its code matches and
     * its window is active. An unknown flag, a null input, or any exception keeps the song. Too
     * few parts gives ArrayIndexOutOfBoundsException, which also keeps it. For example, code "ab"
     * with rule "1#cd#s#e" returns false.
     */
    private boolean isContinue(String code, String itemChannel) {
        if (code == null || itemChannel == null)
            return true;

        try {
            String[] channels = itemChannel.split("#");
            if (channels[0].equals(WHITE)) {
                if (code.equals(channels[1]) && !isExpire(channels[2], channels[3]))
                    return true;
                return false;
            } else if (channels[0].equals(BLACK)) {
                if (code.equals(channels[1]) && !isExpire(channels[2], channels[3]))
                    return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }

        return true;
    }

    /**
     * Walks the rules in order, skipping empty ones. An active matching whitelist entry returns
     * true at once. An active matching blacklist entry returns false at once. Any whitelist entry
     * that fails its check marks the song as rejected, unless a later entry returns true first.
     * For example, with code "ab", ["1#cd#s#e"] gives false, while ["1#cd#s#e","1#ab#s#e"] with an
     * active window gives true. With no whitelist entries the result is true.
     */
    private boolean isContinue(String code, JSONArray array) {
        if (code == null || array == null)
            return true;

        try {
            boolean isContinue = true;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                String tag = array.optString(i);
                if (!TextUtil.isEmpty(tag)) {
                    String[] channels = tag.split("#");
                    if (channels[0].equals(WHITE)) {
                        if (code.equals(channels[1]) && !isExpire(channels[2], channels[3]))
                            return true;
                        else
                            isContinue = false;
                    } else if (channels[0].equals(BLACK)) {
                        if (code.equals(channels[1]) && !isExpire(channels[2], channels[3]))
                            return false;
                    }
                }
            }
            return isContinue;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns true when a start bound is set and lies in the future, or an end bound is set and
     * lies in the past. An empty bound counts as open, so two empty bounds never expire.
     */
    private boolean isExpire(String startDate, String endDate) {
        long currentTime = TimeUtil.currentTimeMillis();
        return (!TextUtil.isEmpty(startDate) && (TimeUtil.parse(startDate, "yyyy-MM-dd HH:mm:ss.S") > currentTime))
                || (!TextUtil.isEmpty(endDate) && (TimeUtil.parse(endDate, "yyyy-MM-dd HH:mm:ss.S") < currentTime));
    }

    @Override
    protected void parse(JSONObject obj) {

        try {
            String code = getChannelCode();
            // If ItemChannel is missing or is any other type, no filtering happens.
            Object itemChannel = obj.opt("ItemChannel");
            if (itemChannel instanceof JSONArray) {
                if (!isContinue(code, (JSONArray) itemChannel))
                    return;
            } else if (itemChannel instanceof String) {
                if (!isContinue(code, (String) itemChannel))
                    return;
            }

            mId = obj.optString("ItemID");
            mTitle = obj.optString("Name");

            // Rating is read as an int and stored as text, so a missing rating becomes "0".
            mRating = String.valueOf(obj.optInt("Rating"));

            mExclusivity = obj.optInt("Exclusivity");
            mVersion = obj.optString("version");
            mPriceCode = obj.optString("priceCode");

            JSONObject countryCodeObj = obj.optJSONObject("Attribute");
            if (countryCodeObj != null) {
                mArea = countryCodeObj.optString("label");
                mDescription = countryCodeObj.optString("Description");
                mFileDuration = countryCodeObj.optString("Duration");

                // mChannels is cleared whenever Attribute exists, but is left alone when it does
                // not.
                mChannels = null;
            }

            // Array ids are joined by adding a comma after each one and then removing the last
            // character. For example, ["1","2"] becomes "1,2," and then "1,2". Any other type
            // leaves mArtistId unchanged.
            final Object opt = obj.opt("ArtistID");
            if (opt instanceof JSONArray) {
                final JSONArray artistIDJSONArray = (JSONArray) opt;
                StringBuilder sb = new StringBuilder();
                final int length = artistIDJSONArray.length();
                for (int i = 0; i < length; i++) {
                    String id = artistIDJSONArray.getString(i);
                    sb.append(id).append(",");
                }
                // An empty array leaves an empty builder, which yields an empty id.
                mArtistId = sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 1).toString();
            } else if (opt instanceof String) {
                mArtistId = String.valueOf(opt);
            }

            // Artist names use the same trailing-comma join as the ids above.
            final Object opt2 = obj.opt("ArtistName");
            if (opt2 instanceof JSONArray) {
                final JSONArray artistNameJSONArray = (JSONArray) opt2;
                StringBuilder sb = new StringBuilder();
                final int length = artistNameJSONArray.length();
                for (int i = 0; i < length; i++) {
                    String id = artistNameJSONArray.getString(i);
                    sb.append(id).append(",");
                }
                mArtist = sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 1).toString();
            } else if (opt2 instanceof String) {
                mArtist = String.valueOf(opt2);
            }

            // Album ids use the same join, so a song on two albums gets an id such as "5,6".
            final Object opt3 = obj.opt("AlbumID");
            if (opt3 instanceof JSONArray) {
                final JSONArray artistNameJSONArray = (JSONArray) opt3;
                StringBuilder sb = new StringBuilder();
                final int length = artistNameJSONArray.length();
                for (int i = 0; i < length; i++) {
                    String id = artistNameJSONArray.getString(i);
                    sb.append(id).append(",");
                }
                mAlbumId = sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 1).toString();
            } else if (opt3 instanceof String) {
                mAlbumId = String.valueOf(opt3);
            }

            // The album number copies the album id as is, including a joined value.
            mAlbumNo = mAlbumId;

            // Album titles use the same join.
            final Object opt4 = obj.opt("AlbumName");
            if (opt4 instanceof JSONArray) {
                final JSONArray artistNameJSONArray = (JSONArray) opt4;
                StringBuilder sb = new StringBuilder();
                final int length = artistNameJSONArray.length();
                for (int i = 0; i < length; i++) {
                    String id = artistNameJSONArray.getString(i);
                    sb.append(id).append(",");
                }
                mAlbumTitle = sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 1).toString();
            } else if (opt4 instanceof String) {
                mAlbumTitle = String.valueOf(opt4);
            }

            // A missing Bitrate array leaves bitrates as it was. Elements keep their order, and an
            // empty one stays as an empty string.
            final JSONArray bitrateJSONArray = obj.optJSONArray("Bitrate");
            if (bitrateJSONArray != null) {
                final int length = bitrateJSONArray.length();
                bitrates = new ArrayList<String>();
                for (int i = 0; i < length; i++) {
                    final String bitrate = bitrateJSONArray.optString(i);
                    bitrates.add(bitrate);
                }
            }

            // The lyric link is the lyric base URL followed by the item id. An empty id leaves
            // just the base URL.
            mLrcLink = new StringBuilder(ApiEndpoints.getInstance().lyricUrl).append(mId).toString();

            // Each picture is filled only while it is still empty, so a URL set earlier is kept.
            // Small, big, huge and premium map to sizes 240, 320, 600 and 1000.
            if (!TextUtil.isEmpty(mAlbumId)) {
                if (TextUtil.isEmpty(mPicSmall)) {
                    mPicSmall = ImageUtil.createUrl(mAlbumId, "album", "-JPG-240X240-");
                }

                if (TextUtil.isEmpty(mPicBig)) {
                    mPicBig = ImageUtil.createUrl(mAlbumId, "album", "-JPG-320X320-");
                }

                if (TextUtil.isEmpty(mPicHuge)) {
                    mPicHuge = ImageUtil.createUrl(mAlbumId, "album", "-JPG-600X600-");
                }

                if (TextUtil.isEmpty(mPicPremium)) {
                    mPicPremium = ImageUtil.createUrl(mAlbumId, "album", "-JPG-1000X1000-");
                }
            }

        } catch (JSONException e) {
            // A JSONException stops parsing and keeps the fields read so far. Other exceptions are
            // not caught here.
            e.printStackTrace();
        }
    }
}
