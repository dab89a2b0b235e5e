/*
 * Holds autocomplete suggestions read from the facet section of a search response. parse copies
 * the keys of three facet objects into separate lists of song, artist and album names, and
 * calculateMemSize sums the lengths of those strings. Each list stays null until parse finds its
 * facet, so getters return null for any facet that was absent.
 */
package com.ixderex.music.model;

import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索建议
 * 
 */
public class SearchSuggestion extends BaseObject {

	/**
	 * 歌曲
	 */
	public List<String> mItems;

	/**
	 * 歌手
	 */
	public List<String> mArtists;

	/**
	 * 专辑
	 */
	public List<String> mAlbums;

	public SearchSuggestion() {
		super();
	}

	public void addItem(String item) {
		mItems.add(item);
	}

	/**
	 * Counts characters, not bytes. Each non-null string adds its length and null entries add 0;
	 * items ["ab"] and artists ["cde", null] with no albums give 5.
	 */
	public long calculateMemSize() {
		long size = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (String str : mItems) {
				size += str != null ? str.length() : 0;
			}
		}
		
		if (!CollectionUtil.isEmpty(mArtists)) {
			for (String str : mArtists) {
				size += str != null ? str.length() : 0;
			}
		}
		
		if (!CollectionUtil.isEmpty(mAlbums)) {
			for (String str : mAlbums) {
				size += str != null ? str.length() : 0;
			}
		}
		
		return size;
	}

	public List<String> getAlbums() {
		return mAlbums;
	}

	public List<String> getArtists() {
		return mArtists;
	}

	public List<String> getItems() {
		return mItems;
	}

	/*
	 *	返回数据:
	 *	{	
	 *		"responseHeader":{
	 *			"status":0,
	 *			"QTime":0
	 *		},
	 *		"response":{
	 *			"numFound":0,
	 *			"start":0,
	 *			"docs":[]
	 *		},
	 *		"highlighting":{},
	 *		"facet_counts":{
	 *			"facet_queries":{},
	 *			"facet_fields":{
	 *				"item_name_auto":{
	 *					"...":0
	 *				},
	 *				"artist_name_auto":{
	 *					"...":0
	 *				},
	 *				"album_name_auto":{},
	 *				"program_name_auto":{}
	 *			},
	 *			"facet_dates":{},
	 *			"facet_ranges":{}
	 *		}
	 *	}
	 * 
	 */
	@Override
	protected void parse(JSONObject json) {
		
		// A true result from the inherited header check ends parsing and leaves all three lists as
		// they were.
		if (parserResponseHeader(json)) {
			return;
		}
		
		try {
			// getJSONObject throws when facet_counts is missing, and the catch below then leaves
			// every list unchanged.
			JSONObject facetCountsObject = json.getJSONObject("facet_counts");
			JSONObject facetFieldsObject = facetCountsObject.optJSONObject("facet_fields");
			// Only the item, artist and album facets are read; program_name_auto and the other
			// facet sections are ignored.
			if (facetFieldsObject != null) {
				// 歌曲
				JSONObject itemNameObject = facetFieldsObject.optJSONObject("item_name_auto");
				if (itemNameObject != null) {
					mItems = new ArrayList<String>();
					// Only the facet keys are kept, which are the suggested strings; their numeric
					// counts are dropped, and list order follows the key iteration of the JSON
					// object.
					Iterator<String> it = itemNameObject.keys();
					while (it.hasNext()) {
						mItems.add(it.next());
					}
				}
				
				// 艺人
				JSONObject artistNameObject = facetFieldsObject.optJSONObject("artist_name_auto");
				if (artistNameObject != null) {
					mArtists = new ArrayList<String>();
					Iterator<String> it = artistNameObject.keys();
					while (it.hasNext()) {
						mArtists.add(it.next());
					}
				}
				
				// 专辑
				JSONObject albumNameObject = facetFieldsObject.optJSONObject("album_name_auto");
				if (albumNameObject != null) {
					mAlbums = new ArrayList<String>();
					Iterator<String> it = albumNameObject.keys();
					while (it.hasNext()) {
						mAlbums.add(it.next());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "SearchSuggestionEx{" +
				"mItems=" + mItems +
				", mArtists=" + mArtists +
				", mAlbums=" + mAlbums +
				'}';
	}
	
}
