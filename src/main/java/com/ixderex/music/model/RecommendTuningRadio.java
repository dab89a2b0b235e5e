/*
 * Response type for a tuning call that carries no data: parse only runs the inherited header
 * check, and calculateMemSize is always 0.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class RecommendTuningRadio extends BaseObject {

    public long calculateMemSize() {
        long size = 0;
        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        if (parserResponseHeader(jsonObject)) {
            return;
        }
    }
}
