/*
 * Lets the user type the four octets of a speaker's IPv4 address, queries that speaker over HTTP
 * on port 7766, and on a successful reply records the device and opens MusicHomeActivity. A
 * confirm click is validated on the main thread, then a GET_SPEAKER_INFO message goes to a
 * background HandlerThread, which starts an asynchronous request whose reply arrives in
 * mInfoCallBack. On status 0 the callback stores the device and posts FIND_SPEAKER_DEVICE, whose
 * handler saves the IP, starts the music service and moves on. mIsClickConfirm is shared across
 * these steps to block repeat requests while one is pending.
 */
package com.meizu.lifekit.a8.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.WifiUtil;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class SearchSpeakerByIpActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    /**
     * Also used as the name of the background HandlerThread.
     */
    public static final String TAG = SearchSpeakerByIpActivity.class.getSimpleName();
    /**
     * Message codes read by mHandler: one starts the Info request, the other runs the steps that
     * follow a successful reply.
     */
    private static final int GET_SPEAKER_INFO = 0x100;
    private static final int FIND_SPEAKER_DEVICE = 0x101;
    private static final int GET_SPEAKER_INFO_FAIL = 0x102;
    /**
     * Appended to the typed address when the Info URL is built.
     */
    private static final String PORT = "7766";

    private ImageView mIvBack;
    private EditText mEditText1, mEditText2, mEditText3, mEditText4;
    private Button mBtnConfig;
    /**
     * Set when a lookup starts; cleared on each failure path. On success it stays set because the
     * activity finishes.
     */
    private boolean mIsClickConfirm = false;
    /**
     * Built on the main thread at confirm time, then read on the handler thread by both messages.
     */
    private String mIp;
    /**
     * Filled from the reply's device ID before FIND_SPEAKER_DEVICE is posted, so the handler
     * always sees it set.
     */
    private String mDeviceMac;
    /**
     * Created on the first offline confirm click and reused afterwards.
     */
    private LifeKitAlertDialog mWifiDialog;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Callback mInfoCallBack;


    @Override
    public void initTitleBar() {
        // The layout has its own back arrow (iv_back), so the shared title bar is hidden.
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_search_speaker_by_ip_new);
        // initHandler and initData run before initEvent, so mHandler and mInfoCallBack both exist
        // before any click can use them.
        initView();
        initHandler();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely delivers messages that are already due and then stops the looper.
        // removeCallbacksAndMessages drops whatever is still queued.
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandlerThread.quitSafely();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEditText1 = (EditText) findViewById(R.id.ed1);
        mEditText2 = (EditText) findViewById(R.id.ed2);
        mEditText3 = (EditText) findViewById(R.id.ed3);
        mEditText4 = (EditText) findViewById(R.id.ed4);
        mBtnConfig = (Button) findViewById(R.id.btn_confirm);
    }

    public void initData() {
        // Receives the result of the Info request started in getSpeakerInfo.
        mInfoCallBack = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                LogUtil.e(TAG, "info result = " + result);
                // A null body counts as a failure, the same as a transport error.
                if (null == result) {
                    runOnUiThread(new Runnable() {                //子线程中操作UI
                        public void run() {
                            ToastUtil.show(SearchSpeakerByIpActivity.this, getString(R.string.a8_get_speaker_info_fail));
                        }
                    });
                    mIsClickConfirm = false;
                } else {
                    Gson gson = new Gson();
                    JsonParser jsonParser = new JsonParser();
                    // The body must be a JSON object; Gson then maps it onto Info.
                    JsonObject json = jsonParser.parse(result).getAsJsonObject();
                    Info info = gson.fromJson(json, Info.class);

                    // The current Wi-Fi SSID is stored against the speaker's MAC, linking the
                    // device to this network.
                    String ssid = WifiUtil.getWifiSsid(SearchSpeakerByIpActivity.this);
                    if (info.getStatus() == 0) {
                        mDeviceMac = info.getData().getDeviceID();
                        MeizuA8Utils.saveOrUpdateDeviceInfoData(info);
                        MeizuA8Utils.addDevice(mDeviceMac, getApplication());
                        MeizuA8Utils.saveOrUpdateDeviceSsid(ssid, mDeviceMac);
                        runOnUiThread(new Runnable() {                //子线程中操作UI
                            public void run() {
                                ToastUtil.show(SearchSpeakerByIpActivity.this, getString(R.string.a8_get_speaker_info_success));
                            }
                        });
                        // The flag is not cleared here; the handler thread finishes the activity
                        // instead.
                        mHandler.sendEmptyMessage(FIND_SPEAKER_DEVICE);
                    } else {
                        runOnUiThread(new Runnable() {                //子线程中操作UI
                            public void run() {
                                ToastUtil.show(SearchSpeakerByIpActivity.this, getString(R.string.a8_get_speaker_info_fail));
                            }
                        });
                        mIsClickConfirm = false;
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                // Cleared so the user can retry after a network error.
                mIsClickConfirm = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(SearchSpeakerByIpActivity.this, R.string.a8_get_speaker_info_fail);
                    }
                });
            }
        };
    }

    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mBtnConfig.setOnClickListener(this);
    }

    /**
     * Returns true if any of the four fields is empty. A field holding only spaces is not empty.
     */
    public boolean isIpNull(EditText ed1, EditText ed2, EditText ed3, EditText ed4) {
        if (TextUtils.isEmpty(ed1.getText().toString()) || TextUtils.isEmpty(ed2.getText().toString())
                || TextUtils.isEmpty(ed3.getText().toString()) || TextUtils.isEmpty(ed4.getText().toString()))
            return true;
        else
            return false;
    }

    /**
     * Each field must parse as an int below 256. For example "192", "168", "1", "300" fails on the
     * last field.
     */
    public boolean isIpformat(EditText ed1, EditText ed2, EditText ed3, EditText ed4) {
        if ((Integer.parseInt(ed1.getText().toString()) < 256) && (Integer.parseInt(ed2.getText().toString())) < 256
                && (Integer.parseInt(ed3.getText().toString()) < 256) && (Integer.parseInt(ed4.getText().toString())) < 256) {
            return true;
        } else
            return false;
    }

    public String setIp(EditText ed1, EditText ed2, EditText ed3, EditText ed4) {
        String ip = ed1.getText().toString() + "." + ed2.getText() + "." + ed3.getText() + "." + ed4.getText();
        return ip;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                // The network is checked first. When offline, the Wi-Fi prompt replaces all IP
                // handling.
                if (AppUtil.isNetworkConnected(this)) {
                    if (!isIpNull(mEditText1, mEditText2, mEditText3, mEditText4)) {
                        LogUtil.e(TAG, "mIsClickConfirm = " + mIsClickConfirm);
                        if (!mIsClickConfirm) {
                            // The flag is set before format validation, so the invalid-format
                            // branch below has to clear it again.
                            mIsClickConfirm = true;

                            mIp = setIp(mEditText1, mEditText2, mEditText3, mEditText4);
                            mIp = trimSpaces(mIp);
                            LogUtil.e(TAG, "mIp = " + mIp);
                            // The format check reads the raw field text, not the trimmed mIp.
                            if (isIpformat(mEditText1, mEditText2, mEditText3, mEditText4)) {
                                mHandler.sendEmptyMessage(GET_SPEAKER_INFO);
                            } else {
                                ToastUtil.show(this, R.string.a8_ip_error);
                                mIsClickConfirm = false;
                            }
                        } else {
                            LogUtil.e(TAG, "mIsClickConfirm is true");
                        }
                    } else {
                        ToastUtil.show(this, R.string.a8_please_enter_ip);
                    }
                } else {
                    if(mWifiDialog == null){
                        mWifiDialog = new LifeKitAlertDialog(this);
                        mWifiDialog.setMessage(R.string.turn_on_wifi_tips);
                        mWifiDialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the system Wi-Fi settings screen so the user can connect.
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);

                            }
                        });

                    }
                    mWifiDialog.show();
                }
                break;

            default:
                break;
        }

    }


    public static String trimSpaces(String IP) {
        while (IP.startsWith(" ")) {
            IP = IP.substring(1, IP.length()).trim();
        }
        while (IP.endsWith(" ")) {
            IP = IP.substring(0, IP.length() - 1).trim();
        }
        return IP;
    }

    public static boolean isIp(String IP) {
        boolean b = false;
        IP = trimSpaces(IP);
        if (IP.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String[] s = IP.split("\\.");
            if (Integer.parseInt(s[0]) < 255)
                if (Integer.parseInt(s[1]) < 255)
                    if (Integer.parseInt(s[2]) < 255)
                        if (Integer.parseInt(s[3]) < 255)
                            b = true;
        }
        return b;
    }


    /**
     * Returns immediately; the reply or error goes to mInfoCallBack.
     */
    public void getSpeakerInfo(String url) {
        HttpUtils.doGetAsyn(url, mInfoCallBack);
    }


    private void initHandler() {
        // The handler is bound to this thread's looper, so handleMessage runs off the main thread,
        // including the request start and the preference write.
        mHandlerThread = new HandlerThread(SearchSpeakerByIpActivity.TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_SPEAKER_INFO:
                        // The URL is built from the IP typed at confirm time, PORT and the "Info"
                        // path.
                        getSpeakerInfo(MeizuA8Utils.getUrl(mIp, PORT, "Info"));
                        break;
                    case FIND_SPEAKER_DEVICE:
                        // Saves the IP under key "IP" in the private preferences file also named
                        // "IP"; apply writes asynchronously.
                        SharedPreferences sharedPreferences = getSharedPreferences("IP", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("IP", mIp);
                        editor.apply();
                        startMusicService(mIp, mDeviceMac);
                        MeizuA8Utils.saveCurrentSpeakerMac(SearchSpeakerByIpActivity.this, mDeviceMac);
                        Intent intent = new Intent(SearchSpeakerByIpActivity.this, MusicHomeActivity.class);
                        intent.putExtra("IP", mIp);
                        intent.putExtra("deviceMac", mDeviceMac);
                        startActivity(intent);
                        // Finishing removes this screen, so Back from the music home does not
                        // return here.
                        finish();
                        break;
                }
            }

        };
    }


    /**
     * Sends an intent with action com.meizu.lifekit.MUSIC_SERVICE, restricted to the
     * com.meizu.lifekit.a8 package, so only a service in that package receives it. The bundle
     * carries the IP and MSG 0x0d, and the device MAC is added as an extra.
     */
    public void startMusicService(String ip, String deviceMac) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("IP", ip);
        bundle.putInt("MSG", 0x0d);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.setPackage("com.meizu.lifekit.a8");
        intent.putExtra("deviceMac", deviceMac);
        startService(intent);
        Log.d(TAG, "start music service");
    }

    /**
     * An empty abstract type that gives the anonymous callback in initData a named type. Its two
     * methods, onRequestComplete and onRequestFail, come from HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }

}
