/*
 * Runs the speaker Wi-Fi setup screen: it repeatedly hands the chosen network's SSID, password and
 * the phone's IP to Cooee, while SSDP threads and NSD discovery collect the IP addresses of
 * speakers that answer on the network. Found IPs go into mIpMap, and a background HandlerThread
 * polls each one's Info endpoint on port 7766 every 5 s; each valid reply is saved and, once per
 * MAC, added to the on-screen list. The user picks a speaker, or after about 26 s the first listed
 * one is picked automatically, and finishConfigActivity stores its IP, starts the music service
 * and opens the music home screen. If no speaker has appeared by then, the failure panel is shown
 * and all searching stops.
 */
package com.meizu.lifekit.a8.device.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.broadcom.cooee.Cooee;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.SearchSpeakerByIpActivity;
import com.meizu.lifekit.a8.device.adapter.SpeakerSwitchAdapter;
import com.meizu.lifekit.a8.device.ssdp.NetUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.entity.Device;
import com.meizu.lifekit.entity.WifiConfigInfo;
import com.meizu.lifekit.host.DataProviderHelper;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.WifiUtil;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * State here is shared between the UI thread, the handler thread, the SSDP threads and the HTTP
 * callbacks; code that touches mIpMap synchronizes on the activity itself.
 */
public class MeizuA8WifiActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    public static final String TAG = MeizuA8WifiActivity.class.getSimpleName();
    private ImageView mIvBack;
    private TextView mTvConnecting;
    private TextView mTvConnectingTips;
    private Callback mInfoCallBack;
    private Callback mAccessCallBack;
    /**
     * Keyed and valued by IP, so a speaker reported by both SSDP and NSD, or reported many times,
     * is polled only once per round. Guarded by the activity's monitor.
     */
    private Map<String, String> mIpMap;
    private static float mProgress = 0;
    private Button mBtnRetry;
    private RelativeLayout mRlConnectFail;
    private RelativeLayout mRlSpeakerList;
    private WifiConfigInfo mWifiConfigInfo;
    private Context mContext;
    private ListView mLvSpeakerList;
    private SpeakerSwitchAdapter mSpeakerListAdapter;
    private List<SpeakerDevice> mOnlineSpeaker;
    private String mSelectSpeakerIp;
    private ProgressBar mPbScanSpeaker;
    private SsdpCallBack mSsdpCallBack;
    private ReceivedThread mReceivedThread;
    private SendCommandThread mSendCommandThread;
    private NetUtil mNetUtil;
    private ExecutorService mThreadPool;
    private String mSelectSpeakerMac;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Message codes dispatched by the handler built in initHandler.
     */
    private static final int CONNECT_TO_DEVICE = 0x901;
    private static final int GET_SPEAKER_INFO = 0x902;
    private static final int GET_SPEAKER_STATUS = 0x903;
    private static final int FIND_SPEAKER_DEVICE = 0x904;
    private static final int UPDATE_UI = 0x905;
    private static final int START_CYCLE_VIEW = 0x906;

    /**
     * Port used for every Info request URL built from a speaker IP.
     */
    private static final String PORT = "7766";
    private int mLocalIp;
    private String mPwd;
    private String mSsid;
    /**
     * Remaining Cooee sends. Each CONNECT_TO_DEVICE tick decrements it and reschedules while it
     * stays >= 0, so starting at 120 gives at most 121 sends, spaced 300 ms apart.
     */
    private int mCost = 120;
    private int mProductId;
    private LifeKitAlertDialog mWifiDialog;
    /**
     * MACs already added to the list, so a speaker that answers several polls still appears as one
     * row.
     */
    private List<String> mDeviceMacList = new ArrayList<>();
    /**
     * UPDATE_UI tick counter, incremented on the UI thread. Once it passes 85, the search times
     * out and CONNECT_TO_DEVICE stops rescheduling.
     */
    private int mCount = 0;

    /**
     * NSD discovery looks for this DNS-SD type. onServiceFound resolves services whose name
     * contains mServiceName but skips a service named exactly that.
     */
    public static final String SERVICE_TYPE = "_mzlink._tcp.";
    public String mServiceName = "Speak";
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdServiceInfo mService;

    /**
     * Acquired in allowMulticast and released in onDestroy.
     */
    private WifiManager.MulticastLock mMulticastLock;

    @Override
    public void initTitleBar() {
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_meizu_a8_wifi_new);
        initView();
        initData();
        // initData finishes the activity when the intent carries no wifi_info. Returning here
        // skips wiring the views and starting the timeout loop, both of which need fields that
        // were never set.
        if (mWifiConfigInfo == null) {
            return;
        }
        initEvent();
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "onDestroy");
        // Same early return: in that case the threads, the handler and the multicast lock were
        // never created.
        if (mWifiConfigInfo == null) {
            return;
        }
        // When the failure panel is visible, the timeout path has already stopped discovery.
        // stopDiscovery is also guarded by isServiceDiscovering.
        if (!mRlConnectFail.isShown())
            stopDiscovery();
        if (mHandlerThread.isAlive()) {
            mHandlerThread.quitSafely();
        }

        // Asks NetUtil to end its receive and send loops so the two background threads can finish.
        if (mReceivedThread.isAlive()) {
            Log.d(TAG, "停止接收信息");
            mNetUtil.stopReceiveMesssge(false);
        }
        if (mSendCommandThread.isAlive()) {
            Log.d(TAG, "停止发送信息信息");
            mNetUtil.stopSendMsg(false);
        }
        // Drops any still-queued ticks so no Cooee send, poll or UI update runs after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Balances the single acquire in allowMulticast; with reference counting on, this one
        // release frees the lock.
        mMulticastLock.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvConnecting = (TextView) findViewById(R.id.tv_connect_speaker);
        mTvConnectingTips = (TextView) findViewById(R.id.tv_connect_speaker_tips);
        mRlConnectFail = (RelativeLayout) findViewById(R.id.rl_connect_fail);
        mRlSpeakerList = (RelativeLayout) findViewById(R.id.rl_speaker_list);
        mLvSpeakerList = (ListView) findViewById(R.id.lv_speaker_list);
        mBtnRetry = (Button) findViewById(R.id.btn_restart);
        mPbScanSpeaker = (ProgressBar) findViewById(R.id.pb_scan_speaker);

    }

    private void initData() {
        // The Wi-Fi credentials to send come from the calling screen.
        mWifiConfigInfo = getIntent().getParcelableExtra("wifi_info");
        if (mWifiConfigInfo == null) {
            finish();
            return;
        }
        mContext = this;
        mOnlineSpeaker = new ArrayList<>();
        mSpeakerListAdapter = new SpeakerSwitchAdapter(this, mOnlineSpeaker, false, true);
        mLvSpeakerList.setAdapter(mSpeakerListAdapter);
        // Kept so the retry button can restart configuration for the same product.
        mProductId = getIntent().getIntExtra("detail_product_id", 0);
        mSsid = mWifiConfigInfo.getSsid();
        mPwd = mWifiConfigInfo.getPassword();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // getIpAddress returns the IPv4 address packed into an int; it is passed to Cooee as is.
        mLocalIp = info.getIpAddress();
        Cooee.SetPacketInterval(8);
        // The handler must exist before these two messages. CONNECT_TO_DEVICE starts the Cooee
        // loop at once, and GET_SPEAKER_INFO makes its first poll after 5 s.
        initHandler();
        mIpMap = new HashMap<>();
        mHandler.sendEmptyMessage(CONNECT_TO_DEVICE);
        mHandler.sendEmptyMessageDelayed(GET_SPEAKER_INFO, 5000);
        // Reply handler used by getAccessSpeakerInfo. On a valid reply it selects that speaker at
        // once and finishes setup instead of listing it.
        mAccessCallBack = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                LogUtil.e(TAG, "info result = " + result);
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        JSONObject jsonObject = new JSONObject(result);
                        SpeakerDevice speakerDevice;
                        // Status is read with org.json. A reply without a numeric status throws
                        // JSONException, which is caught and logged below.
                        int infoStatus = jsonObject.getInt("status");
                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement;
                        jsonElement = jsonParser.parse(result);
                        JsonObject json = jsonElement.getAsJsonObject();
                        Info info = gson.fromJson(json, Info.class);
                        String ssid = WifiUtil.getWifiSsid(mContext);
                        if (infoStatus == 0) {
                            // A non-empty device ID is required. The info is persisted, the device
                            // ID is registered with the application, and the current SSID is
                            // recorded against it.
                            if (!TextUtils.isEmpty(info.getData().getDeviceID())) {
                                MeizuA8Utils.saveOrUpdateDeviceInfoData(info);
                                MeizuA8Utils.addDevice(info.getData().getDeviceID(), getApplication());
                                MeizuA8Utils.saveOrUpdateDeviceSsid(ssid, info.getData().getDeviceID());
                                MeizuA8Utils.saveOrUpdateDeviceInfoData(info);
                                speakerDevice = new SpeakerDevice(info);
                                List<SpeakerDevice> speakerDeviceList = new ArrayList<>();
                                if (!mDeviceMacList.contains(speakerDevice.getDeviceMac())) {
                                    speakerDeviceList.clear();
                                    speakerDeviceList.add(speakerDevice);
                                    mDeviceMacList.add(speakerDevice.getDeviceMac());
                                    mSelectSpeakerMac = speakerDevice.getDeviceMac();
                                }
                                mSelectSpeakerIp = info.getData().getIp();
                                finishConfigActivity();
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "mAccessCallBack JSONException e =====" + e.getMessage());
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "mAccessCallBack =====e " + e.getMessage() + " request = " + request);
            }
        };

        // Reply handler for every Info poll. It is synchronized on this callback object so two
        // replies cannot interleave the MAC check and the add below.
        mInfoCallBack = new Callback() {
            @Override
            public synchronized void onRequestComplete(String result) {
                LogUtil.e(TAG, "info result = " + result);
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        JSONObject jsonObject = new JSONObject(result);
                        SpeakerDevice speakerDevice;
                        int infoStatus = jsonObject.getInt("status");
                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement;
                        jsonElement = jsonParser.parse(result);
                        JsonObject json = jsonElement.getAsJsonObject();
                        Info info = gson.fromJson(json, Info.class);
                        String ssid = WifiUtil.getWifiSsid(mContext);
                        // Only status 0 with a non-empty device ID counts as a speaker; other
                        // replies are logged and ignored.
                        if (infoStatus == 0) {
                            if (!TextUtils.isEmpty(info.getData().getDeviceID()) && !info.getData().getDeviceID().equals("")) {
                                MeizuA8Utils.saveOrUpdateDeviceInfoData(info);
                                MeizuA8Utils.addDevice(info.getData().getDeviceID(), getApplication());
                                MeizuA8Utils.saveOrUpdateDeviceSsid(ssid, info.getData().getDeviceID());
                                MeizuA8Utils.saveOrUpdateDeviceInfoData(info);
                                speakerDevice = new SpeakerDevice(info);
                                final List<SpeakerDevice> speakerDeviceList = new ArrayList<>();
                                // The first reply for a MAC adds a row, while later polls of the
                                // same speaker only refresh its stored data. For example, a
                                // speaker polled every 5 s is saved each time but listed once.
                                if (!mDeviceMacList.contains(speakerDevice.getDeviceMac())) {
                                    speakerDeviceList.clear();
                                    speakerDeviceList.add(speakerDevice);
                                    mDeviceMacList.add(speakerDevice.getDeviceMac());
                                    // refreshUI changes views, so it is posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshUI(speakerDeviceList);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "get device info error =====" + e.getMessage());
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "mInfoCallBack request = " + request.toString() + "e.getMessage" + e.getMessage());
            }
        };

        mSsdpCallBack = new SsdpCallBack() {
            @Override
            public synchronized void onFindNewDevice(String result) {
                int index = result.indexOf(":");
                String ip = result.substring(0, index);
                // If the handler thread is missing or has quit, a new one is started before the IP
                // is recorded.
                if (mHandlerThread == null || !mHandlerThread.isAlive())
                    initHandler();
                findNewSpeaker(ip);
            }
        };
        // NetUtil reports found devices through mSsdpCallBack. The two threads below run its send
        // and receive loops.
        mNetUtil = new NetUtil(mSsdpCallBack);
        // Android drops incoming multicast packets unless a multicast lock is held, so the lock is
        // taken before the SSDP threads start.
        allowMulticast();

        mSendCommandThread = new SendCommandThread("SendCommandThread", mNetUtil);
        mReceivedThread = new ReceivedThread("ReceivedThread", mNetUtil);
        mSendCommandThread.start();
        mReceivedThread.start();
        mNsdManager = (NsdManager) getApplicationContext().getSystemService(Context.NSD_SERVICE);
        initializedDiscoveryListener();
        // Speakers saved by earlier setups are polled straight away, so one already on this
        // network can be listed before SSDP or NSD finds it.
        List<SpeakerDevice> speakerDeviceList = DataSupport.findAll(SpeakerDevice.class);
        if (speakerDeviceList != null && !speakerDeviceList.isEmpty()) {
            for (int i = 0; i < speakerDeviceList.size(); i++) {
                String deviceMac = speakerDeviceList.get(i).getDeviceMac();
                String deviceIp = speakerDeviceList.get(i).getIp();
                Log.d(TAG, "音箱IP=" + deviceIp);
                if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceIp)) {
                    HttpUtils.doGetAsyn(MeizuA8Utils.getUrl(deviceIp, PORT, "Info"), mInfoCallBack);
                }
            }
        }
        // The flag is set after starting so stopDiscovery will stop it; onStartDiscoveryFailed
        // clears it again.
        discoverServices();
        isServiceDiscovering = true;
    }

    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);
        findViewById(R.id.tv_ip).setOnClickListener(this);
        mLvSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row selects that speaker and finishes setup immediately.
                SpeakerDevice speakerDevice = (SpeakerDevice) mSpeakerListAdapter.getItem(position);
                mSelectSpeakerIp = speakerDevice.getIp();
                mSelectSpeakerMac = speakerDevice.getDeviceMac();
                finishConfigActivity();
            }
        });
    }

    public void initUI() {
        // The first UI tick fires after 500 ms; after that, UPDATE_UI reschedules itself every 300
        // ms.
        mHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Each call creates a new thread. handleMessage runs off the UI thread, so the UPDATE_UI
        // view work is posted back with runOnUiThread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CONNECT_TO_DEVICE:
                        // Each tick hands the SSID, password and local IP to Cooee once.
                        Cooee.send(mSsid, mPwd, mLocalIp);
                        mCost--;
                        // Stops once mCost goes negative or the UI timeout has passed (mCount >
                        // 85). Starting from 120, the send that leaves mCost at -1 is the last,
                        // 121 in all, about 36 s if not cut short.
                        if (mCost >= 0 && mCount <= 85) {
                            mHandler.sendEmptyMessageDelayed(CONNECT_TO_DEVICE, 300);
                        }
                        break;
                    case GET_SPEAKER_INFO:
                        LogUtil.e(TAG, "GET_SPEAKER_INFO = ");
                        // The first poll fires 5 s after initData; an empty map just reschedules
                        // the next round.
                        if (mIpMap.size() > 0) {
                            LogUtil.e(TAG, "mIpMap.size() = " + mIpMap.size());
                            // Same monitor as findNewSpeaker, so no IP can be added while the map
                            // is being iterated.
                            synchronized (MeizuA8WifiActivity.this) {
                                for (Map.Entry entry : mIpMap.entrySet()) {
                                    String ip = (String) entry.getKey();
                                    getSpeakerInfo(getUrl(ip, PORT, "Info"));
                                }
                            }
                        }
                        // Rescheduled whether or not anything was polled; only
                        // removeCallbacksAndMessages or the thread quitting ends this loop.
                        mHandler.sendEmptyMessageDelayed(GET_SPEAKER_INFO, 5000);
                        break;
                    case UPDATE_UI:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ticks 1 to 85 reschedule, so the timeout falls on tick 86, about
                                // 500 + 85 × 300 = 26 000 ms after initUI.
                                mCount++;
                                if (mCount <= 85) {
                                    mHandler.sendEmptyMessageDelayed(UPDATE_UI, 300);
                                    // Keeps the failure panel hidden while the search is still
                                    // running.
                                    if (mRlConnectFail != null && mRlConnectFail.isShown())
                                        mRlConnectFail.setVisibility(View.GONE);
                                } else {
                                    //超时
                                    if (mOnlineSpeaker == null || mOnlineSpeaker.isEmpty()) {
                                        mRlConnectFail.setVisibility(View.VISIBLE);
                                        mTvConnecting.setVisibility(View.GONE);
                                        mTvConnectingTips.setVisibility(View.GONE);
                                        mPbScanSpeaker.setVisibility(View.GONE);
                                        stopDiscovery();

                                        if (mReceivedThread.isAlive()) {
                                            LogUtil.e(TAG, "停止接收信息");
                                            mNetUtil.stopReceiveMesssge(false);
                                        }
                                        if (mSendCommandThread.isAlive()) {
                                            LogUtil.e(TAG, "停止发送信息信息");
                                            mNetUtil.stopSendMsg(false);
                                        }
                                        if (mHandler != null) {
                                            mHandler.removeCallbacksAndMessages(null);
                                        }
                                    } else {
                                        // Otherwise the first listed speaker, the earliest valid
                                        // reply, is chosen automatically.
                                        mSelectSpeakerIp = mOnlineSpeaker.get(0).getIp();
                                        mSelectSpeakerMac = mOnlineSpeaker.get(0).getDeviceMac();
                                        LogUtil.e(TAG, "mSelectSpeakerIp = " + mSelectSpeakerIp);
                                        LogUtil.e(TAG, "mSelectSpeakerMac = " + mSelectSpeakerMac);
                                        finishConfigActivity();
                                    }
                                }
                            }
                        });


                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Starts the app's music service by action, with the package set on the intent. The intent
     * carries the speaker IP, MSG code 13 and the MAC.
     */
    public void startMusicService(String ip, String deviceMac) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("IP", ip);
        bundle.putInt("MSG", 13);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.setPackage("com.meizu.lifekit.a8");
        intent.putExtra("deviceMac", deviceMac);
        mContext.startService(intent);
        Log.d(TAG, "start music service");
    }

    public void showDiscoveredDevice() {

    }

    @SuppressWarnings("unused")
    private static int progressToAngle(float progress) {
        return (int) (360.0F * progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_ip:
                // Manual IP search replaces this screen.
                Intent intent = new Intent(this, SearchSpeakerByIpActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.speaker_btn_next:
                // Same steps as finishConfigActivity: store the IP, start the music service, open
                // the home screen and close this screen.
                SharedPreferences sharedPreferences = getSharedPreferences("IP", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("IP", mSelectSpeakerIp);
                editor.apply();
                startMusicService(mSelectSpeakerIp, mSelectSpeakerMac);
                startMusicHomeActivity();
                finish();
                break;
            case R.id.btn_confirm:
                Intent intentScan = new Intent(this, SearchSpeakerByIpActivity.class);
                startActivity(intentScan);
                finish();
                break;
            case R.id.btn_restart:
                // Retry restarts the config screen with the same product ID, but only when a
                // network is connected; otherwise it prompts the user to turn on Wi-Fi.
                if (AppUtil.isNetworkConnected(this)) {
                    Intent intentConfig = new Intent(this, MeizuA8ConfigActivity.class);
                    intentConfig.putExtra("detail_product_id", mProductId);
                    startActivity(intentConfig);
                    finish();
                } else {
                    // The dialog is built once and reused on later taps; its positive button opens
                    // the system Wi-Fi settings.
                    if (mWifiDialog == null) {
                        mWifiDialog = new LifeKitAlertDialog(this);
                        mWifiDialog.setMessage(R.string.turn_on_wifi_tips);
                        mWifiDialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intentWifi);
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

    /**
     * Runs NetUtil.SendMSearchMessage at background priority. The NetUtil is held weakly, and the
     * activity's own mNetUtil field keeps it reachable while the activity lives.
     */
    private class SendCommandThread extends Thread {
        private WeakReference<NetUtil> mNetUtil;

        private SendCommandThread(String threadName, NetUtil netUtil) {
            super(threadName);
            mNetUtil = new WeakReference<>(netUtil);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                mNetUtil.get().SendMSearchMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs NetUtil's receive loop at background priority. Being static, it holds no reference to
     * the activity, and it does nothing if the NetUtil has already been collected.
     */
    private static class ReceivedThread extends Thread {
        private WeakReference<NetUtil> mNetUtil;

        private ReceivedThread(String threadName, NetUtil netUtil) {
            super(threadName);
            mNetUtil = new WeakReference<>(netUtil);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                if (mNetUtil.get() != null) {
                    mNetUtil.get().receiveResponseMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run on the UI thread. mOnlineSpeaker is the same list object handed to the adapter, so
     * appending to it and calling notifyDataSetChanged shows the new rows. It also swaps the
     * searching text for the list.
     */
    public void refreshUI(List<SpeakerDevice> list) {
        mOnlineSpeaker.addAll(list);
        mTvConnectingTips.setVisibility(View.GONE);
        mPbScanSpeaker.setVisibility(View.GONE);
        mTvConnecting.setText(R.string.a8_search_speaker);
        mRlSpeakerList.setVisibility(View.VISIBLE);
        mSpeakerListAdapter.notifyDataSetChanged();
    }

    public void startMusicHomeActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceMac", mSelectSpeakerMac);
        Intent intent = new Intent(this, MusicHomeActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Callers set mSelectSpeakerIp and mSelectSpeakerMac first. The IP is stored under key "IP" in
     * the "IP" preferences, then the music service and home screen start for that speaker and this
     * screen closes.
     */
    public void finishConfigActivity() {
        SharedPreferences sharedPreferences = getSharedPreferences("IP", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("IP", mSelectSpeakerIp);
        editor.apply();
        startMusicService(mSelectSpeakerIp, mSelectSpeakerMac);
        startMusicHomeActivity();
        finish();
    }

    private void initializedDiscoveryListener() {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "Discovery failed : Error code : " + errorCode);
                // Clearing the flag stops stopDiscovery from calling stopServiceDiscovery on a
                // discovery that never started.
                isServiceDiscovering = false;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "Discovery failed : Error code : " + errorCode);

            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "Service discovery started");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(TAG, "Discovery stopped : " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "serviceInfo.getServiceName() = " + serviceInfo.getServiceName());
                Log.d(TAG, "mServiceName = " + mServiceName);
                // Services of another type are logged, a name equal to mServiceName is skipped,
                // and names that merely contain it are resolved.
                if (!serviceInfo.getServiceType().equals(SERVICE_TYPE)) {
                    Log.d(TAG, "Unknown Service Type: " + serviceInfo.getServiceType());
                } else if (serviceInfo.getServiceName().equals(mServiceName)) {
                    Log.d(TAG, " Same machine : " + mServiceName);
                } else if (serviceInfo.getServiceName().contains(mServiceName)) {
                    mNsdManager.resolveService(serviceInfo, new MyResolveListener());
                    Log.d(TAG, "onServiceFound = " + serviceInfo);
                }

            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "service lost " + serviceInfo);
                // Cleared only when the lost service is the same object as the last resolved one.
                if (mService == serviceInfo) {
                    mService = null;
                }
            }
        };

    }

    /**
     * Builds a Device record named from the string resource with fixed numeric fields, sets its
     * MAC, and saves it together with a home card keyed by that MAC.
     */
    private void addDevice(String deviceMac) {
        Device device = new Device(getString(R.string.meizu_a8), getString(R.string.meizu_a8),
                256, 1, 258, 259, 3);
        device.setMac(deviceMac);
        DataProviderHelper.saveDevice(this, device);
        DataProviderHelper.saveHomeCard(this, 258,
                2560, deviceMac);
    }

    /**
     * A new instance is passed to each resolveService call. A successful resolve feeds the host
     * address into mIpMap.
     */
    private class MyResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Log.d(TAG, "Resolve Succeeded." + serviceInfo);
            if (serviceInfo.getServiceName().equals(mServiceName)) {
                Log.d(TAG, "Same IP.");
            } else {
                mService = serviceInfo;
                InetAddress host = mService.getHost();
                String ip = host.toString();
                ip = ip.substring(1, ip.length());
                Log.d(TAG, "设备IP==" + ip);
                findNewSpeaker(ip);
            }
        }
    }

    /**
     * Results arrive on mDiscoveryListener, which resolves matching services.
     */
    public void discoverServices() {
        mNsdManager.discoverServices(
                SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    // Indicates whether a service discovery is currently ongoing.
    private boolean isServiceDiscovering = false;

    public void stopDiscovery() {
        // The flag ensures stopServiceDiscovery is called at most once per started discovery.
        if (isServiceDiscovering) {
            isServiceDiscovering = false;
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        }
    }

    // Should only be called after a successful service resolve.
    public NsdServiceInfo getChosenServiceInfo() {
        // Returns null until a service resolves, and again after onServiceLost clears it.
        return mService;
    }

    /**
     * Lets the HTTP reply handlers be declared as anonymous classes; Callback adds nothing to
     * HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {

    }

    /**
     * The default onFindNewDevice does nothing; the instance created in initData overrides it to
     * record the IP.
     */
    private abstract class SsdpCallBack implements NetUtil.SsdpCallBack {
        @Override
        public void onFindNewDevice(String result) {
        }
    }

    /**
     * Synchronized on the activity like findNewSpeaker. The request itself is asynchronous, so the
     * lock is held only while starting it.
     */
    public synchronized void getSpeakerInfo(String url) {
        LogUtil.e(TAG, "getSpeakerInfo");
        HttpUtils.doGetAsyn(url, mInfoCallBack);
    }

    /**
     * Starts an asynchronous Info request whose reply goes to mAccessCallBack, which finishes
     * setup on success.
     */
    public synchronized void getAccessSpeakerInfo(String url) {
        LogUtil.e(TAG, "getAccessSpeakerInfo");
        HttpUtils.doGetAsyn(url, mAccessCallBack);
    }


    public String getUrl(String ip, String port, String action) {
        String url = "http://" + ip + ":" + port + "/" + action;
        return url;
    }

    /**
     * A reference-counted lock, acquired once here and released once in onDestroy.
     */
    public void allowMulticast() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifiManager.createMulticastLock("multicastLock");
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
    }

    /**
     * Empty IPs are logged and dropped; a repeated IP overwrites its own entry, so the map never
     * holds duplicates.
     */
    public synchronized void findNewSpeaker(String ip) {
        if (TextUtils.isEmpty(ip))
            LogUtil.e(TAG, "ip isEmpty");
        else
            mIpMap.put(ip, ip);
    }
}
