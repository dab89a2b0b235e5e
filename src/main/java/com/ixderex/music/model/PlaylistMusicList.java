/*
 * Holds a playlist and its songs, read from the docs object nested under response. parse first
 * passes the whole reply to the inherited parserResponseHeader and reads the fields only when that
 * call returns false. The metadata comes from docs through opt accessors, and the stationItems
 * array is turned into Music objects through JSONHelper. calculateMemSize adds up the string
 * lengths, four for each int field, and each song's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistMusicList extends BaseObject implements ImagePath {

    /**
     * 歌单 id
     */
    private String mListid;
    /**
     * 收听次数
     */
    private int mListenum;
    /**
     * 收藏次数
     */
    private int mCollectnum;
    /**
     * title 标题
     */
    private String mTitle;
    /**
     * 小图
     */
    private String mPic_300;
    /**
     * tag 标签
     */
    private String mTag;
    /**
     * 大图
     */
    private String mPic_w300;
    /**
     * width 大图 宽
     */
    private int mWidth;
    /**
     * url 播放地址
     */
    private String mUrl;
    /**
     * height 大图 高
     */
    private int mHeight;
    /**
     * likeCount 喜欢次数
     */
    private int mLikeCount;
    /**
     * 修改时间
     */
    private String mModifyDate;
    /**
     * 歌曲的信息
     */
    private List<Music> mItems;

    private String mDesc;

    private String author;

    @Override
    protected void parse(JSONObject jsonObject) {
        // When the header check returns true, all fields keep their previous values.
        if (!parserResponseHeader(jsonObject)) {
            try {
                // getJSONObject throws JSONException when response or docs is missing or is not an
                // object. Because every assignment comes after this line, the catch then leaves
                // all fields unchanged.
                jsonObject = jsonObject.getJSONObject("response").getJSONObject("docs");
                // categoryID is read as a number and turned into text, so a missing key gives "0".
                mListid = String.valueOf(jsonObject.optInt("categoryID"));
                mTitle = jsonObject.optString("name");
                mPic_300 = getImagePath(jsonObject, "JPG-320X320-STATION");
                mPic_w300 = getImagePath(jsonObject, "JPG-600X600-STATION");
                // The reply has no play URL, so each parse sets mUrl back to null; there is no
                // setter, so it stays null.
                mUrl = null;
                mDesc = jsonObject.optString("description");
                mTag = jsonObject.optString("tag");
                mWidth = 0;
                mHeight = 0;
                mListenum = jsonObject.optInt("listenCount");
                mCollectnum = jsonObject.optInt("favorivateCount");
                mLikeCount = jsonObject.optInt("likeCount");
                mModifyDate = jsonObject.optString("modifydate");
                author = jsonObject.optString("author");
                final JSONArray jsonArray = jsonObject.optJSONArray("stationItems");
                // stationItems holds the songs; whatever list JSONHelper builds from them replaces
                // mItems.
                mItems = new JSONHelper<Music>().parseJSONArray(jsonArray, new Music());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: title "Hits" (4), list id "12" (2), other strings empty and no songs gives 5 int
     * fields × 4 = 20, so 26 in total.
     */
    public long calculateMemSize() {
        long size = 0;

        size += 4;  //mListenum
        size += 4;  //mCollectnum
        size += 4;  //mWidth
        size += 4;  // mHeight
        size += 4;  // mLikeCount
        size += mTitle == null ? 0 : mTitle.length();
        size += mListid == null ? 0 : mListid.length();
        size += mPic_300 == null ? 0 : mPic_300.length();
        size += mTag == null ? 0 : mTag.length();
        size += mPic_w300 == null ? 0 : mPic_w300.length();
        size += mUrl == null ? 0 : mUrl.length();
        size += mModifyDate == null ? 0 : mModifyDate.length();
        size += author == null ? 0 : author.length();

        if (!CollectionUtil.isEmpty(mItems)) {
            for (Music item : mItems) {
                // Null entries in the song list are skipped rather than dereferenced.
                if (item != null) {
                    size += item.calculateMemSize();
                }
            }
            size += mDesc == null ? 0 : mDesc.length();
        }
        return size;
    }

    public String getAuthor() {
        return author;
    }

    public int getCollectnum() {
        return mCollectnum;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getHeight() {
        return mHeight;
    }

    public List<Music> getItems() {
        return mItems;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public int getListenum() {
        return mListenum;
    }

    public String getListid() {
        return mListid;
    }

    public String getModifyDate() {
        return mModifyDate;
    }

    public String getPic_300() {
        return mPic_300;
    }

    public String getPic_w300() {
        return mPic_w300;
    }

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setItems(List<Music> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "PlaylistMusicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mListid=" + mListid + ", mListenum=" + mListenum + ", mCollectnum=" + mCollectnum
                + ", mTitle=" + mTitle + ", mPic_300=" + mPic_300 + ", mTag=" + mTag + ", mPic_w300="
                + mPic_w300 + ", mWidth=" + mWidth + ", mUrl=" + mUrl + ", mHeight=" + mHeight
                + ", mModifyDate=" + mModifyDate + ", author=" + author + ", \r\nmItems=" + mItems + "]\r\n";
    }

}
