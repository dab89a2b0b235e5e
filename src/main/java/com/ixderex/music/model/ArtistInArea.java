/*
 * Holds artists for one area as a top list plus an index from capital letter to artists, filled by
 * parse from an optional "topList" array and an optional "list" object keyed by letter. The letter
 * map is created once and only added to, while the top list is replaced by whatever the helper
 * returns for "topList".
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistInArea extends BaseObject{

	private List<Artist> topArtistList = new ArrayList<Artist>();
	private  Map<String , ArrayList<Artist>> charArtistMap = new HashMap<String, ArrayList<Artist>>();
	/**
	 * Only these 26 uppercase keys are read from "list"; keys for digits or any other characters
	 * in the JSON are ignored.
	 */
	private String[] firstChars = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

	/**
	 * Reports no size, so this object adds nothing to memory estimates.
	 */
	public long calculateMemSize() {
		return 0;
	}

	public  Map<String , ArrayList<Artist>> getCharArtistList() {
		return charArtistMap;
	}

	public List<Artist> getTopArtistList() {
		return topArtistList;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		if (!jsonObj.isNull("topList")) {
			JSONArray json = jsonObj.optJSONArray("topList");
			JSONHelper<Artist> helper = new JSONHelper<Artist>();
			topArtistList = helper.parseJSONArray(json, new Artist());
		}
		if (!jsonObj.isNull("list")) {
			JSONObject jsonObjs = jsonObj.optJSONObject("list");
			for (int j = 0; j < firstChars.length; j++) {
				JSONArray json = jsonObjs.optJSONArray(firstChars[j]);
				JSONHelper<Artist> helper = new JSONHelper<Artist>();
				List<Artist> itemList = helper.parseJSONArray(json, new Artist());
				// Letters whose array is missing or empty get no map entry, so callers should use
				// containsKey rather than expect all 26 letters.
				if(itemList != null && itemList.size() != 0) {
					charArtistMap.put(firstChars[j], (ArrayList<Artist>) itemList);
				}
			}
		}
	}
}
