package com.meizu.lifekit.a8.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.adapter.SpeakerSwitchAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.ssdp.NetUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.device.view.CycleProgressView;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SearchSpeakerDeviceActivity extends A8BaseVolumnActivity implements View.OnClickListener{

    private ImageView mIvBack;
    private Button mBtnConfirm;
    private ImageView mIvEndlessProgress;
    private RelativeLayout mRlPrecent;
    private RelativeLayout mRlTips;
    private RelativeLayout mRlSpeakerList;
    private RelativeLayout mRlDiscoveredDevices;
    private RelativeLayout mRlEnterIpAddress;
    private TextView mTvTitle;
    private TextView mTvIp;
    private TextView mTvWiFiName;
    private TextView mTvProgressNum;
    private TextView mTvCurrentWifi;
    private ListView mLvSpeakerList;
    /**
     * Background jobs started once in initData: one sends the SSDP M-SEARCH, the other waits for
     * responses, and both print and swallow any exception.
     */
    private Runnable mSsdpClient;
    private Runnable mSsdpReceiver;
    /**
     * Empty abstract subclass of HttpUtils.CallBack that lets the info handler be written as an
     * anonymous class; it adds no members.
     */
    public abstract class Callback implements HttpUtils.CallBack{}
    private Callback mInfoCallBack;
    /**
     * IPs already handed to the info request, shared by the SSDP callback and the NSD resolver, so
     * a speaker found by both is queried only once; it is created at the end of initData.
     */
    private List<String> mIpList;

    public static final String TAG = SearchSpeakerDeviceActivity.class.getSimpleName();
    /**
     * Ticks of the search countdown, raised by each UPDATE_UI message; past 100 the result panel
     * is shown.
     */
    private int count = 0;
    /**
     * Fraction of the ring drawn, from 0 up to just over 1.1; being static, it keeps its value
     * when the activity is created again.
     */
    private static float mProgress = 0f;
    private static final int FIND_SPEAKER_DEVICE = 0x102;
    private SpeakerDevice mSpeakerDevice;
    private WifiManager.MulticastLock mMulticastLock;
    private SpeakerSwitchAdapter mSpeakerListAdapter;
    private WifiManager mWifiManager;
    private String mSsid;
    private CycleProgressView mProgressView;
    private NetUtil netUtil;
    /**
     * Gives NetUtil.SsdpCallBack an empty onFindNewDevice, which the anonymous instance in
     * initData overrides.
     */
    private abstract class SsdpCallBack implements NetUtil.SsdpCallBack {
        @Override
        public void onFindNewDevice(String result) {}
    }
    private SsdpCallBack mSsdpCallBack;
    private static final int GET_SPEAKER_INFO = 0x101;
    private static final int UPDATE_UI = 0x100;
    private static final int START_CYCLE_VIEW = 0x1003;
    private static final String PORT = "7766";
    /**
     * Created in initData on the thread running onCreate, so its messages are handled on the main
     * thread; view updates from both network paths go through it.
     */
    private Handler mUIHandler;


    @Override
    public void initTitleBar() {
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_search_speaker_device);
        initView();
        initData();
        initEvent();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // DNS-SD discovery runs only while the screen is in front; onPause stops it with the same
        // listener.
        discoverServices();
    }

    @Override
    protected void onPause() {
        stopDiscovery();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message ends the UPDATE_UI and START_CYCLE_VIEW loops; the ring
        // loop would otherwise re-post itself without end.
        mUIHandler.removeCallbacksAndMessages(null);
        // The lock is reference counted and acquired once in allowMulticast, so one release
        // balances it.
        if (mMulticastLock != null && mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
        super.onDestroy();
    }

    public void initView(){
        mBtnConfirm = (Button)findViewById(R.id.btn_confirm);
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        // the screen's own header: the base title bar (tv_title) is hidden here
        mTvTitle = (TextView)findViewById(R.id.tv_search_title);
        mTvIp = (TextView)findViewById(R.id.tv_ip);
        mTvProgressNum = (TextView)findViewById(R.id.tv_Progress_Num);
        mTvWiFiName = (TextView)findViewById(R.id.tv_wifi_name);
        mRlPrecent = (RelativeLayout)findViewById(R.id.rl_percent);
        mRlSpeakerList = (RelativeLayout)findViewById(R.id.rl_speaker_list);
        mRlTips = (RelativeLayout)findViewById(R.id.rl_tips);
        mLvSpeakerList = (ListView)findViewById(R.id.lv_speaker_list);
        mRlDiscoveredDevices = (RelativeLayout)findViewById(R.id.rl_discovered_device);
        mRlEnterIpAddress = (RelativeLayout)findViewById(R.id.rl_find_by_ip);
        mTvCurrentWifi = (TextView)findViewById(R.id.tv_current_wifi);
        mProgressView = (CycleProgressView) findViewById(R.id.view_progress) ;
        mIvEndlessProgress = (ImageView) findViewById(R.id.iv_endless_progress);
    }

    public void initData() {
        mInfoCallBack = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                LogUtil.e(TAG, "info result = " + result);
                if (result != null) {
                    Gson gson = new Gson();
                    JsonParser jsonParser = new JsonParser();
                    // A reply that is not a JSON object makes parse or getAsJsonObject throw; null
                    // replies are skipped above.
                    JsonObject json = jsonParser.parse(result).getAsJsonObject();
                    Info info = gson.fromJson(json, Info.class);
                    // The info is saved and the list refreshed only when the status is 0 and a device
                    // ID is given.
                    if (info.getStatus() == 0 && !TextUtils.isEmpty(info.getData().getDeviceID())) {        //数据保存
                        // The device row is saved first, so refreshUI, run through
                        // FIND_SPEAKER_DEVICE, finds it when it reads the table.
                        MeizuA8Utils.saveOrUpdateDeviceInfoData(info);
                        mUIHandler.sendEmptyMessage(FIND_SPEAKER_DEVICE);
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                // Failures are only logged; the IP stays in mIpList, so that speaker is not
                // queried again during this search.
                LogUtil.e(TAG, "request = "+ request.toString() + "e.getMessage" + e.getMessage());
            }
        };

        mSsdpCallBack = new SsdpCallBack() {
            @Override
            public void onFindNewDevice(String location) {
                int index = location.indexOf(":");
                String ip = location.substring(0, index);
                android.util.Log.d(TAG, "onFindNewDevice"+ ip);
                android.util.Log.d(TAG, mIpList.toString());
                if (mIpList.contains(ip)) {
                    android.util.Log.d(TAG, "发现的设备已经添加过了");
                }else {
                    mIpList.add(ip);
                    // The IP goes to the UI thread in a Bundle; GET_SPEAKER_INFO there starts the
                    // HTTP info request.
                    Message msg = mUIHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("IP", ip);
                    msg.setData(bundle);
                    msg.what = GET_SPEAKER_INFO;
                    mUIHandler.sendMessage(msg);
                }
            }
        };
        mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_UI:
                        // Ticks are 500 ms apart, so 1 to 100 are shown over about 50 seconds; the
                        // 101st message shows the result panel and stops re-posting.
                        count++;
                        if (count <= 100) {
                            mTvProgressNum.setText(count+"");
                            mUIHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
                        }else {
                            showDiscoveredDevice();
                        }
                        break;
                    case GET_SPEAKER_INFO:
                        String ip = msg.getData().getString("IP");
                        getSpeakerInfo(getUrl(ip, PORT, "Info"));
                        break;
                    case FIND_SPEAKER_DEVICE:
                        refreshUI();
                        break;
                    case START_CYCLE_VIEW:
                        updateProgress();
                        break;
                }
            }
        };

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            // getSSID wraps a readable network name in double quotes, which are stripped for
            // display.
            mSsid = mWifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
            if (mSsid != null) {
                mTvWiFiName.setText(getString(R.string.brdlnk_config_network_tips) + mSsid);
            }
        }

        // Starts the countdown; the first UPDATE_UI shows 1.
        mUIHandler.sendEmptyMessage(UPDATE_UI);

        netUtil = new NetUtil(mSsdpCallBack);
        mSsdpClient = new Runnable() {
            @Override
            public void run() {
                try {
                    netUtil.SendMSearchMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mSsdpReceiver = new Runnable() {
            @Override
            public void run() {
                try {
                    netUtil.receiveResponseMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Wi-Fi delivers multicast packets to the app only while a multicast lock is held, so the
        // lock is taken before the SSDP threads start.
        allowMulticast();
        new Thread(mSsdpClient).start();
        new Thread(mSsdpReceiver).start();

        // Only the manager and listener are prepared here; discovery itself starts in onResume.
        mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        initializedDiscoveryListener();
        mIpList = new ArrayList<String>();
    }

    public void initUI() {
        // Sets the ring's background and foreground drawables and its direction, then
        // updateProgress starts its 500 ms loop.
        mProgressView.init(R.drawable.progress_cycle_bg,R.drawable.progress_cycle_fg);
        mProgressView.setmIsClockwise(true);
        mProgressView.setStartAngle(-90);
        updateProgress();
    }

    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvIp.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mLvSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the SpeakerDevice rows from refreshUI's adapter; tapping one hands its
                // IP and MAC to the music service and leaves the screen.
                SpeakerDevice speakerDevice = (SpeakerDevice) mSpeakerListAdapter.getItem(position);
                String ip = speakerDevice.getIp();
                startMusicService(ip, speakerDevice.getDeviceMac());
                finish();
            }
        });
        mRlEnterIpAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // The IP label, the manual-IP row and the confirm button all open the screen for
            // entering an address by hand, and this screen closes.
            case R.id.tv_ip:
            case R.id.rl_find_by_ip:
            case R.id.btn_confirm:
                Intent intent = new Intent(SearchSpeakerDeviceActivity.this, SearchSpeakerByIpActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private NsdManager.ResolveListener mResolveListener;
    private  NsdManager.RegistrationListener mRegistrationListener;

    private NsdManager.DiscoveryListener mDiscoveryListener;
    private  NsdServiceInfo mService;
    /**
     * Only services of this DNS-SD type are considered in onServiceFound.
     */
    public static final String SERVICE_TYPE = "_mzlink._tcp.";
    private android.net.nsd.NsdManager mNsdManager;
    /**
     * A service named exactly this is skipped, while names that only contain it are resolved.
     */
    public String mServiceName = "Speak";
    /**
     * Initializes the NSD discovery listener.
     */
    private void initializedDiscoveryListener() {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                android.util.Log.d(TAG, "Discovery failed : Error code : " + errorCode);
                // Stops with this listener after a failed start; the catch covers the case where
                // NsdManager does not hold the listener.
                try {
                    mNsdManager.stopServiceDiscovery(this);
                } catch (IllegalArgumentException e) {
                    android.util.Log.d(TAG, "Discovery listener not registered");
                }
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                android.util.Log.d(TAG, "Discovery failed : Error code : " + errorCode);
                mNsdManager.stopServiceDiscovery(this);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                android.util.Log.d(TAG, "Service discovery started");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                android.util.Log.i(TAG, "Discovery stopped : " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {

                // Three cases: another type is logged, a name equal to mServiceName is skipped,
                // and a name containing it is resolved with a fresh MyResolveListener; any other
                // name is ignored.
                if (!serviceInfo.getServiceType().equals(SERVICE_TYPE)) {

                    android.util.Log.d(TAG, "Unknown Service Type: " + serviceInfo.getServiceType());

                } else if (serviceInfo.getServiceName().equals(mServiceName)) {
                    android.util.Log.d(TAG, " Same machine : " + mServiceName);
                } else if (serviceInfo.getServiceName().contains(mServiceName)) {
                    mNsdManager.resolveService(serviceInfo, new MyResolveListener());
                    android.util.Log.d(TAG, "onServiceFound = " + serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                // Compared by reference, so mService is cleared only if the lost object is the one
                // stored in onServiceResolved.
                if (mService == serviceInfo) {
                    mService = null;
                }
            }
        };
    }

    public void discoverServices() {
        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    // Service discovery
    public void stopDiscovery() {
        try {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        } catch (IllegalArgumentException e) {
            android.util.Log.d(TAG, "Discovery listener not registered");
        }
    }
    public synchronized void getSpeakerInfo(String url){
        // Asynchronous: it returns at once, and the reply arrives in mInfoCallBack.
        HttpUtils.doGetAsyn(url,mInfoCallBack);
    }
    public String getUrl(String ip, String port, String action){
        String url = "http://" + ip + ":"+port+"/"+action;
        return url;
    }

    public void refreshUI(){
        mTvTitle.setText(getString(R.string.a8_scanning));
        mRlTips.setVisibility(View.GONE);
        mRlSpeakerList.setVisibility(View.VISIBLE);
        // Lists every stored speaker, not only those found in this search.
        List<SpeakerDevice> data = DataSupport.findAll(SpeakerDevice.class);
        SharedPreferences preferences =getSharedPreferences("IP",0);
        // The IP saved under "IP" picks the checked item; with no saved IP the first row's IP is
        // used, so data.get(0) needs at least one stored row.
        String ip = preferences.getString("IP",data.get(0).getIp());
        int position = 0;
        // Finds the index of that IP; if no row matches, the first row stays checked.
        for (int i =0; i<data.size();i++){
            SpeakerDevice device = data.get(i);
            if (device.getIp().equals(ip)){
                position = i;
                break;
            }
        }

        mSpeakerListAdapter = new SpeakerSwitchAdapter(getApplicationContext(), data, false, true);
        mSpeakerListAdapter.setItemChecked(position);
        mLvSpeakerList.setAdapter(mSpeakerListAdapter);
    }

    public void startMusicService(String ip, String deviceMac) {
        Intent intent= new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("IP", ip);
        bundle.putInt("MSG", 13);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        // Limiting the intent to this package lets startService resolve the action to the app's
        // own service.
        intent.setPackage("com.meizu.lifekit.a8");
        intent.putExtra("deviceMac", deviceMac);
        startService(intent);
        android.util.Log.d(TAG, "start music service");
    }
    public void showDiscoveredDevice(){
        // End of the countdown: hides the tips, counter and IP link, and shows the found-devices
        // area and the manual-IP row with the current Wi-Fi name.
        mRlTips.setVisibility(View.GONE);
        mRlPrecent.setVisibility(View.GONE);
        mTvIp.setVisibility(View.GONE);
        mRlDiscoveredDevices.setVisibility(View.VISIBLE);
        mRlEnterIpAddress.setVisibility(View.VISIBLE);
        mTvCurrentWifi.setText(getString(R.string.brdlnk_config_network_tips) + mSsid);
        mTvTitle.setText(getString(R.string.a8_find_result));
    }
    
    public void allowMulticast(){
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifiManager.createMulticastLock("multicastLock");
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
    }
    /**
     * Starts or stops the endless rotation of the progress indicator.
     */
    private void startEndlessProgressAnim(boolean start) {
        if (start) {
            // One full turn about the image centre every 800 ms, at constant speed, repeating
            // until clearAnimation.
            Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            animation.setInterpolator(new LinearInterpolator());
            mIvEndlessProgress.startAnimation(animation);
        } else {
            mIvEndlessProgress.clearAnimation();
        }
    }

    private void updateProgress() {
        // Below 0.1 (the values 0, 0.04 and 0.08) the spinning image is restarted, so the rotation
        // begins again with each new ring cycle.
        if (mProgress < 0.1f) {
            startEndlessProgressAnim(true);
        }
        // Each 500 ms step adds 0.04: 27 steps reach about 1.08, a sweep of about 388 degrees, and
        // the 28th passes 1.1 and resets to 0, so a ring cycle lasts about 14 seconds.
        mProgress += 0.04;
        if (mProgress > 1.1f) {
            mProgress = 0f;
        }
        mProgressView.setSweepAngle(progressToAngle(mProgress));
        // Re-posts itself unconditionally; only removeCallbacksAndMessages in onDestroy ends the
        // loop.
        mUIHandler.sendEmptyMessageDelayed(START_CYCLE_VIEW, 500);
    }

    private static int progressToAngle(float progress) {
        // e.g. 0.5 gives 180 degrees; the int cast truncates any fraction.
        return (int) (360 * progress);
    }

    /**
     * Decides whether the speaker info should be fetched from the network for a resolved service.
     */
    private class MyResolveListener implements android.net.nsd.NsdManager.ResolveListener{

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

        }

        @Override
        public synchronized void onServiceResolved(NsdServiceInfo serviceInfo) {
            // A resolved service named exactly mServiceName is ignored, as in onServiceFound.
            if (serviceInfo.getServiceName().equals(mServiceName)) {
                android.util.Log.d(TAG, "Same IP.");
                return;
            }
            mService = serviceInfo;
            InetAddress host = mService.getHost();
            String ip = host.toString();
            ip = ip.substring(1, ip.length());

            // Locking mIpList makes the check and the add one step for every caller that also
            // locks it.
            synchronized (mIpList) {
                if (ip == null || "".equals(ip)) {
                    return;
                }
                // New IPs go to the UI thread the same way as SSDP finds; known ones are only
                // logged.
                if (!mIpList.contains(ip)) {
                    mIpList.add(ip);
                    //send ip to UI.
                    Message msg = mUIHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("IP", ip);
                    msg.setData(bundle);
                    msg.what = GET_SPEAKER_INFO;
                    mUIHandler.sendMessage(msg);
                }else {
                    android.util.Log.d(TAG, "onServiceFound设备已经添加");
                }
            }
        }
    }

}
