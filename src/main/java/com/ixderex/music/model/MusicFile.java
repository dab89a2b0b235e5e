/*
 * Holds the playable file for a track: parse reads the link, size, extension and flags from
 * response.docs, and setMusic copies the owning track's id and title in. The bitrate and duration
 * fields are not set here.
 */
package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicFile extends BaseObject {
	public String mTitle;

	public String mId;

	public String mFileBitrate;

	public String mFileLink;

	public String mFileExt;

	public String mIsUditionUrl;

	public String mFileSize;

	public String mFileDuration;

	public String mPreload;
	
	public String mShowLink;

	public long calculateMemSize() {
		long size = 0;
		size += (mId == null ? 0 : mId.length());
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mFileBitrate == null ? 0 : mFileBitrate.length());
		size += (mFileLink == null ? 0 : mFileLink.length());
		size += (mFileExt == null ? 0 : mFileExt.length());
		size += (mIsUditionUrl == null ? 0 : mIsUditionUrl.length());
		size += (mFileSize == null ? 0 : mFileSize.length());
		size += (mFileDuration == null ? 0 : mFileDuration.length());
		size += (mPreload == null ? 0 : mPreload.length());
		size += (mShowLink == null ? 0 : mShowLink.length());
		return size;
	}

	@Override
	protected void parse(JSONObject jo) {
		// A true result ends parsing with no fields set.
		if (parserResponseHeader(jo)) {
			return;
		}
		try {
			// Both keys must hold objects; getJSONObject throws when either is missing, and the
			// catch below swallows that, leaving all file fields unset.
			jo = jo.getJSONObject("response");
			jo = jo.getJSONObject("docs");
			mFileLink = jo.optString("url");
			mPreload = jo.optString("preload");
			// A missing fileSize becomes the string 0 through optLong's default.
			mFileSize = String.valueOf(jo.optLong("fileSize"));
			mFileExt = jo.optString("fileExtension");
			mIsUditionUrl = jo.optString("is_udition_url");
			mShowLink = jo.optString("show_link");

			// Replaces the preload value read above with a fixed string.
			mPreload = "256.0";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setMusic(Music music) {
		// A null track is ignored and leaves both fields as they were.
		if (music != null) {
			mId = music.mId;
			mTitle = music.mTitle;
		}
	}

	@Override
	public String toString() {
		return "MusicFile [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mTitle=" + mTitle + ", mId=" + mId
				+ ", mFileBitrate=" + mFileBitrate + ", mFileLink="
				+ mFileLink + ", mFileExt=" + mFileExt + ", mIsUditionUrl="
				+ mIsUditionUrl + ", mFileSize=" + mFileSize
				+ ", mFileDuration=" + mFileDuration + ", mPreload=" + mPreload
				+ ", mShowLink=" + mShowLink + "]\r\n";
	}

}
