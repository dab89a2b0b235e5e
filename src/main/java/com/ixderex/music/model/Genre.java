/*
 * Holds a category id, code and name read from a JSON object, with setters for building one by
 * hand. calculateMemSize counts four for the id plus one per character of each non-null string.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 分类
 * 
 */
public class Genre extends BaseObject {

	private int genreId;
	private String genreCode;
	private String genreName;

	public Genre() {
	}

	public long calculateMemSize() {
		long size = 4 + (genreCode == null ? 0 : genreCode.length());
		size += (genreName == null ? 0 : genreName.length());
		return size;
	}

	public String getGenreCode() {
		return genreCode;
	}

	public int getGenreId() {
		return genreId;
	}

	/**
	 * @return the genreName
	 */
	public String getGenreName() {
		return genreName;
	}

	@Override
	protected void parse(JSONObject jsonObject) {

		// When parserResponseHeader returns true the fields keep their current values. Otherwise
		// they come from categoryID, categoryCode and categoryName, with 0 or empty text for
		// missing keys.
		if (parserResponseHeader(jsonObject)) {
			return;
		}

		genreId = jsonObject.optInt("categoryID");
		genreCode = jsonObject.optString("categoryCode");
		genreName = jsonObject.optString("categoryName");
	}

	public void setGenreCode(String id) {
		this.genreCode = id;
	}

	public void setGenreId(int id) {
		this.genreId = id;
	}

	/**
	 * @param genreName
	 *            the genreName to set
	 */
	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// The output is prefixed Station and wraps both strings in single quotes.
		sb.append("Station{");
		sb.append("genreId=").append(genreId);
		sb.append(", genreCode='").append(genreCode).append('\'');
		sb.append(", genreName='").append(genreName).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
