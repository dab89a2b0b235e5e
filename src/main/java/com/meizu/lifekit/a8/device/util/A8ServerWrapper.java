/*
 * Sends HTTP requests to a speaker at a given IP through the shared LifeKit server wrapper, using
 * a lazily created singleton. The two query methods build the device URL from the IP, port 7766
 * and a command name, then issue a GET whose result goes to the caller's listener. queryConStatus
 * waits half a second, asks for the status, parses the JSON reply and broadcasts the speaker's
 * input source.
 */
package com.meizu.lifekit.a8.device.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.meizu.lifekit.a8.entity.Status;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.server.LifeKitServerWrapper;
import com.meizu.lifekit.utils.server.RequestInfo;
import com.meizu.lifekit.utils.server.RequestListener;

import org.litepal.LitePalApplication;

public class A8ServerWrapper {

    public static final String VERURL="https://api.vendor.example/api/smart/component/getGravityFirmVer";

    public static final String SPEAKER_UPGRADE_URL="https://speaker.vendor.example/WifiSpeaker/getCfg?userid=USER_ID_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&currentVersion=%s&release=%s&id=%s";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile A8ServerWrapper sInstance;

    private final static String TAG = A8ServerWrapper.class.getSimpleName();

    /**
     * Last input source read by queryConStatus; it is only written there.
     */
    private String connectType;

    public static boolean isCheckUpdate = false;

    private A8ServerWrapper() {

    }

    public static A8ServerWrapper getInstance() {
        if (null == sInstance) {
            synchronized (A8ServerWrapper.class) {
                if (null == sInstance) {
                    sInstance = new A8ServerWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The request uses port 7766 and the "Info" command; the reply or error arrives through the
     * listener, not as a return value.
     */
    public void queryInfo(String ip, RequestListener listener) {
        String url = MeizuA8Utils.getUrl(ip, A8Util.PORT + "", A8Util.INFO);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = url;
        // GET
        requestInfo.method = 0;
        LogUtil.w(TAG, url);
        LifeKitServerWrapper.getInstance(LitePalApplication.getContext()).
                queryDataFromServer(requestInfo, listener);
    }

    /**
     * Same as queryInfo but with the "Status" command.
     */
    public void queryStatus(String ip, RequestListener listener) {
        String url = MeizuA8Utils.getUrl(ip, A8Util.PORT + "", A8Util.STATUS);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = url;
        // GET
        requestInfo.method = 0;
        LogUtil.w(TAG, url);
        LifeKitServerWrapper.getInstance(LitePalApplication.getContext()).
                queryDataFromServer(requestInfo, listener);
    }

    /*检查当前连接的状态*/
    public void queryConStatus(final Context context, final String ip) {
        LogUtil.e(TAG, "queryConStatus");
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one; the query starts 500 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            queryStatus(ip, new RequestListener() {
                @Override
                public void onSuccess(String result) {
                    // An empty reply sends no broadcast, just as an error does.
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        Status status = null;
                        try {
                            status = gson.fromJson(result, Status.class);
                        } catch (JsonParseException e) {
                            LogUtil.e(TAG, "status parse failed: " + e);
                        }
                        // A reply that is not JSON or has no data object is ignored too.
                        if (status == null || status.getData() == null) {
                            return;
                        }
                        LogUtil.e(TAG, "status = " + status.getData().getInputSource());
                        connectType = status.getData().getInputSource();
                        Intent intent = new Intent();
                        // Receivers filter on the CONNECT_TYPE action and read the input source
                        // from the "Type" extra.
                        intent.setAction(A8Util.CONNECT_TYPE);
                        intent.putExtra("Type", connectType);
                        context.sendBroadcast(intent);
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
            }
        }, 500);

    }
}
