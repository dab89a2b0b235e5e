/*
 * Holds one lazily created, shared Gson instance and checks Xiami API replies. A reply counts as
 * valid only when it is non-null, its state is 0 and its data is present and not JSON null.
 */
package com.meizu.lifekit.a8.device;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.meizu.lifekit.a8.device.xiami.XiamiApiResponse;

/**
 * 请求的统一管理类，主要用于创建Gson对象和验证请求结果的正确性。
 */
public class RequestManager {

    private static RequestManager mInstance;

    private Gson mGson;

    /**
     * Created on the first call and reused afterwards.
     */
    public static RequestManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestManager();
        }
        return mInstance;
    }

    private RequestManager() {
        mGson = new Gson();
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * 验证请求结果的正确性
     *
     * @param response 请求的结果。
     * @return true : 最终结果在data里 false : 请求结果错误。
     */
    public boolean isResponseValid(XiamiApiResponse response) {
        if (response != null) {
            int state = response.getState();
            if (state == 0) {
                JsonElement data = response.getData();
                // A missing data field and an explicit JSON null both count as invalid.
                if (data != null && !data.isJsonNull()) {
                    return true;
                }
            }
        }
        return false;
    }
}
