/*
 * Holds a combined search over songs, artists and albums for one query. parse checks the header
 * and expects response.docs to be an object. That object holds Items, Artists and Albums arrays,
 * each with its own found count. Songs are kept only when valid, while artists and albums are kept
 * as parsed. calculateMemSize adds string lengths, 4 for each int count, and the estimate of every
 * non-null element.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultEx extends BaseObject {

    public String mQuery;

    public String mRsWords;

    /**
     * 单曲数
     */
    public int mMusicCount;

    /**
     * 歌手数
     */
    public int mArtistCount;

    /**
     * 专辑数
     */
    public int mAlbumCount;

    /**
     * 单曲列表
     */
    public List<Music> mMusics;

    /**
     * 歌手列表
     */
    public List<Artist> mArtists;

    /**
     * 专辑列表
     */
    public List<Album> mAlbums;

    /**
     * Unlike the other result types, no lists are created here, so all three stay null until parse
     * sets them.
     */
    public SearchResultEx(String query) {

        mQuery = query;
    }

    /**
     * Each of the three int counts adds a fixed 4. For example, query "ab" with null mRsWords and
     * no lists gives 2 + 0 + 12 = 14.
     */
    public long calculateMemSize() {

        long size = 0L;

        size += (mQuery == null ? 0 : mQuery.length());
        size += (mRsWords == null ? 0 : mRsWords.length());
        size += 4;

        if (!CollectionUtil.isEmpty(mMusics)) {
            for (Music m : mMusics) {
                size = m == null ? size : (size + m.calculateMemSize());
            }
        }
        size += 4;

        if (!CollectionUtil.isEmpty(mArtists)) {
            for (Artist a : mArtists) {
                size = a == null ? size : (size + a.calculateMemSize());
            }
        }
        size += 4;

        if (!CollectionUtil.isEmpty(mAlbums)) {
            for (Album a : mAlbums) {
                size = a == null ? size : (size + a.calculateMemSize());
            }
        }

        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        if (parserResponseHeader(jsonObject)) {
            // 下面都是无效数据 不解析
            return;
        }

        // A missing response or docs object leaves the counts and lists unset.
        JSONObject response = jsonObject.optJSONObject("response");
        JSONObject obj = response == null ? null : response.optJSONObject("docs");
        if (obj == null) {
            return;
        }

        // 单曲
        final JSONArray musicItemsJSONArray = obj.optJSONArray("Items");
        // Counts come from the server's found totals, not from the list sizes. For example,
        // itemNumFound 10 with 2 invalid songs leaves mMusicCount 10 and 8 songs. A missing count
        // becomes 0.
        mMusicCount = obj.optInt("itemNumFound");
        // A missing Items array gives a null array to the helper. If the helper returns null,
        // mMusics stays null.
        List<Music> ms = new JSONHelper<Music>().parseJSONArray(musicItemsJSONArray, new SearchMusic());
        if (ms != null) {
            mMusics = new ArrayList<Music>();
            for (Music m : ms) {
                if (m.isValid())
                    mMusics.add(m);
            }
        }

        // 歌手
        final JSONArray artistItemsJSONArray = obj.optJSONArray("Artists");
        mArtistCount = obj.optInt("artistNumFound");
        // Artists are not filtered by validity, unlike songs. The helper's result is stored as is.
        mArtists = new JSONHelper<Artist>().parseJSONArray(artistItemsJSONArray, new SearchArtist());

        // 专辑
        final JSONArray albumItemsJSONArray = obj.optJSONArray("Albums");
        mAlbumCount = obj.optInt("albumNumFound");
        // Albums are stored as is, the same way as artists.
        mAlbums = new JSONHelper<Album>().parseJSONArray(albumItemsJSONArray, new SearchAlbum());

    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // The three counts are printed as well as the three lists.
        sb.append("SearchResultEx [mErrorCode=").append(mErrorCode).append(", mErrorDescription=")
                .append(mErrorDescription).append(", mQuery=").append(mQuery).append(", mRsWords=").append(mRsWords)
                .append(", mMusicCount=").append(mMusicCount).append(", mArtistCount=").append(mArtistCount)
                .append(", mAlbumCount=").append(mAlbumCount).append(", \r\nmMusics=").append(mMusics)
                .append(", \r\nmArtists=").append(mArtists).append(", \r\nmAlbums=").append(mAlbums).append("]\r\n");

        return sb.toString();
    }
}
