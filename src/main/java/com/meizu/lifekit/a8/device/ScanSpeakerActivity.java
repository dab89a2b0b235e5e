/*
 * Finds the user's speakers on the local Wi-Fi network, lists them, and opens the speaker home
 * screen for the one tapped. If Wi-Fi credentials with a password are at hand, it first broadcasts
 * the SSID, password and phone IP through Cooee every 500 ms on a background HandlerThread;
 * otherwise it asks the Wi-Fi configuration screen for them. Candidate IPs come from three
 * sources: SSDP replies via NetUtil's send and receive threads, NSD services of type _mzlink._tcp.
 * whose names contain "Speak", and speakers saved in the LitePal database. Each IP is queried over
 * HTTP on port 7766 for its Info. mInfoCallBack saves each valid answer, drops repeated MACs and
 * appends the rest to the list on the UI thread. A 500 ms UPDATE_UI tick ends the search after its
 * 101st run.
 */
package com.meizu.lifekit.a8.device;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.broadcom.cooee.Cooee;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.adapter.SpeakerSwitchAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.ssdp.NetUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.entity.WifiConfigInfo;
import com.meizu.lifekit.host.LifeKitLauncher;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.WifiUtil;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * State here is shared by three kinds of threads: the UI thread, the mHandler looper thread, and
 * the threads that deliver SSDP, NSD and HTTP callbacks.
 */
public class ScanSpeakerActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    /**
     * Message codes handled by the Handler built in initHandler, which runs on mHandlerThread
     * rather than the main thread.
     */
    private static final int CONNECT_TO_DEVICE = 0x701;
    private static final int GET_SPEAKER_INFO = 0x702;
    private static final int UPDATE_UI = 0x705;

    /**
     * Compared by exact string equality in onServiceFound, so a service reported under any other
     * type text is only logged.
     */
    public static final String SERVICE_TYPE = "_mzlink._tcp.";
    /**
     * Port of the speaker's HTTP interface; MeizuA8Utils.getUrl combines it with an IP and the
     * "Info" path.
     */
    private static final String PORT = "7766";
    /**
     * Budget of Cooee sends, decremented once per CONNECT_TO_DEVICE. Starting at 120, sends happen
     * at values 120 down to 0, at most 121 sends. It is never reset, so a later provisioning round
     * uses whatever is left.
     */
    private int mCost = 120;

    /**
     * Request code for the Wi-Fi configuration screen; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int WIFI_REQUEST_CODE = 4096;   //wifi配置

    private Context mContext;
    /**
     * Bound to mHandlerThread's looper and replaced each time initHandler runs, so code that
     * reschedules through this field always targets the newest handler.
     */
    private Handler mHandler;
    private Button mBtnAddSpeaker;

    private String mSsid;
    private String mPwd;
    /**
     * IPv4 address as the int from WifiInfo.getIpAddress, passed unchanged to Cooee.send.
     */
    private int mLocalIp;
    private TextView mTvScanSpeaker;
    private RelativeLayout mRlDevice;
    private LifeKitAlertDialog mWifiDialog;
    private HandlerThread mHandlerThread;
    private ListView mLvSpeaker;
    private List<SpeakerDevice> mOnlineSpeaker;
    private SpeakerSwitchAdapter mSpeakerListAdapter;
    private String mSelectSpeakerIp;
    /**
     * Both are set on item click, but only the MAC is forwarded to MusicHomeActivity.
     */
    private String mSelectSpeakerMac;

    /**
     * Single callback for every Info request, whether the IP came from SSDP, NSD or the database.
     */
    private Callback mInfoCallBack;
    private NetUtil mNetUtil;
    private ExecutorService mThreadPool;
    private SsdpCallBack mSsdpCallBack;
    private ReceivedThread mReceivedThread;
    private SendCommandThread mSendCommandThread;
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    /**
     * NSD names equal to this are skipped as this machine; names that merely contain it are
     * resolved as speakers.
     */
    public String mServiceName = "Speak";
    /**
     * Last resolved NSD service. onServiceLost clears it only when given the very same object
     * reference.
     */
    private NsdServiceInfo mService;
    private WifiManager.MulticastLock mMulticastLock;
    /**
     * MACs already added to the list; used to keep a speaker found by several paths from appearing
     * twice.
     */
    private List<String> mDeviceMacList = new ArrayList<>();
    /**
     * Number of UPDATE_UI ticks, changed on the UI thread but also read by CONNECT_TO_DEVICE on
     * the handler thread to stop Cooee sends after tick 100.
     */
    private int count = 0;
    private WifiConfigInfo mWifiConfigInfo;
    /**
     * Set when the search times out and NSD discovery has already been stopped, so onDestroy does
     * not stop it a second time.
     */
    private boolean mIsStopDiscovery = false;
    /**
     * Read from the launching intent with default 0 and handed to the Wi-Fi configuration screen.
     */
    private int mProductId;

    /**
     * 不显示TitleBar
     */
    @Override
    public void initTitleBar() {
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData attaches the adapter to the list view it finds.
        setContent(R.layout.activity_scan_speaker);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mBtnAddSpeaker = (Button) findViewById(R.id.btn_add_speaker);
        mTvScanSpeaker = (TextView) findViewById(R.id.tv_scan_speaker);
        mLvSpeaker = (ListView) findViewById(R.id.lv_scan_speaker_list);
        mRlDevice = (RelativeLayout) findViewById(R.id.rl_speaker);
    }

    private void goWifiConfig(){
        // 跳转配网
        LifeKitLauncher.startWifiConfigForResult(ScanSpeakerActivity.this, WIFI_REQUEST_CODE, mProductId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (WIFI_REQUEST_CODE == requestCode) {
            // On success this repeats the provisioning start from initData. mHandler already
            // exists here because initData calls initHandler before goWifiConfig.
            if (resultCode == RESULT_OK) {
                mWifiConfigInfo = (WifiConfigInfo) data.getParcelableExtra("wifi_info");
                if (mWifiConfigInfo != null){
                    mSsid = mWifiConfigInfo.getSsid();
                    mPwd = mWifiConfigInfo.getPassword();
                    WifiManager wifi = ((WifiManager) getSystemService(WIFI_SERVICE));
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    mLocalIp = wifiInfo.getIpAddress();
                    Cooee.SetPacketInterval(20);  // 设置包发送间隔
                    // Cooee sending starts at once and the UI tick starts 500 ms later; each
                    // message then reschedules itself every 500 ms.
                    mHandler.sendEmptyMessage(CONNECT_TO_DEVICE);
                    mHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
                }
            }else if (resultCode == 1000) {
                if (mWifiConfigInfo == null) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume scanSpeakerActivity");
    }

    private void initData() {
        // Without a network only the dialog is shown and every other field in the else branch
        // stays null. The dialog's button opens system Wi-Fi settings, and this activity's
        // onResume only logs, so returning from settings does not restart the scan.
        if (!AppUtil.isNetworkConnected(this)) {
            if (mWifiDialog == null) {
                mWifiDialog = new LifeKitAlertDialog(this);
                mWifiDialog.setMessage(R.string.turn_on_wifi_tips);
                mWifiDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
            mWifiDialog.show();
        }else{
            mProductId = getIntent().getIntExtra("detail_product_id", 0);
            mWifiConfigInfo = (WifiConfigInfo) getIntent().getParcelableExtra("wifi_info");
            LogUtil.e(TAG, "mWifiConfigInfo = " + mWifiConfigInfo);
            mContext = this;
            // The adapter wraps mOnlineSpeaker itself, so refreshUI only has to add to this list
            // and call notifyDataSetChanged.
            mOnlineSpeaker = new ArrayList<>();
            mSpeakerListAdapter = new SpeakerSwitchAdapter(this, mOnlineSpeaker,false, true);
            mLvSpeaker.setAdapter(mSpeakerListAdapter);
            // The handler must exist before the CONNECT_TO_DEVICE and UPDATE_UI messages below are
            // posted.
            initHandler();
            // Provisioning starts only when a non-empty password is known. A network with an empty
            // password is therefore sent to the configuration screen too.
            if (mWifiConfigInfo != null && !TextUtils.isEmpty(mWifiConfigInfo.getPassword())) {
                mSsid = mWifiConfigInfo.getSsid();
                mPwd = mWifiConfigInfo.getPassword();
                LogUtil.e(TAG, "mWifiConfigInfo = " + mWifiConfigInfo.getSsid());
                WifiManager wifi = ((WifiManager) getSystemService(WIFI_SERVICE));
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                mLocalIp = wifiInfo.getIpAddress();
                Cooee.SetPacketInterval(20);  // 设置包发送间隔
                mHandler.sendEmptyMessage(CONNECT_TO_DEVICE);
                mHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
            }else{
                goWifiConfig();
            }

            mInfoCallBack = new Callback() {
                @Override
                public synchronized void onRequestComplete(String result) {
                    LogUtil.e(TAG, "info result = " + result);
                    if (result != null) {
                        try {
                            Gson gson = new Gson();
                            // The body is parsed twice: org.json reads status, and Gson maps the
                            // same text into Info. Only JSONException is caught here.
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            JsonParser parse = new JsonParser();
                            JsonElement jsonEl = parse.parse(result);
                            JsonObject jsonObject = jsonEl.getAsJsonObject();
                            Info info = gson.fromJson(jsonObject, Info.class);
                            // The SSID the phone is connected to now is the one stored as the
                            // speaker's network.
                            String deviceSsid = WifiUtil.getWifiSsid(mContext);
                            // Only status 0 with a non-empty device ID counts as a speaker; other
                            // replies are dropped without a log line.
                            if (status == 0 && !TextUtils.isEmpty(info.getData().getDeviceID())
                                    && !info.getData().getDeviceID().equals("")) {
                                //保存到数据库
                                MeizuA8Utils.saveOrUpdateDeviceInfoData(info);
                                // Saving happens before the MAC check, so a speaker that answers
                                // again is saved and updated again even though it is not listed
                                // again.
                                MeizuA8Utils.addDevice(info.getData().getDeviceID(), getApplication());
                                MeizuA8Utils.saveOrUpdateDeviceSsid(deviceSsid, info.getData().getDeviceID());
                                final SpeakerDevice speakerDevice = new SpeakerDevice(info);
                                final List<SpeakerDevice> speakerDeviceList = new ArrayList<SpeakerDevice>();  //获取到列表信息
                                // Example: one speaker found by both SSDP and NSD yields two Info
                                // replies; the first adds its MAC and a row, the second is skipped
                                // here.
                                if (!mDeviceMacList.contains(speakerDevice.getDeviceMac())) {
                                    speakerDeviceList.clear();
                                    speakerDeviceList.add(speakerDevice);
                                    mDeviceMacList.add(speakerDevice.getDeviceMac());
                                    // The list and its views are changed only on the main thread,
                                    // whatever thread delivered the HTTP response.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshUI(speakerDeviceList);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "get device info error =====" + e.getMessage());
                        }
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    // Failures are only logged; the IP is not retried unless a discovery path
                    // reports it again.
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }
            };
            mSsdpCallBack = new SsdpCallBack() {
                @Override
                public synchronized void onFindNewDevice(String response) {
                    String location = response;
                    int index = location.indexOf(":");
                    String ip = location.substring(0, index);
                    // Recreates the handler thread if it is missing or has quit, so findNewSpeaker
                    // posts to a running looper.
                    if (mHandlerThread == null || !mHandlerThread.isAlive()) {
                        initHandler();
                    }
                    findNewSpeaker(ip);
                }
            };
            mNetUtil = new NetUtil(mSsdpCallBack);
            // The multicast lock is taken before the SSDP threads start so the Wi-Fi stack hands
            // multicast replies to the receiver.
            allowMulticast();
            // NetUtil is shared: the send thread issues M-SEARCH messages, and the receive thread
            // reads replies and reports them through mSsdpCallBack.
            mSendCommandThread = new SendCommandThread("SendCommandThread", mNetUtil);  //发送搜索音箱消息
            mReceivedThread = new ReceivedThread("ReceivedThread", mNetUtil);  //接受音箱回复的消息
            mSendCommandThread.start();
            mReceivedThread.start();
            mNsdManager = (NsdManager) getSystemService(NSD_SERVICE);
            // The listener must exist before discoverServices passes it to NsdManager below.
            initializedDiscoveryListener();
            // Known speakers are queried at their saved IPs right away, without waiting for
            // discovery. Rows missing a MAC or IP are skipped.
            List<SpeakerDevice> speakerDeviceList = DataSupport.findAll(SpeakerDevice.class);
            if (speakerDeviceList != null && !speakerDeviceList.isEmpty()) {
                for (int i = 0; i < speakerDeviceList.size(); i++) {
                    String deviceMac = speakerDeviceList.get(i).getDeviceMac();
                    String deviceIp = speakerDeviceList.get(i).getIp();
                    LogUtil.e(TAG, "音箱IP=" + deviceIp);
                    if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceIp)) {
                        HttpUtils.doGetAsyn(MeizuA8Utils.getUrl(deviceIp, PORT, "Info"), mInfoCallBack);
                    }
                }
            }
            discoverServices();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_speaker:
                //跳转到音箱配置界面
                Intent intent = new Intent(this, MeizuA8ConfigActivity.class);
                intent.putExtra("wifi_info", mWifiConfigInfo);
                intent.putExtra("detail_product_id", 258);
                startActivity(intent);
                finish();
                break;
        }
    }

    public void allowMulticast() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifiManager.createMulticastLock("multicastLock");
        // Reference counted with a single acquire here and a single release in onDestroy, so the
        // lock is held exactly for the activity's lifetime.
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
    }

    private void initializedDiscoveryListener() {
        LogUtil.e(TAG, "initializedDiscoveryListener");
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "Discovery failed : Error code : " + errorCode);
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
                // Three cases: a wrong type is logged; a name equal to mServiceName is skipped; a
                // name containing it, e.g. "Speaker-1", is resolved. Other names of the right type
                // are ignored silently.
                if (!serviceInfo.getServiceType().equals(SERVICE_TYPE)) {
                    Log.d(TAG, "Unknown Service Type: " + serviceInfo.getServiceType());
                } else if (serviceInfo.getServiceName().equals(mServiceName)) {
                    Log.d(TAG, " Same machine : " + mServiceName);
                } else if (serviceInfo.getServiceName().contains(mServiceName)) {
                    // A new listener is made for each resolve, since NsdManager rejects a listener
                    // that is already in use.
                    mNsdManager.resolveService(serviceInfo, new MyResolveListener());
                    Log.d(TAG, "onServiceFound = " + serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "service lost " + serviceInfo);
                // Reference comparison: an equal but separate NsdServiceInfo leaves mService set.
                if (mService == serviceInfo) {
                    mService = null;
                }
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new handler thread is started without quitting the old one. Messages already queued on
        // the old looper still run, and their self-rescheduling goes through mHandler, so the
        // follow-ups land on the new handler.
        initHandler();
    }

    /**
     * Entry point for IPs from both the SSDP receiver and NSD resolution. It moves the HTTP query
     * onto the handler thread with the IP in the message Bundle.
     */
    public synchronized void findNewSpeaker(String ip) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("IP", ip);
        msg.setData(bundle);
        msg.what = GET_SPEAKER_INFO;
        mHandler.sendMessage(msg);
    }

    public void discoverServices() {
        LogUtil.e(TAG, "discoverServices");
        // Results arrive through mDiscoveryListener, which resolves matching services and ends in
        // findNewSpeaker.
        mNsdManager.discoverServices(
                SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    private void initHandler() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CONNECT_TO_DEVICE:
                        // A null password is sent as an empty string so Cooee.send always gets a
                        // non-null value.
                        if (mPwd == null) {
                            mPwd = "";
                        }
                        Cooee.send(mSsid, mPwd, mLocalIp);
                        mCost--;
                        // Sending continues while the budget lasts and the UI tick is at most 100.
                        // With ticks 500 ms apart and starting 500 ms later, sending ends when
                        // count reaches 101, about 50 s in, before mCost runs out.
                        if (mCost >= 0 && count <= 100) {
                            mHandler.sendEmptyMessageDelayed(CONNECT_TO_DEVICE, 500);
                        }
                        break;
                    case UPDATE_UI:
                        // The tick runs on the UI thread because it changes views and count; the
                        // next tick is still scheduled through mHandler.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                count++;
                                // Ticks 1 to 100 only reschedule. Tick 101, about 50.5 s after
                                // provisioning began, makes the final decision.
                                if (count <= 100) {
                                    mHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
                                } else {
                                    // With no speakers it shows the not-found text and stops NSD,
                                    // SSDP sending and SSDP receiving. With speakers it only
                                    // reveals the list, and discovery keeps running until
                                    // onDestroy.
                                    if (mOnlineSpeaker == null || mOnlineSpeaker.isEmpty()) {
                                        LogUtil.e(TAG, "stopDisCover");
                                        mTvScanSpeaker.setText("没有找到音箱");
                                        stopDiscovery();
                                        mIsStopDiscovery = true;
                                        if (mReceivedThread.isAlive()) {
                                            LogUtil.e(TAG, "停止接收信息");
                                            mNetUtil.stopReceiveMesssge(false);
                                        }
                                        if (mSendCommandThread.isAlive()) {
                                            LogUtil.e(TAG, "停止发送信息信息");
                                            mNetUtil.stopSendMsg(false);
                                        }
                                    } else {
                                        showDiscoveredDevice();
                                    }
                                }
                            }
                        });
                        break;
                    case GET_SPEAKER_INFO:
                        String ip = msg.getData().getString("IP");
                        // Builds the Info URL on port 7766 for the IP; the reply is handled by
                        // mInfoCallBack.
                        getSpeakerInfo(MeizuA8Utils.getUrl(ip, PORT, "Info"));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    //发现音箱后显示发现的音箱
    private void showDiscoveredDevice() {
        // Same visibility switch as refreshUI, applied when the timeout finds the list non-empty.
        mRlDevice.setVisibility(View.VISIBLE);
        mTvScanSpeaker.setVisibility(View.GONE);
    }

    public void stopDiscovery() {
        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
    }

    public synchronized void getSpeakerInfo(String url) {
        // Asynchronous: the method returns at once and the result arrives in mInfoCallBack.
        HttpUtils.doGetAsyn(url, mInfoCallBack);
    }

    /**
     * 刷新UI
     */
    public void refreshUI(List<SpeakerDevice> speakerDeviceList) {
        LogUtil.e(TAG, "list.size() = " + speakerDeviceList.size());
        // Appends rather than replaces; uniqueness depends on the MAC check in mInfoCallBack.
        mOnlineSpeaker.addAll(speakerDeviceList);
        mRlDevice.setVisibility(View.VISIBLE);
        mTvScanSpeaker.setVisibility(View.GONE);
        mSpeakerListAdapter.notifyDataSetChanged();
    }

    public void initEvent() {
        mLvSpeaker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row checked, then leaves for the speaker home screen with the row's
                // MAC.
                SpeakerDevice device = (SpeakerDevice) mSpeakerListAdapter.getItem(position);
                mSelectSpeakerIp = device.getIp();
                mSelectSpeakerMac = device.getDeviceMac();
                mSpeakerListAdapter.setItemChecked(position);
                startMusicHomeActivity();
            }
        });
        mBtnAddSpeaker.setOnClickListener(this);
    }

    /**
     * 跳转到音箱主体界面
     */
    public void startMusicHomeActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceMac", mSelectSpeakerMac);
        Intent intent2Home = new Intent(this, MusicHomeActivity.class);
        intent2Home.putExtras(bundle);
        // This screen is finished so that returning from the home screen does not show the scan
        // again.
        startActivity(intent2Home);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            // quitSafely lets messages already due finish and drops pending delayed ones, which
            // ends the 500 ms Cooee and UI-tick loops.
            mHandlerThread.quitSafely();
        }
        if (mReceivedThread != null && mReceivedThread.isAlive()) {
            mNetUtil.stopReceiveMesssge(false);
        }
        if (mSendCommandThread != null && mSendCommandThread.isAlive()) {
            mNetUtil.stopSendMsg(false);
        }
        if (mMulticastLock != null) {
            mMulticastLock.release();
        }
        // mNsdManager is null when initData found no network. The flag skips a second stop after
        // the timeout already stopped discovery.
        if (!mIsStopDiscovery && mNsdManager != null) {
            stopDiscovery();
        }
        super.onDestroy();
    }

    /**
     * Resolve failures are ignored. A success yields the host address, which goes into the same
     * findNewSpeaker path as SSDP.
     */
    private class MyResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            if (serviceInfo.getServiceName().equals(mServiceName)) {
                Log.d(TAG, "Same IP.");
                return;
            }
            mService = serviceInfo;
            InetAddress inetAddress = mService.getHost();
            String ip = inetAddress.toString();
            ip = ip.substring(1, ip.length());
            Log.d(TAG, "设备IP==" + ip);
            findNewSpeaker(ip);
        }
    }

    /**
     * Runs NetUtil's blocking receive loop at background priority and holds NetUtil only weakly.
     * Any exception is printed and ends the thread.
     */
    private static class ReceivedThread extends Thread {
        private WeakReference<NetUtil> mNetUtil;

        private ReceivedThread(String name, NetUtil netUtil) {
            super(name);
            mNetUtil = new WeakReference<NetUtil>(netUtil);
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                if (mNetUtil.get() != null) {
                    mNetUtil.get().receiveResponseMessage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Sends SSDP M-SEARCH messages through NetUtil at background priority; an exception is printed
     * and ends the thread.
     */
    private class SendCommandThread extends Thread {
        private WeakReference<NetUtil> mNetUtil;

        private SendCommandThread(String name, NetUtil netUtil) {
            super(name);
            mNetUtil = new WeakReference<NetUtil>(netUtil);
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                mNetUtil.get().SendMSearchMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Gives NetUtil.SsdpCallBack an empty onFindNewDevice that the anonymous subclass in initData
     * replaces.
     */
    private abstract class SsdpCallBack implements NetUtil.SsdpCallBack {
        public void onFindNewDevice(String response) {
        }
    }

    /**
     * Named type for mInfoCallBack; it adds nothing to HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }

}
