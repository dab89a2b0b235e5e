/*
 * A Gson envelope in which data stays a raw JsonElement for the caller to convert; a reply with no
 * state field reads as 0.
 */
package com.meizu.lifekit.a8.device.xiami;

import com.google.gson.JsonElement;

/**
 * The envelope of a Xiami API reply: state 0 means success, and the result is in data.
 */
public class XiamiApiResponse {
    private int state;
    private JsonElement data;

    public int getState() {
        return state;
    }

    public JsonElement getData() {
        return data;
    }
}
