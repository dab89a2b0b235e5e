/*
 * Fetches data from the Xiami API through the shared XiamiSDK and reports it to callers. Most
 * methods run the request on ThreadPool, parse the reply into XiamiApiResponse with
 * RequestManager's Gson, check it with RequestManager.isResponseValid, and post the result to a
 * DataListener on the main looper through mHandler. getSongJsonElement instead calls its listener
 * on the worker thread, and getXiamiJsonElement works synchronously and returns its value. Results
 * pass through instance fields (mClickBannerData, mCollectAllData, mArtistInfo,
 * mDetailJsonElement) that hold the latest value and are shared by every call of the matching
 * method on one instance.
 */
package com.meizu.lifekit.a8.device.xiami;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meizu.lifekit.a8.device.RequestManager;
import com.meizu.lifekit.a8.entity.Track;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.xiami.core.exceptions.AuthExpiredException;
import com.xiami.core.exceptions.ResponseErrorException;
import com.xiami.sdk.XiamiSDK;
import com.xiami.sdk.utils.Encryptor;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 虾米初始数据管理类，用来获取虾米后台的数据
 */
public class XiamiDataManager {
    private static final String TAG = XiamiDataManager.class.getSimpleName();
    private Context mContext;
    private XiamiSDK mXiamiSDK;

    /**
     * Last result of getXiamiJsonElement; an empty reply leaves it unchanged, so that method then
     * returns the previous value.
     */
    private JsonElement mDetailJsonElement;
    private Gson gson;
    private RequestManager mRequestManager;

    private String mArtistInfo;

    private String mCollectAllData;
    /**
     * Written on the pool thread and read later inside the posted runnable, so the listener sees
     * whatever the field holds when that runnable runs.
     */
    private String mClickBannerData = null;
    private Handler mHandler;
    public XiamiDataManager(Context mContext){
        mXiamiSDK = XiamiSDKUtil.getInstance().getmXiamiSDK();
        gson = new Gson();
        mRequestManager = RequestManager.getInstance();
        // Binding to the main looper makes every runnable posted through mHandler, and so every
        // listener callback sent that way, run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    //点击具体的虾米内容
    public void getClickBannerData(final String type, final long id,final DataListener listener){
        // Maps the banner type to an API method and its parameters, runs the request on the pool,
        // and posts onResponse with the data's JSON text, or with null when RequestManager rejects
        // the response. A type other than the four below leaves method null and the map empty, and
        // that pair is still sent.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String ,Object> param = new HashMap<String, Object>();
                String method = null;
                RequestManager requestManager = RequestManager.getInstance();
                if ("song".equals(type)){
                    param.put(SDKUtil.SONG_ID,id);
                    // Only the song request asks for quality "l"; the other three types ask for
                    // full_des true instead.
                    param.put(SDKUtil.QUALITY,"l");
                    method = RequestMethods.METHOD_SONG_DETAIL;
                }else if ("album".equals(type)){
                    param.put(SDKUtil.ALBUM_ID,id);
                    param.put(SDKUtil.FULL_DES,true);
                    method = RequestMethods.METHOD_ALBUM_DETAIL;
                }else if ("artist".equals(type)){
                    param.put(SDKUtil.ARTIST_ID,id);
                    param.put(SDKUtil.FULL_DES,true);
                    method = RequestMethods.METHOD_ARTIST_DETAIL;
                }else if ("collect".equals(type)){
                    param.put(SDKUtil.LIST_ID,id);
                    param.put(SDKUtil.FULL_DES,true);
                    method = RequestMethods.METHOD_COLLECT_DETAIL;
                }
                try {
                    String response = mXiamiSDK.xiamiSDKRequest(method, param);
                    // An empty response means the listener is never called; a caught exception
                    // reaches onError with "{}".
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = requestManager.getGson();
                        XiamiApiResponse apiResponse = gson.fromJson(response, XiamiApiResponse.class);
                        if (requestManager.isResponseValid(apiResponse)) {
                            // data.toString() gives compact JSON text, e.g. {"song_id":1} for a
                            // data object with one field.
                            String result = apiResponse.getData().toString();
                            mClickBannerData = result;
                        }else{
                            mClickBannerData = null;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null){
                                    listener.onResponse(mClickBannerData);
                                }
                            }
                        });
                    }
                }catch (NoSuchAlgorithmException e){
                    LogUtil.e(TAG, "NoSuchAlgorithmException error = " + e.getMessage());
                    postClickBannerError(listener);
                }catch (IOException e){
                    LogUtil.e(TAG, "IOException error = " + e.getMessage());
                    postClickBannerError(listener);
                }catch (AuthExpiredException e){
                    LogUtil.e(TAG, "AuthExpiredException error = " + e.getMessage());
                    postClickBannerError(listener);
                }catch (ResponseErrorException e){
                    LogUtil.e(TAG, "ResponseErrorException error = " + e.getMessage());
                    postClickBannerError(listener);
                }
            }
        });
    }

    /**
     * Posts onError("{}") to the main thread; every catch branch of getClickBannerData uses it.
     */
    private void postClickBannerError(final DataListener listener){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.onError("{}");
                }
            }
        });
    }

    /**
     * Callbacks for the asynchronous methods: onResponse receives JSON text or null, and onError
     * always receives the literal "{}".
     */
    public interface DataListener{
        void onSuccess(JsonElement jsonElement);
        void onResponse(String result);
        void onError(String result);
    }

    public void getCollectAllData(final HashMap<String,Object> collectParam,final HashMap<String,Object> collectTagParam,
                                  final String collectMethod,final String collectTagMethod,final DataListener listener){
        // Sends the collect request and then the collect-tag request one after the other on the
        // same pool thread, and merges both data elements into one JSON object. If either reply is
        // empty, no callback is made at all.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String,Object> mAllCollectDataMap = new HashMap<String, Object>();
                    String collect_data = mXiamiSDK.xiamiSDKRequest(collectMethod,collectParam);
                    String collectTag_data = mXiamiSDK.xiamiSDKRequest(collectTagMethod,collectTagParam);

                    if (!TextUtils.isEmpty(collect_data) && !TextUtils.isEmpty(collectTag_data)){
                        Gson gson = mRequestManager.getGson();
                        XiamiApiResponse collectResponse = gson.fromJson(collect_data,XiamiApiResponse.class);
                        XiamiApiResponse collectTagResponse = gson.fromJson(collectTag_data,XiamiApiResponse.class);
                        // The collect response decides success and the tag response is optional:
                        // e.g. valid collects with an invalid tag reply give
                        // {"recommendCollects":...} with no recommendCollectsTag key, and the
                        // listener still gets onResponse.
                        if (mRequestManager.isResponseValid(collectResponse)){
                            mAllCollectDataMap.put("recommendCollects",collectResponse.getData());
                            if (mRequestManager.isResponseValid(collectTagResponse)){
                                mAllCollectDataMap.put("recommendCollectsTag",collectTagResponse.getData());
                            }else{
                                LogUtil.e(TAG,"collectResponse is not valid");
                            }
                            // Serialising the map with RequestManager's Gson yields a JSON object
                            // keyed by the two names above.
                            mCollectAllData = gson.toJson(mAllCollectDataMap);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.onResponse(mCollectAllData);
                                    }
                                }
                            });
                        }else{
                            LogUtil.e(TAG,"collectResponse is not valid");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On this path the field is set on the main thread inside the
                                    // runnable, while the success branch sets it on the pool
                                    // thread before posting.
                                    mCollectAllData = "{}";
                                    if (listener != null){
                                        listener.onError(mCollectAllData);
                                    }
                                }
                            });
                        }
                    }
                }catch (NoSuchAlgorithmException | IOException | AuthExpiredException | ResponseErrorException e){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCollectAllData = "{}";
                                if (listener != null){
                                    listener.onError(mCollectAllData);
                                }
                            }
                        });
                }
            }
        });
    }

    //请求单曲详情并解析为 Track 的 JSON
    public void getSongJsonElement(final HashMap<String,Object> param, final String method,final DataListener listener){
        // Fetches one song's detail and turns it into a Track, whose Gson JSON goes to onResponse.
        // Null is passed instead when the reply is empty or invalid, or when a caught exception
        // occurs.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String playUrl;
                String songInfoJson = null;
                Track mTrack = new Track();
                try {
                    String response = mXiamiSDK.xiamiSDKRequest(method,param);
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = mRequestManager.getGson();
                        XiamiApiResponse apiResponse = gson.fromJson(response, XiamiApiResponse.class);
                        if (mRequestManager.isResponseValid(apiResponse)) {
                            // Each field is read with get(...).getAsX() and no presence check, so
                            // the data object must hold song_id, song_name, album_logo, length,
                            // artist_name, artist_id and listen_file.
                            JsonObject jsonObject = apiResponse.getData().getAsJsonObject();
                            mTrack.setTrackID(jsonObject.get("song_id").getAsString());
                            mTrack.setTrackTitle(jsonObject.get("song_name").getAsString());
                            mTrack.setCoverUrl(jsonObject.get("album_logo").getAsString());
                            mTrack.setDuration(jsonObject.get("length").getAsInt());
                            mTrack.setCp("xiami_player");
                            mTrack.setArtistName(jsonObject.get("artist_name").getAsString());
                            mTrack.setArtistID(jsonObject.get("artist_id").getAsString());
                            playUrl = jsonObject.get("listen_file").getAsString();
                            // listen_file goes through Encryptor.decryptUrl before it becomes the
                            // play URL, so the Track stores the decrypted URL.
                            playUrl = Encryptor.decryptUrl(playUrl);
                            mTrack.setPlayUrl(playUrl);
                            songInfoJson = gson.toJson(mTrack);
                        }else{
                            songInfoJson = null;
                        }
                    }
                }catch (NoSuchAlgorithmException | IOException | AuthExpiredException | ResponseErrorException e){
                    songInfoJson = null;
                    e.printStackTrace();
                }finally {
                    if (listener != null){
                        listener.onResponse(songInfoJson);
                    }
                }
            }
        });
    }


    /**
     * Runs the request on the calling thread and returns the response data, or null after an
     * invalid response or a caught exception. An empty reply does not touch mDetailJsonElement, so
     * the previous call's value (null at first) is returned.
     */
    public JsonElement getXiamiJsonElement(HashMap<String,Object> mParam,String mMethod){
        try {
            String mResponse = mXiamiSDK.xiamiSDKRequest(mMethod, mParam);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson mGson = mRequestManager.getGson();
                XiamiApiResponse apiResponse = mGson.fromJson(mResponse, XiamiApiResponse.class);
                if(mRequestManager.isResponseValid(apiResponse)){
                    mDetailJsonElement = apiResponse.getData();
                }else{
                    mDetailJsonElement = null;
                    LogUtil.e(TAG, "mDetailJsonElement ==== " + mDetailJsonElement);
                }
            }
        }catch (NoSuchAlgorithmException e){
            mDetailJsonElement = null;
            LogUtil.e(TAG, "NoSuchAlgorithmException === " + e.getMessage());
        }catch (IOException e){
            mDetailJsonElement = null;
            LogUtil.e(TAG, "IOException ===" + e.getMessage());
        }catch (AuthExpiredException e){
            mDetailJsonElement = null;
            LogUtil.e(TAG, "AuthExpiredException === " + e.getMessage());
        }catch (ResponseErrorException e){
            mDetailJsonElement = null;
            LogUtil.e(TAG, "ResponseErrorException === " + e.getMessage());
        }
        return mDetailJsonElement;
    }

    /**
     * Runs any method with its parameters on the pool. A valid response posts onResponse with the
     * data as JSON text; an invalid response or any of the four caught exceptions posts
     * onError("{}"). An empty reply gets no callback.
     */
    public void getInfo(final String methodName, final HashMap<String,Object> param,final DataListener listener){
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = mXiamiSDK.xiamiSDKRequest(methodName, param);
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = mRequestManager.getGson();
                        XiamiApiResponse apiResponse = gson.fromJson(response, XiamiApiResponse.class);
                        if (mRequestManager.isResponseValid(apiResponse)) {
                            // Stored in mArtistInfo before posting, so the runnable reads the
                            // field and not a local copy.
                            mArtistInfo = apiResponse.getData().toString();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.onResponse(mArtistInfo);
                                    }
                                }
                            });
                        }else{
                            mArtistInfo = "{}";
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.onError(mArtistInfo);
                                    }
                                }
                            });
                        }
                    }
                }catch (NoSuchAlgorithmException e){
                    mArtistInfo = "{}";
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null){
                                listener.onError(mArtistInfo);
                            }
                        }
                    });
                }catch (IOException | AuthExpiredException | ResponseErrorException e){
                    mArtistInfo = "{}";
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null){
                                listener.onError(mArtistInfo);
                            }
                        }
                    });
                }
            }
        });
    }
}
