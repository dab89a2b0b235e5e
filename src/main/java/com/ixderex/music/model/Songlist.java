/*
 * Describes one playlist or station and, optionally, its songs. parse serves several response
 * shapes: it first reads summary fields from the object itself, as for entries of a list. If a
 * response.docs object exists, it then overwrites those fields from either a nested playlist
 * object or station-style fields, and loads songs from playlistItems or stationItems.
 * Favourite-list entries with object_type "station" finally take their id and date from object_id
 * and dateline. calculateMemSize always returns 0.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌单信息
 */
public class Songlist extends BaseObject implements ImagePath {

    public String songlistId; // 歌单id
    public String title; // 名称
    public String imgUrl; // 图标
    public String labels; // 标签
    public String description; // 描述
    public String createTime; // 创建时间
    public int count; // 歌曲数目
    /**
     * Starts as an empty list, but parse sets it to null unless docs carries an item array.
     */
    public List<Music> songs = new ArrayList<Music>(); // 歌曲信息
    /**
     * Filled only from the dateline of a favourite-list entry.
     */
    public String mCloudDate;

    public int collectnum; // 收藏次数
    public int listenum;   // 被收听次数
    public int likeCount; // 点赞次数
    public String author; // 作者

    public long calculateMemSize() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSonglistId() {
        return songlistId;
    }

    public List<Music> getSongs() {
        return songs;
    }

    public String getTitle() {
        return title;
    }

    /*
     * 收藏的标签返回数据:
	 *
	 *  
	 		"favourite_list": [
	 		 	{
        			"object_type": "station",
        			"object_id": "100000001",
					"dateline": "20160102123123"
     			}
			]
	 *  
	 */
    @Override
    protected void parse(JSONObject json) {
        //radio
        createTime = json.optString("modifyDate");
        // optInt gives 0 for a missing playlistID, so songlistId then becomes "0".
        songlistId = "" + json.optInt("playlistID");
        title = json.optString("name");
        count = json.optInt("totalSong");
        description = json.optString("description");
        labels = json.optString("tag");
        imgUrl = getImagePath(json, "image-pattern");
        // Cleared so that an entry parsed from a list carries summary data only; the song arrays
        // below are the only way parse fills it again.
        songs = null; // 置空, 只显示简略信息

        // The summary fields above are already set even when the header check ends parsing here.
        if (json.has("responseHeader")) {
            // 解析系统处理错误
            if (parserResponseHeader(json)) {
                return;
            }
        }

        if (json.has("response")) {
            JSONObject optResponseJson = json.optJSONObject("response");
            JSONObject docsJson = optResponseJson.optJSONObject("docs");
            if (docsJson != null) {
                JSONObject playlistJson = docsJson.optJSONObject("playlist");

                if (playlistJson != null) {
                    // The nested playlist object is read with the key modifyDate, while the
                    // station branch below reads modifydate.
                    createTime = playlistJson.optString("modifyDate");
                    songlistId = String.valueOf(playlistJson.optInt("playlistID"));
                    title = playlistJson.optString("name");
                    count = playlistJson.optInt("totalSong");
                } else {
                    // Without a nested playlist, docs is read as a station: the id comes from
                    // categoryID and the image from the 600x600 station key, along with listen,
                    // favourite and like counts and the author.
                    songlistId = String.valueOf(docsJson.optInt("categoryID"));
                    title = docsJson.optString("name");
                    imgUrl = getImagePath(docsJson, "JPG-600X600-STATION");
                    description = docsJson.optString("description");
                    labels = docsJson.optString("tag");
                    createTime = docsJson.optString("modifydate");
                    listenum = docsJson.optInt("listenCount");
                    collectnum = docsJson.optInt("favorivateCount");
                    likeCount = docsJson.optInt("likeCount");
                    author = docsJson.optString("author");
                }
            }

            if (docsJson != null) {
                // song
                JSONArray songsJson = docsJson.optJSONArray("playlistItems");
                if (songsJson != null) {
                    songs = new JSONHelper<Music>().parseJSONArray(songsJson, new Music());
                }

                // radio
                songsJson = docsJson.optJSONArray("stationItems");
                // This check runs after playlistItems, so when both arrays are present the station
                // items win.
                if (songsJson != null) {
                    songs = new JSONHelper<Music>().parseJSONArray(songsJson, new Music());
                }
            }
        }

        // Applies to favourite_list entries such as
        // {"object_type":"station","object_id":"100000001"}; their id string replaces the "0"
        // derived from the absent playlistID.
        if ("station".equals(json.optString("object_type"))) {
            songlistId = json.optString("object_id");
            mCloudDate = json.optString("dateline");
        }

    }

    @Override
    public String toString() {
        return "Songlist [mErrorCode=" + mErrorCode + ", mErrorDescription="
                + mErrorDescription + ", songlistId=" + songlistId + ", title="
                + title + ", imgUrl=" + imgUrl + ", labels=" + labels
                + ", description=" + description + ", count=" + count
                + ", createTime=" + createTime + ", \r\nsongs=" + songs + "]\r\n";
    }
}
