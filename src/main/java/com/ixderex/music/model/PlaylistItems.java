/*
 * Holds one playlist or station entry read from a JSON object, and estimates how much memory it
 * takes. parse fills the string and count fields with the org.json opt accessors, so a missing key
 * gives an empty string or zero instead of an error. Image paths come from the inherited
 * getImagePath, which is given a size key. When the object carries a stationid, that id replaces
 * categoryID as the list id, and the tags array is turned into Genre objects through JSONHelper.
 * calculateMemSize adds up the string lengths, four for each int field, and each genre's own
 * estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistItems extends BaseObject implements ImagePath {
    /**
     * 歌单 id
     */
    protected String mListid;
    /**
     * 收听次数
     */
    protected int mListenum;
    /**
     * 收藏次数
     */
    protected int mCollectnum;
    /**
     * title 标题
     */
    protected String mTitle;
    /**
     * 小图
     */
    protected String mPic_300;
    /**
     * tag 标签
     */
    protected String mTag;
    /**
     * 大图
     */
    protected String mPic_w300;
    /**
     * width 大图 宽
     */
    protected int mWidth;
    /**
     * height 大图 高
     */
    protected int mHeight;
    /**
     * likeCount 喜欢次数
     */
    protected int mLikeCount;
    protected String mDescription;
    protected String mLibraryID;
    /**
     * author
     */
    protected String mAuthor;
    /**
     * 修改时间
     */
    protected String mModifyDate;

    /**
     * Genres parsed from the "tags" array of a station
     */
    protected List<Genre> genres;

    @Override
    protected void parse(JSONObject jsonObject) {
        // categoryID is read as text here; for a station object the numeric stationid below
        // replaces it.
        mListid = jsonObject.optString("categoryID");
        mTitle = jsonObject.optString("name");
        mLibraryID = jsonObject.optString("libraryID");
        mPic_300 = getImagePath(jsonObject, "JPG-320X320-STATION");
        mPic_w300 = getImagePath(jsonObject, "JPG-600X600-STATION");

        mTag = jsonObject.optString("tag");
        // Width and height are not in the JSON, so every parse resets both to 0.
        mWidth = 0;
        mHeight = 0;
        mListenum = jsonObject.optInt("listenCount");
        // The key spelling favorivateCount must match the reply exactly, or optInt quietly returns
        // 0.
        mCollectnum = jsonObject.optInt("favorivateCount");
        mLikeCount = jsonObject.optInt("likeCount");
        mDescription = jsonObject.optString("description");
        mModifyDate = jsonObject.optString("modifydate");
        mAuthor = jsonObject.optString("author");

        // The stationid key is what marks a station object. Example:
        // {"categoryID":"7","stationid":42} ends with mListid "42", and a stationid that is not
        // numeric gives "0". Without this key, genres keeps whatever it held before.
        if (jsonObject.has("stationid")) {
            mListid = String.valueOf(jsonObject.optInt("stationid"));
            final JSONArray genreItems = jsonObject.optJSONArray("tags");
            genres = new JSONHelper<Genre>().parseJSONArray(genreItems, new Genre());
        }
    }

    public String getAuthor() {
        return mAuthor;
    }

    public int getCollectnum() {
        return mCollectnum;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Null for a new object unless a stationid object was parsed or setGenres was called.
     */
    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * Always 0 after parse, because parse writes 0 and there is no setter for it.
     */
    public int getHeight() {
        return mHeight;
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

    public int getWidth() {
        return mWidth;
    }

    public String getmLibraryID() {
        return mLibraryID;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setCollectnum(int collectnum) {
        mCollectnum = collectnum;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public void setListId(String listId) {
        this.mListid = listId;
    }

    public void setListenum(int listenum) {
        mListenum = listenum;
    }

    public void setPic_w300(String pic_w300) {
        mPic_w300 = pic_w300;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "PlaylistItems [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mListid=" + mListid + ", mListenum=" + mListenum + ", mCollectnum=" + mCollectnum
                + ", mTitle=" + mTitle + ", mPic_300=" + mPic_300 + ", mTag=" + mTag + ", mPic_w300="
                + mPic_w300 + ", mWidth=" + mWidth + ", mHeight=" + mHeight + ", mLikeCount="
                + mLikeCount + ", mDescription=" + mDescription + ", mLibraryID=" + mLibraryID
                + ", mAuthor=" + mAuthor + ", mModifyDate=" + mModifyDate + "]\r\n";
    }

    /**
     * Counts characters for strings and 4 for each of the five int fields; null strings count 0.
     * Example: title "Rock", list id "42", every other string empty and no genres gives 20 + 4 + 2
     * = 26.
     */
    public long calculateMemSize() {
        long size = 0;

        size += mListid == null ? 0 : mListid.length(); // mListid
        size += 4; // mListenum
        size += 4; // mCollectnum
        size += 4; // mLikeCount
        size += mTitle == null ? 0 : mTitle.length(); // mTitle
        size += mPic_300 == null ? 0 : mPic_300.length(); // mPic_300
        size += mTag == null ? 0 : mTag.length();
        size += mPic_w300 == null ? 0 : mPic_w300.length(); // mPic_w300
        size += 4; // mWidth
        size += 4; // mHeight
        size += mDescription == null ? 0 : mDescription.length(); // mDescription

        size += mLibraryID == null ? 0 : mLibraryID.length(); // mLibraryID

        size += mModifyDate == null ? 0 : mModifyDate.length();
        size += mAuthor == null ? 0 : mAuthor.length();
        // genres stays null for entries that are not stations, which is why this check is needed.
        if (genres != null) {
            for (Genre genre : genres) {
                size += genre.calculateMemSize();
            }
        }
        return size;
    }

}
