/*
 * Models one radio station built from a service response. parse unwraps an optional response.docs
 * object, then copies the name, description, category id, song count, three image paths and the
 * track list into private fields. Getters expose these fields and setters let callers overwrite
 * some of them. calculateMemSize estimates size from string lengths plus each track's own
 * estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServRadio extends BaseObject implements ImagePath {

    /**
     * 错误状态，"0"表示正常
     */
    private String mStatus;

    /**
     * 电台名称：离别伤怀
     */
    private String mChName;

    /**
     * 电台短名：白露未晞
     */
    private String mChSname;

    /**
     * 电台ID
     */
    private String mPlaylistID;

    /**
     * 歌曲总数
     */
    private int mTotalSong;

    /**
     * 大图片
     */
    private String mPicBig;

    /**
     * 图片
     */
    private String mPicSmall;

    /**
     * KV 图片
     */
    private String mPicKV;

    /**
     * 音乐格式的集合
     */
    private List<Music> mItems;
    
    /**
     * Each string field adds its character count (null adds 0), mTotalSong adds a fixed 4, and
     * each non-null track adds its own estimate. With status "0", name "ab" and nothing else set,
     * the result is 1 + 2 + 4 = 7.
     */
    public long calculateMemSize() {
		long size = 0;
		size += mStatus == null ? 0 : mStatus.length();
		size += mChName == null ? 0 : mChName.length();
		size += mChSname == null ? 0 : mChSname.length();
		size += mPlaylistID == null ? 0 : mPlaylistID.length();
		size += 4;
		size += mPicBig == null ? 0 : mPicBig.length();
		size += mPicSmall == null ? 0 : mPicSmall.length();
		size += mPicKV == null ? 0 : mPicKV.length();
		
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music music : mItems) {
				size += music != null ? music.calculateMemSize() : 0;
			}
		}
		
		return size;
	}

    public String getCh_name() {
        return mChName;
    }

    public String getCh_sname() {
        return mChSname;
    }

    public List<Music> getItems() {
        return mItems;
    }

    public String getPicBig() {
        return mPicBig;
    }

    public String getPicKV() {
        return mPicKV;
    }

    public String getPicSmall() {
        return mPicSmall;
    }

    public String getPlaylistID() {
        return mPlaylistID;
    }

    public String getStatus() {
        return mStatus;
    }

    public int getTotalSong() {
        return mTotalSong;
    }

    @Override
    protected void parse(JSONObject json) {

        // The header is checked only when present, so a bare station object without responseHeader
        // is parsed directly.
        if (json.has("responseHeader")) {
            // 解析系统处理错误
            if (parserResponseHeader(json)) {
                return;
            }
        }

        if (json.has("response")) {
            JSONObject optResponseJson = json.optJSONObject("response");
            // Only an object-valued docs replaces json; when docs is an array or absent, the
            // fields below are read from the top-level object.
            if (optResponseJson != null && optResponseJson.opt("docs") instanceof JSONObject) {
                json = optResponseJson.optJSONObject("docs");
            }
        }

        // Reaching this line means no header error ended parsing, so the status is set to the
        // normal "0".
        mStatus = "0";


        mChName = json.optString("name");
        mChSname = json.optString("description");
        // optInt yields 0 when categoryID is missing or not numeric, so the id then becomes "0".
        mPlaylistID = String.valueOf(json.optInt("categoryID"));
        mTotalSong = json.optInt("total");

        mPicSmall = getImagePath(json, "JPG-320X320-GENRE");
        mPicBig = getImagePath(json, "JPG-600X600-GENRE");
        mPicKV = getImagePath(json, "JPG-NXN-GENRE");

        // Without stationItems, mItems keeps its previous value, which is null on a new object.
        if (json.has("stationItems")) {
            JSONArray opt = json.optJSONArray("stationItems");
            // The stationItems array is handed to JSONHelper together with a new Music instance,
            // and the returned list replaces mItems.
            mItems = new JSONHelper<Music>().parseJSONArray(opt, new Music());
        }
    }

    public void setCh_name(String mChName) {
        this.mChName = mChName;
    }

    public void setCh_sname(String mChSname) {
        this.mChSname = mChSname;
    }

    public void setItems(List<Music> mItems) {
        this.mItems = mItems;
    }

    public void setPlaylistID(String mPlaylistID) {
        this.mPlaylistID = mPlaylistID;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setTotalSong(int mTotalSong) {
        this.mTotalSong = mTotalSong;
    }

    @Override
    public String toString() {
        return "ServRadio [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", mStatus=" + mStatus + ", mChName="
                + mChName + ", mChSname=" + mChSname + ", mPlaylistID="
                + mPlaylistID + ", mTotalSong=" + mTotalSong + ", mPicBig="
                + mPicBig + ", mPicSmall=" + mPicSmall + ", mPicKV=" + mPicKV
                + ", \r\nmItems=" + mItems + "]\r\n";
    }
}
