/*
 * Runs one Xiami API call as an AsyncTask: the method name is fixed at construction, the parameter
 * map comes in through execute, and doInBackground returns the response's data element. Every
 * failure, from an invalid response to any exception, yields the same fallback value instead of an
 * error.
 */
package com.meizu.lifekit.a8.device.xiami;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.meizu.lifekit.a8.device.RequestManager;
import com.ixderex.utils.LogUtil;
import com.xiami.core.exceptions.AuthExpiredException;
import com.xiami.core.exceptions.ResponseErrorException;
import com.xiami.sdk.XiamiSDK;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 请求虾米后台数据
 */
public class RequestXiamiData extends AsyncTask<HashMap<String, Object>, Long, JsonElement> {
    private final static String TAG = RequestXiamiData.class.getSimpleName();
    private Context mContext;
    private XiamiSDK mXiamiSDK;
    private String mRequestMethod;
    private RequestManager mRequestManager;
    private Gson mGson;

    public RequestXiamiData(Context context, String requestMethod){
        mContext = context;
        // Shares the single XiamiSDK held by XiamiSDKUtil, so the SDK is built here on first use
        // if nothing created it earlier.
        mXiamiSDK = XiamiSDKUtil.getInstance().getmXiamiSDK();
        mRequestManager = RequestManager.getInstance();
        mRequestMethod = requestMethod;
        mGson = new Gson();
    }

    @Override
    protected JsonElement doInBackground(HashMap<String, Object>... params) {
        String response = null;
        // Only the first map is used, and execute must be given at least one, because this
        // indexing sits outside the try and would throw there.
        HashMap<String, Object> mParams = params[0];
        // Gson turns the Java string "{}" into a JSON string primitive holding those two
        // characters, not an empty JsonObject; that primitive is what an empty reply or any
        // failure returns.
        JsonElement jsonData = mGson.toJsonTree("{}");
        try {
            response = mXiamiSDK.xiamiSDKRequest(mRequestMethod, mParams);
            if (!TextUtils.isEmpty(response)) {
                Gson gson = mRequestManager.getGson();
                XiamiApiResponse mResponse = gson.fromJson(response, XiamiApiResponse.class);
                // RequestManager judges validity; a parsed but invalid response falls back the
                // same way as an exception.
                jsonData = mRequestManager.isResponseValid(mResponse) ? mResponse.getData() : mGson.toJsonTree("{}");
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "NoSuchAlgorithmException error = " + e.getMessage());
            jsonData = mGson.toJsonTree("{}");
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException error = " + e.getMessage());
            jsonData = mGson.toJsonTree("{}");
        } catch (AuthExpiredException e) {
            LogUtil.e(TAG, "AuthExpiredException error = " + e.getMessage());
            jsonData = mGson.toJsonTree("{}");
        } catch (ResponseErrorException e) {
            LogUtil.e(TAG, "ResponseErrorException error = " + e.getMessage());
            jsonData = mGson.toJsonTree("{}");
        }catch (IllegalStateException e){
            LogUtil.e(TAG, "IllegalStateException error = " + e.getMessage());
            jsonData = mGson.toJsonTree("{}");
        }catch (Exception e){
            LogUtil.e(TAG, "Exception error = " + e.getMessage());
            jsonData = mGson.toJsonTree("{}");
        }
        return jsonData;
    }
}
