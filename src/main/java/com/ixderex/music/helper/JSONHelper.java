/*
 * Turns a JSON array into a list of model objects by parsing each element into a fresh clone of a
 * template object.
 */
package com.ixderex.music.helper;

import com.ixderex.music.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper<T extends BaseObject> {
	public List<T> parseJSONArray(JSONArray objArray, T data){
		
		// Null or empty input gives null rather than an empty list.
		if (objArray == null || objArray.length() == 0) {
			return null;
		}
		List<T> dataList = new ArrayList<T>();
		
		int len = objArray.length();
		JSONObject json;
		
		// init object
		T tmpData = (T) data.clone();
		for (int i = 0; i < len; i++) {
			json =  objArray.optJSONObject(i);
			
			// parse data
			if (json != null) {
				tmpData.parse(json.toString());				
			}
			
			// add data to container				
			if (tmpData != null) {
				dataList.add(tmpData);
			}
			
			// init object
			tmpData = (T) data.clone();
		}
		return dataList;
	}
}
