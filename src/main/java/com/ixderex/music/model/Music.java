/*
 * Models one track parsed from several JSON response shapes, and answers access questions from its
 * exclusivity code and the user's VIP status. parse first unwraps the payload (playlistItem, then
 * response.docs), then reads the artists, dataInfo and album sections, and finally derives the
 * lyric link and any missing cover URLs. isDownload, isStreaming and isShare read mExclusivity, so
 * they mean something only after parse has set it. The download and streaming checks also query
 * SDKEngine's current user on each call.
 */
package com.ixderex.music.model;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.onlinedata.ApiEndpoints;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Music extends BaseObject {
	/**
	 * These values are compared against mExclusivity by the access checks below; PURCHASE is named
	 * in none of them, so it falls to their default branches.
	 */
	public static final int NORMAL = 1;
	public static final int FREE = 10;
	public static final int CACHE = 11;
	public static final int ALAKA = 1111;
	public static final int STREAMING = 1000;
	public static final int PURCHASE = 100;

	public String mId;

	public String mLrcLink;

	public String mPicBig;

	public String mPicSmall;

	public String mPicHuge;

	public String mPicPremium;
	
	public String mUid;

	public String mTitle;

	public String mArtist;

	public String mArtistId;

	public String mAlbumId;

	public String mAlbumNo;

	public String mAlbumTitle;

	public String mLanguage;

	public String mCountry;

	public String mCompose;

	public String mPublishTime;

	public String mFileDuration;

	public String mCopyType;

	public String mLyricist;

	public String mArea;

	public String mVersion;

	public String mDescription;

	public String mAutoId;

	public String mUpdateDate;

	public String mIsNew;

	public String mRank;

	public String mRating;

	public String mResouceType;

	public String mRelateStatus;

	public ArrayList<String> bitrates;

	public MusicFile mMusicFile;

	public int mSide;

	public String mGenre;

	/**
	 * Starts at -1, which matches no constant; parse sets it to 0 when dataInfo lacks exclusivity,
	 * since optInt defaults to 0.
	 */
	public int mExclusivity = -1;

	public String bitrate;

	public int mTrackNumber;

	/**
	 * Defaults to the value isApproved tests for, so a track whose dataInfo has no statusid counts
	 * as approved.
	 */
	public int mStatusid = 404;
	
	public String mCloudDate;

	public String mPriceCode;
	
	public Map<String, String> mChannels;
	
	public boolean hasPermission;

	/**
	 * Sums string lengths as a rough size estimate; only the fields listed here count, so
	 * mPicHuge, mPicPremium, mRating and the bitrates list add nothing.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (mId == null ? 0 : mId.length());
		size += (mLrcLink == null ? 0 : mLrcLink.length());
		size += (mPicBig == null ? 0 : mPicBig.length());
		size += (mPicSmall == null ? 0 : mPicSmall.length());
		size += (mUid == null ? 0 : mUid.length());
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mArtist == null ? 0 : mArtist.length());
		size += (mArtistId == null ? 0 : mArtistId.length());
		size += (mAlbumId == null ? 0 : mAlbumId.length());
		size += (mAlbumNo == null ? 0 : mAlbumNo.length());
		size += (mAlbumTitle == null ? 0 : mAlbumTitle.length());
		size += (mLanguage == null ? 0 : mLanguage.length());
		size += (mCountry == null ? 0 : mCountry.length());
		size += (mCompose == null ? 0 : mCompose.length());
		size += (mPublishTime == null ? 0 : mPublishTime.length());
		size += (mFileDuration == null ? 0 : mFileDuration.length());
		size += (mCopyType == null ? 0 : mCopyType.length());
		size += (mLyricist == null ? 0 : mLyricist.length());
		size += (mArea == null ? 0 : mArea.length());
		size += (mVersion == null ? 0 : mVersion.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mAutoId == null ? 0 : mAutoId.length());
		size += (mUpdateDate == null ? 0 : mUpdateDate.length());
		size += (mIsNew == null ? 0 : mIsNew.length());
		size += (mRank == null ? 0 : mRank.length());
		size += (mResouceType == null ? 0 : mResouceType.length());
		size += (mRelateStatus == null ? 0 : mRelateStatus.length());
		size += (mMusicFile == null ? 0 : mMusicFile.calculateMemSize());
		size += (mGenre == null ? 0 : mGenre.length());
		size += (mPriceCode == null ? 0 : mPriceCode.length());
		// Three fixed allowances of 4 each, added whatever the field values are.
		size += 4;
		size += 4;
		size += 4;
		size += (mCloudDate == null ? 0 : mCloudDate.length());
		return size;
	}

	public boolean isApproved() {
		return (mStatusid == 404);
	}

	public boolean isCache() {
		return mExclusivity == CACHE;
	}

	/**
	 * Example: for a FREE track a non-VIP user may download MP3-128K-FTD but not FLAC-1000K-FTD; a
	 * STREAMING track is never downloadable, and every other code, including -1 and 0, needs VIP.
	 */
	public boolean isDownload(String bitrate) {
		boolean retCanDownload = true;
		switch (mExclusivity) {
		case FREE:
			if (!SDKEngine.getInstance().getUser().isVip()
					&& "FLAC-1000K-FTD".equals(bitrate)) {
				retCanDownload = false;
			}
			break;
		case STREAMING:
			retCanDownload = false;
			break;
		default:
			if (!SDKEngine.getInstance().getUser().isVip()) {
				retCanDownload = false;
			}
			break;
		}
		return retCanDownload;
	}

	public boolean isPayDownload() {
		return ALAKA == mExclusivity;
	}

	/**
	 * True only for CACHE, NORMAL, FREE and STREAMING; PURCHASE, ALAKA, the unset -1 and any other
	 * code give false.
	 */
	public boolean isShare() {
		boolean retIsShare = false;
		switch (mExclusivity) {
		case CACHE:
		case NORMAL:
		case FREE:
		case STREAMING:
			retIsShare = true;
			break;
		default:
			break;
		}
		return retIsShare;
	}

	/**
	 * VIP users may stream any bitrate. For others, NORMAL and CACHE allow only MP3-128K-FTD, FREE
	 * and STREAMING allow anything but FLAC-1000K-FTD, and any other code denies all.
	 */
	public boolean isStreaming(String bitrate) {
		boolean retCanStreaming = true;
		if (!SDKEngine.getInstance().getUser().isVip()) {
			switch (mExclusivity) {
			case NORMAL:
				if (!"MP3-128K-FTD".equals(bitrate)) {
					retCanStreaming = false;
				}
				break;
			case FREE:
				if ("FLAC-1000K-FTD".equals(bitrate)) {
					retCanStreaming = false;
				}
				break;
			case CACHE:
				if (!"MP3-128K-FTD".equals(bitrate)) {
					retCanStreaming = false;
				}
				break;
			case STREAMING:
				if ("FLAC-1000K-FTD".equals(bitrate)) {
					retCanStreaming = false;
				}
				break;
			default:
				retCanStreaming = false;
			}
		}
		return retCanStreaming;
	}

	public boolean isValid() {
		return !TextUtil.isEmpty(mId);
	}

	@Override
	protected void parse(JSONObject jo) {
		// A true result from parserResponseHeader ends parsing with all fields untouched.
		if (jo.has("responseHeader")) {
			if (parserResponseHeader(jo)) {
				return;
			}
		}
		try {
			// Each unwrap replaces jo, so the lookups below read the innermost object; docs may be
			// a single object or an array, and an empty array leaves jo at the outer level.
			if (jo.has("playlistItem")) {
				jo = jo.getJSONObject("playlistItem");
			}
			if (jo.has("response")) {
				JSONObject firstResJa = jo.getJSONObject("response");
				if (firstResJa.has("docs")) {
					Object item = firstResJa.get("docs");
					if (item instanceof JSONObject) {
						jo = (JSONObject) item;
					} else if (item instanceof JSONArray) {
						JSONArray resJa = firstResJa.getJSONArray("docs");
						if (resJa != null && resJa.length() > 0) {
							jo = resJa.getJSONObject(0);
						}
					}
				}
			}

			// Joins artist names and ids with commas and then drops the trailing comma, so two
			// artists A and B give A,B; entries that are not objects are skipped.
			if (jo.has("artists")) {
				JSONArray artistsJa = jo.getJSONArray("artists");
				StringBuilder artist = new StringBuilder();
				StringBuilder artistId = new StringBuilder();
				JSONObject itemJo;
				for (int i = 0, len = artistsJa.length(); i < len; i++) {
					itemJo = artistsJa.optJSONObject(i);
					if (itemJo != null) {
						artist.append(itemJo.optString("name")).append(",");
						artistId.append(itemJo.optString("artistID")).append(
								",");
					}
				}
				if (artist.length() > 0) {
					mArtist = artist.deleteCharAt(artist.length() - 1)
							.toString();
				}
				if (artistId.length() > 0) {
					mArtistId = artistId.deleteCharAt(artistId.length() - 1)
							.toString();
				}
			}

			JSONObject dataInfoJo = null;
			// Either key spelling is accepted, with the camel-case one tried first.
			if (jo.has("dataInfo")) {
				dataInfoJo = jo.getJSONObject("dataInfo");
			} else if (jo.has("datainfo")) {
				dataInfoJo = jo.getJSONObject("datainfo");
			}
			if (dataInfoJo != null) {
				mArea = dataInfoJo.optString("label");
				mDescription = dataInfoJo.optString("description");
				mFileDuration = dataInfoJo.optString("duration");
				mTitle = dataInfoJo.optString("name");
				mExclusivity = dataInfoJo.optInt("exclusivity");
				mGenre = dataInfoJo.optString("genre");
				mVersion = dataInfoJo.optString("version");
				mSide = dataInfoJo.optInt("side");
				mTrackNumber = dataInfoJo.optInt("tracknumber");
				// Checked with has so that a missing key keeps the default instead of optInt's 0.
				if (dataInfoJo.has("statusid")) {
					mStatusid = dataInfoJo.optInt("statusid");
				}
				mPriceCode = dataInfoJo.optString("priceCode");
				JSONArray bitratesJa = dataInfoJo.optJSONArray("bitrates");
				if (bitratesJa != null) {
					bitrates = new ArrayList<String>();
					for (int i = 0, len = bitratesJa.length(); i < len; i++) {
						bitrates.add(bitratesJa.optString(i));
					}
				}
			}

			if (jo.has("album")) {
				JSONObject albumJo = jo.getJSONObject("album");
				mAlbumId = albumJo.optString("albumID");
				mAlbumNo = mAlbumId;
				mAlbumTitle = albumJo.optString("name");
				mLanguage = albumJo.optString("languagetype");
				mPublishTime = albumJo.optString("releasedate");
				mUpdateDate = mPublishTime;
				// Sizes map as small 240, big 320, huge 600 and premium 1000 pixels.
				mPicSmall = getImagePath(albumJo, "JPG-240X240-ALBUM");
				mPicBig = getImagePath(albumJo, "JPG-320X320-ALBUM");
				mPicHuge = getImagePath(albumJo, "JPG-600X600-ALBUM");
				mPicPremium = getImagePath(albumJo, "JPG-1000X1000-ALBUM");
			}

			// A missing itemID yields the string 0, since optInt defaults to 0; a music
			// object_type then overrides the id with object_id.
			mId = String.valueOf(jo.optInt("itemID"));
			hasPermission = jo.optBoolean("hasPermission");
			if ("music".equals(jo.optString("object_type"))) {
				mId = jo.optString("object_id");
				mCloudDate = jo.optString("dateline");
			}
			mResouceType = "0";
			// When non-empty, the AlbumID and ArtistID arrays override the ids read from the album
			// and artists sections.
			JSONArray albumIdJa = jo.optJSONArray("AlbumID");
			if (albumIdJa != null && albumIdJa.length() > 0) {
				mAlbumId = albumIdJa.getString(0);
			}
			JSONArray artistIdJa = jo.optJSONArray("ArtistID");
			if (artistIdJa != null && artistIdJa.length() > 0) {
				mArtistId = artistIdJa.getString(0);
			}

			// Built after all id overrides, so the lyric URL uses the final mId.
			mLrcLink = new StringBuilder(ApiEndpoints.getInstance().lyricUrl)
					.append(mId).toString();
			// Covers missing from the album JSON are rebuilt from the album id with ImageUtil,
			// each slot keeping its own size.
			if (!TextUtil.isEmpty(mAlbumId)) {
				if (TextUtil.isEmpty(mPicSmall)) {
					mPicSmall = ImageUtil.createUrl(mAlbumId, "album",
							"-JPG-240X240-");
				}
				if (TextUtil.isEmpty(mPicBig)) {
					mPicBig = ImageUtil.createUrl(mAlbumId, "album",
							"-JPG-320X320-");
				}
				if (TextUtil.isEmpty(mPicHuge)) {
					mPicHuge = ImageUtil.createUrl(mAlbumId, "album",
							"-JPG-600X600-");
				}
				if (TextUtil.isEmpty(mPicPremium)) {
					mPicPremium = ImageUtil.createUrl(mAlbumId, "album",
							"-JPG-1000X1000-");
				}
			}
		} catch (JSONException e) {
			// Fields are assigned as parsing proceeds, so a JSONException leaves the earlier
			// fields set and the later ones at their previous values.
			e.printStackTrace();
		}
	}

	/**
	 * Zero and negative ids are invalid.
	 */
	public static boolean isValidId(long id) {
		return id > 0;
	}

	@Override
	public String toString() {
		// Labels mId as mSongId and mLyricist as mSongWriting; the trailing line break puts each
		// track on its own line when a list is printed.
		return "Music [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mSongId=" + mId + ", mLrcLink="
				+ mLrcLink + ", mPicBig=" + mPicBig + ", mPicSmall="
				+ mPicSmall + ", mUid=" + mUid + ", mTitle=" + mTitle
				+ ", mArtist=" + mArtist + ", mArtistId=" + mArtistId
				+ ", mAlbumId=" + mAlbumId + ", mAlbumNo=" + mAlbumNo
				+ ", mAlbumTitle=" + mAlbumTitle + ", mLanguage=" + mLanguage
				+ ", mCountry=" + mCountry + ", mCompose=" + mCompose
				+ ", mPublishTime=" + mPublishTime + ", mFileDuration="
				+ mFileDuration + ", mCopyType=" + mCopyType
				+ ", mSongWriting=" + mLyricist + ", mArea=" + mArea
				+ ", mVersion=" + mVersion + ", mDescription=" + mDescription
				+ ", mAutoId=" + mAutoId + ", mUpdateDate=" + mUpdateDate
				+ ", mIsNew=" + mIsNew + ", mRank=" + mRank + ", mResouceType="
				+ mResouceType + ", mRelateStatus=" + mRelateStatus
				+ ", bitrates=" + bitrates + ", mMusicFile=" + mMusicFile
				+ ", mSide=" + mSide + ", mGenre=" + mGenre + ", mExclusivity="
				+ mExclusivity + ", bitrate=" + bitrate + ", mTrackNumber="
				+ mTrackNumber + ", mStatusid=" + mStatusid + ", mPriceCode="
				+ mPriceCode + "]\r\n";
	}

}
