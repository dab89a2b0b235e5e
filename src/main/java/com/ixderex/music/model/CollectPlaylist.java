/*
 * Carries only the outcome of a playlist collect request: parse checks the response header, which
 * sets the error code on failure, and reads nothing else.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class CollectPlaylist extends BaseObject {

	public long calculateMemSize() {
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonobj) {
		if (parserResponseHeader(jsonobj)) return;
	}

}
