/*
 * Runs the speaker's music home screen: a two-page ViewPager of music sources, a mini player bar
 * for the current track, and background checks for app and speaker firmware updates. Playback
 * commands go out as intents carrying an "MSG" code to the music service in this package. The
 * playing state comes back through broadcasts handled by MusicStatusReceiver, which fills the
 * track list, index, favourite flag and play mode that the bar and the click handlers read.
 * Firmware checks chain through UpdateHandler on a separate HandlerThread: speaker info yields an
 * UPDATE_FORCE message, a positive reply from the first endpoint yields UPDATE_FIRMVER, and a
 * newer config version opens a dialog that leads to the update screen. The speaker's MAC and IP
 * are shared state; they come from the launch intent and are replaced by new intents, activity
 * results and switch broadcasts.
 */
package com.meizu.lifekit.a8.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.adapter.PagerAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.moting.MotingPlayActivity;
import com.meizu.lifekit.a8.device.moting.MotingSearchActivity;
import com.meizu.lifekit.a8.device.moting.MyMotingFragment;
import com.meizu.lifekit.a8.device.setting.A8SettingActivity;
import com.meizu.lifekit.a8.device.setting.A8upDateActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.AssetsHelper;
import com.meizu.lifekit.a8.device.util.CollectingView;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.LifekitDialog;
import com.meizu.lifekit.a8.device.view.MyViewPager;
import com.meizu.lifekit.a8.entity.DeviceSsid;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.a8.update.DownManager;
import com.meizu.lifekit.a8.update.DownUtil;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.common.WifiUtil;
import com.meizu.lifekit.utils.server.RequestListener;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

/**
 * 主要包括在线音乐和我的音乐
 */

public class MusicHomeActivity extends A8BaseVolumnActivity implements View.OnClickListener, MyMusicFragment.PlayListClicked {
    /**
     * 控制View
     */
    public static final String TAG = MusicHomeActivity.class.getSimpleName();
    private MyViewPager mViewPager;
    private PagerAdapter mAdapter;
    private TextView mTvXiami;
    private TextView mTvMyMusic;
    private View mXiamiLine;
    private View mXimalayaLine;
    private View mMyMusicLine;
    private RelativeLayout mRlPlayControl;
    private RelativeLayout mRlXiamiMusic;
    private RelativeLayout mRlMyMusic;
    private Button mSearchBtn;
    private RelativeLayout mRlSetting;
    private CollectingView mCvCollectSong;
    private RelativeLayout mRlCvCollectSong;
    /**
     * isPlaying, isPause and isBuffering hold the last speaker state applied by updatePlayState,
     * and each known state leaves at most one of them true. The play button in onClick acts only
     * when the speaker is playing or paused and not buffering.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    private boolean isBuffering = false;
    private TextView mTvSongName;
    private TextView mTvArtist;
    private Button mPlayBtn;
    private ImageView mIvCover;
    /**
     * Favourite flag of the current track. Status and play-start broadcasts set it, addFavourite
     * sets it to true as soon as its request is sent, and only a successful remove clears it.
     */
    private boolean mIsFavourite = false;
    private RelativeLayout mRlNext;
    private RelativeLayout mRlPlay;
    private Button mNextBtn;
    private MyMotingFragment mMyMusicFragment;
    private boolean isWifiPlay;
    /**
     * Index into mTrackList of the track shown in the bar. Readers check it against the list
     * bounds first, so a stale or negative value shows nothing instead of throwing.
     */
    private int mTrackIndex = 0;
    private ImageView mIvBack;
    /**
     * Becomes true once updatePlayStatus has shown a valid track. Until then the play bar and the
     * favourite button only show the sync toast.
     */
    private boolean mIsOnline = false;
    private RelativeLayout mRlA8MusicHome;
    /**
     * True while the cannot-connect popup is showing. showPopupWindow sets it and the popup's
     * dismiss listener clears it, so repeated events do not stack popups.
     */
    private boolean mDisplay = false;
    /**
     * Current ViewPager page, where 0 is the online music page and 1 is the my-music page. Back
     * handling and the visibility of the search button depend on it.
     */
    public int mFragmentIndex;
    private View mVwMasklayer;
    private RelativeLayout mRlHomeHead;
    private PopupWindow mPopupWindow;
    /**
     * Set to this activity in initData, and also in the Wi-Fi receiver if still null, before the
     * receiver uses it for the SSID lookup and runOnUiThread.
     */
    private Activity mContext;
    private TextView mTvMeizuMusic;
    private RelativeLayout mRlMusichomeBg;

    /**
     * 变量
     */
    private String mParams;
    /**
     * MAC of the speaker this screen controls. It is the key for the local LitePal lookups and is
     * passed to the music service and the settings screen.
     */
    private String mDeviceMac;
    /**
     * Raw JSON of the last play-start broadcast. A null value ends handling of that broadcast.
     */
    private String mPlayStartMess;
    private Gson mGson;

    private static final int LOCK_POP_UP_WINDOW_WIDTH = 972;
    private static final int LOCK_POP_UP_WINDOW_HEIGHT = 1059;
    private String mStatusMess;

    /**
     * Cover URL of the track last shown in the bar, returned by getTrackCoverUrl.
     */
    private String mTrackCoverUrl;

    private String mImageLoaderUrlSth;
    /**
     * IP of the same speaker, looked up from the MAC or supplied by activity results and switch
     * broadcasts. Every speaker query and favourite request is sent to it.
     */
    private String mCurrentSpeakrIP;
    private DisplayImageOptions mOptions;
    private ImageLoaderConfiguration mConfig;
    private ImageLoader mImageLoader;

    private Status mStatus;
    private SpeakerDevice mSpeakerDevice;

    private PlayList mPlayList;
    private ArrayList<Track> mTrackList;
    private String mConnectSSID;
    /**
     * Play mode reported by the speaker. It is passed to the play screens and included when a new
     * playlist is sent to the music service.
     */
    private int mPlayMode;
    private RelativeLayout mRlTitleBar;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means there has
     * been none yet.
     */
    private long mExitTime = 0;
    private int mCurrentSongPosition;
    private int mCurrentSongDuration;
    /**
     * Guard flags let each receiver register once per onResume and unregister only if it was
     * registered. onPause clears them again.
     */
    private boolean mMusicStatusReceiverTag = false;
    private MusicStatusReceiver mMusicStatusReceiver;
    private BroadcastReceiver mReceiver;
    private boolean mReceiverTag = false;
    private RelativeLayout mRlMusicHomeTitleBar;
    private RelativeLayout mRlSpeakerList;
    /**
     * Message codes for UpdateHandler. UPDATE_FORCE queries the first firmware endpoint and
     * UPDATE_FIRMVER queries the config endpoint.
     */
    private static final int UPDATE_FORCE = 1;
    private static final int UPDATE_FIRMVER = 2;
    /**
     * Background thread whose looper runs UpdateHandler. onCreate must start it before taking its
     * looper.
     */
    private HandlerThread mHandlerThread = new HandlerThread("update");
    private UpdateHandler mHandler;
    private HttpUtils.CallBack mCallback;
    private SwitchReceiver mSwithcReceiver;
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;


    /**
     * Handles messages on mHandlerThread's looper, so both firmware checks start off the main
     * thread. msg.obj carries the SpeakerDevice built from the speaker's info reply, and unknown
     * codes are ignored.
     */
    public class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeakerDevice speakInfo = (SpeakerDevice) msg.obj;
            switch (msg.what) {
                case UPDATE_FORCE:
                    checkFirmUpdate(speakInfo);
                    break;
                case UPDATE_FIRMVER:
                    checkFrimVer(speakInfo);
                    break;
            }
        }
    }

    /**
     * Second step of the firmware check. It asks the config endpoint using the device's version
     * code, release and MAC, and offers the update in a dialog if the returned versionCode is
     * higher than the device's. Example: a device code of 105 with a reply of 106 shows the
     * dialog, while a reply of 105 shows nothing.
     */
    private void checkFrimVer(final SpeakerDevice speakInfo) {
        mCallback = new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(final String result) {
                Log.e("baba", "收到阿里后台信息" + result);
                // A null body, or a reply that begins with the fixed no-config message, means
                // there is nothing to offer, so the callback returns before any JSON parsing.
                if (result == null || result.startsWith("没有可用的升级配置信息")) {
                    return;
                }
                try {
                    //解析json数据
                    final JSONObject updateJsonObject = new JSONObject(result);
                    //存储到临时变量中
                    int versionCode = updateJsonObject.getInt("versionCode");
                    // The comparison is strictly greater-than, so an equal version code never
                    // prompts.
                    if (versionCode > speakInfo.getDeviceVersionCode()) {
                        // The HTTP callback does not run on the main thread, so the dialog is
                        // built and shown on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LifekitDialog dialog = new LifekitDialog(MusicHomeActivity.this);
                                dialog.setTitle(getString(R.string.activity_home_firmupdate));
                                dialog.setMessage(getString(R.string.activity_firmupdate_tip));
                                dialog.setPositiveButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The update screen receives the new version, its size and
                                        // its notes from the reply, plus the current version, IP,
                                        // MAC and the raw reply. If a key is missing from the
                                        // reply, getString throws JSONException and no screen
                                        // opens.
                                        Intent intent = new Intent(MusicHomeActivity.this, A8upDateActivity.class);
                                        try {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("needUpdate", true);
                                            intent.putExtra("NewVersion", updateJsonObject.getString("version"));
                                            intent.putExtra("NewVersionSize", updateJsonObject.getString("packageSize"));
                                            intent.putExtra("NewVersionMsg", updateJsonObject.getString("updateDetail"));
                                            intent.putExtra("NowVersion", speakInfo.getDeviceVersion());
                                            intent.putExtra("IP", speakInfo.getIp());
                                            intent.putExtra("UPDATE_JSON_DATA", result);
                                            intent.putExtra("deviceMac", speakInfo.getDeviceMac());
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
            }
        };
        // The three %s slots are filled in order with the device version code, the release as text
        // and the MAC.
        HttpUtils.doGetAsynEx(String.format("https://speaker-config.example/WifiSpeaker/getCfg?userid=YOUR_USER_ID&pass=YOUR_PASSWORD&currentVersion=%s&release=%s&id=%s",
                speakInfo.getDeviceVersionCode(), "" + speakInfo.getRelease(), speakInfo.getDeviceMac()), mCallback);
    }


    /**
     * First step of the firmware check: it fetches the latest firmware version code and an update
     * flag. Only when the reply code is 200, the flag is true and vercode exceeds the device's
     * code does it queue UPDATE_FIRMVER. It returns false only for a null device; otherwise it
     * returns true as soon as the request is sent, whatever the reply.
     */
    private boolean checkFirmUpdate(final SpeakerDevice speakInfo) {
        boolean isUpdate = true;
        if (speakInfo != null) {
            HttpUtils.doGetAsynEx("https://api.vendor.example/api/smart/component/getGravityFirmVer", new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    Log.e("baba", "收到api后台信息" + result);
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject json = jsonParser.parse(result).getAsJsonObject();
                        JsonElement codeElemnet = json.getAsJsonPrimitive("code");
                        // The reply is read as {code, data:{data:{update, vercode}}}. If a member
                        // is absent, the next call on it throws, and the catch blocks below print
                        // the error and stop.
                        if (codeElemnet.isJsonPrimitive() && codeElemnet.getAsInt() == 200) {
                            JsonObject Version_obj = json.getAsJsonObject("data").getAsJsonObject("data");
                            JsonElement updateElement = Version_obj.getAsJsonPrimitive("update");
                            JsonElement verCodeElement = Version_obj.getAsJsonPrimitive("vercode");
                            boolean isUpdate = false;
                            int code = 0;
                            if (updateElement.isJsonPrimitive()) {
                                isUpdate = updateElement.getAsBoolean();
                            }
                            if (verCodeElement.isJsonPrimitive()) {
                                code = verCodeElement.getAsInt();
                            }

                            LogUtil.e(TAG, "code:" + code + "speaker:" + speakInfo.getDeviceVersionCode() + "isupdate:" + isUpdate);
                            // Example: vercode 210 against a device code of 200 with update true
                            // queues the message. Update false, or vercode 200, stops here.
                            if (code > speakInfo.getDeviceVersionCode() && isUpdate) {
                                // The message goes back to mHandler, so the config check also runs
                                // on the update thread.
                                Message backMsg = mHandler.obtainMessage();
                                backMsg.obj = speakInfo;
                                backMsg.what = UPDATE_FIRMVER;
                                backMsg.sendToTarget();
                            }


                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }
            });
        } else {
            isUpdate = false;
        }
        return isUpdate;
    }

    /**
     * This screen shows its own header, so the base title bar is hidden.
     */
    @Override
    public void initTitleBar() {
        hideTitleBar();
    }

    /**
     * On the my-music page the back key first leaves that fragment's selection mode; on the other
     * pages it falls back to the default. If no fragment with the tag is found, the press does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (mFragmentIndex == 1) {
            mMyMusicFragment = (MyMotingFragment) getSupportFragmentManager().findFragmentByTag("mymotingfragment");
            if (mMyMusicFragment != null) {
                if (mMyMusicFragment.isInselectMode()) {
                    mMyMusicFragment.exitChoiceMode();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    private void hideTitleBar() {
        mRlTitleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        mRlTitleBar.setVisibility(View.GONE);
    }

    private void displayHomeHead() {
        mRlHomeHead = (RelativeLayout) findViewById(R.id.rl_home_head);
        mRlHomeHead.setVisibility(View.VISIBLE);
    }

    /**
     * MyViewPager exposes a flag that turns swiping between pages on or off.
     */
    private void setViewPagerScrollable(boolean isScrollable) {
        mViewPager.setScrollble(isScrollable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If building the views or reading the launch data throws, the error is logged and the
        // activity finishes.
        try {
            super.onCreate(savedInstanceState);
            setContent(R.layout.activity_meizu_a8_music_home);
            initView();
            initData();
            initEvent();
            initA8ServerWrapperQueryStatus();
        } catch (Exception e) {
            LogUtil.e(TAG, "error = " + e.toString());
            finish();
        }


        A8Application.getInstance().addActivity(this);
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that was never started. The handler must also exist before getRemoteVersion
        // runs, since its callbacks post to it.
        mHandlerThread.start();
        mHandler = new UpdateHandler(mHandlerThread.getLooper());

        getRemoteVersion();
        registerSwitchReceiver();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // isCheckUpdate is a shared static flag. It is cleared before the query so that one
        // request leads to only one check.
        if (A8ServerWrapper.isCheckUpdate) {
            Log.e("baba", "检查升级");
            A8ServerWrapper.isCheckUpdate = false;
            A8ServerWrapper.getInstance().queryInfo(mCurrentSpeakrIP, new RequestListener() {
                @Override
                public void onSuccess(String mess) {
                    Log.e("baba", "取得音箱信息");
                    // A reply without '{' is not JSON info and is skipped. Any other reply is
                    // turned into a SpeakerDevice and handed to the update thread as UPDATE_FORCE.
                    if (mess.contains("{")) {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject json = jsonParser.parse(mess).getAsJsonObject();
                        Gson gson = new Gson();
                        Info info = gson.fromJson(json, Info.class);
                        SpeakerDevice device = null;
                        device = MeizuA8Utils.info2SpeakerDevice(info);
                        Message backMsg = mHandler.obtainMessage();
                        backMsg.obj = device;
                        backMsg.what = UPDATE_FORCE;
                        backMsg.sendToTarget();
                    }
                }

                @Override
                public void onError(String s) {
                    LogUtil.e(TAG, "error = " + s);
                }
            });

        }

        // A non-empty status reply means the speaker answers, so the music service is started for
        // it, provided a MAC is known.
        A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mDeviceMac)) {
                    startMusicService(mCurrentSpeakrIP, mDeviceMac);
                }
            }

            @Override
            public void onError(String s) {
                LogUtil.e(TAG, "error = " + s);
            }
        });
        registerMusicStatusReceiver();
        registerReceiver();
        List<SpeakerDevice> deviceList = null;
        try {
            // Looks up the speaker by MAC in the local LitePal store. A query error is logged and
            // treated the same as no match.
            deviceList = DataSupport.where("devicemac=?", mDeviceMac).find(SpeakerDevice.class);
        } catch (DataSupportException e) {
            Log.e(TAG, e == null ? "" : e.getMessage());
        }
        // If the speaker is not stored, the dialog either just closes this screen or opens the
        // configuration screen and then closes this one.
        if (deviceList == null || deviceList.isEmpty()) {
            LifeKitAlertDialog alertDialog = new LifeKitAlertDialog(this);
            alertDialog.setMessage(R.string.a8_confirm_to_finish);
            alertDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialog.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MusicHomeActivity.this, MeizuA8ConfigActivity.class));
                    finish();
                }
            });
            alertDialog.show();
        } else {
            // If the speaker is known, the music service is sent MSG 11 through getStatus.
            getStatus();
            Log.d(TAG, "onResume");
        }


    }

    /**
     * monitor wifi connection state
     */
    public void registerReceiver() {

        // mReceiverTag stops repeated resumes from registering a second Wi-Fi receiver.
        if (!mReceiverTag) {
            mReceiverTag = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        String action = intent.getAction();
                        LogUtil.e(TAG, "action = " + action);
                        // Only network-state changes are acted on. The Wi-Fi state and scan-result
                        // actions are received but only logged.
                        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            // A disconnect clears the SSID, so a later comparison cannot match the
                            // speaker's network.
                            if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                                mConnectSSID = "";
                            } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                                if (mContext == null) {
                                    mContext = MusicHomeActivity.this;
                                }
                                mConnectSSID = WifiUtil.getWifiSsid(mContext);
                                LogUtil.e(TAG, "mConnectSSid = " + mConnectSSID);
                                // The database lookup and the follow-up ping run on the thread
                                // pool, off the main thread.
                                ThreadPool.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        //wifi连上，判断是否是音箱在的网络，若是，关闭弹窗
                                        List<DeviceSsid> list = DataSupport.where("devicemac=?", mDeviceMac).find(DeviceSsid.class);
                                        if (!list.isEmpty()) {
                                            // On a different network, the speaker is pinged if
                                            // Wi-Fi is up. A failed ping, or no Wi-Fi at all,
                                            // posts the event that shows the cannot-connect popup.
                                            if (!mConnectSSID.equals(list.get(0).getSsid())) {
                                                LogUtil.e(TAG, "list.get(0).getSsid() = " + list.get(0).getSsid());
                                                if (AppUtil.isWifiConnected(getApplication())) {
                                                    A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            // 连接上，不做处理
                                                        }

                                                        @Override
                                                        public void onError(String s) {
                                                            EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                                                        }
                                                    });
                                                } else {
                                                    EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                                                }

                                            } else {
                                                // Back on the speaker's network, any open popup is
                                                // closed and released on the UI thread.
                                                mContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mPopupWindow != null && mPopupWindow.isShowing()) {

                                                            mPopupWindow.dismiss();
                                                            mPopupWindow = null;

                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            };
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Receives speaker-status events from EventBus. With the default thread mode it runs on the
     * posting thread, which can be a pool thread, so UI work goes through runOnUiThread.
     */
    @Override
    @Subscribe
    public void onEventBackground(A8StatusEvent event) {
        LogUtil.e(TAG, "onEventBackground event = " + event.getMsg());
        switch (event.getMsg()) {
            case "can not connect speaker":
                LogUtil.e(TAG, "CAN_NOT_CONNECT_SPEAKER");
                // mDisplay keeps a second popup from opening, and the isFinishing check avoids
                // showing a window over a closing activity.
                if (!mDisplay) {
                    LogUtil.e(TAG, "Display");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null && !mContext.isFinishing()) {
                                showPopupWindow();
                            }
                        }
                    });
                }
                break;
            case "change_volume":
                // Stores the volume carried by the event in the volume field inherited from the
                // base activity.
                mSpeakerVolumn = event.getVolume();
                LogUtil.e(TAG, "CHANGE_VOULE mSpeakerVolumn = " + mSpeakerVolumn);
                break;
        }
    }


    /**
     * Reuses this instance for a new launch. setIntent makes later getIntent calls see the new
     * extras, and the IP is looked up again for the new MAC.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mDeviceMac);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSwithcReceiver != null) {
            unregisterReceiver(mSwithcReceiver);
        }

        // Clears the shared flag so that a pending request does not trigger a check in a later
        // instance.
        A8ServerWrapper.isCheckUpdate = false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The play screens return the MAC and IP of the speaker they ended on; any other result is
        // ignored.
        if (requestCode == A8Util.REQUEST_FROM_MUSIC_HOME_ACTIVITY && resultCode == RESULT_OK) {
            mDeviceMac = data.getStringExtra("deviceMac");
            mCurrentSpeakrIP = data.getStringExtra("IP");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One handler serves every clickable view. Playback actions go to the music service as intents
     * carrying an MSG code, with the package set explicitly.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_home_back:
                Log.d(TAG, "返回被点击");
                onBackPressed();
                break;
            case R.id.rl_play_control:
                // The player screens open only after a track has been shown; before that, the
                // toast asks the user to wait for sync.
                if (mIsOnline) {
                    Intent playIntent;
                    // Tracks whose cp is "dlan_player" open PlayActivity, and every other track
                    // opens MotingPlayActivity. Both receive the play mode and favourite flag, and
                    // their result may change the speaker.
                    if (getCurrentPlaySong() != null && getCurrentPlaySong().getCp().equals("dlan_player")) {
                        playIntent = new Intent(MusicHomeActivity.this, PlayActivity.class);
                    } else {
                        playIntent = new Intent(MusicHomeActivity.this, MotingPlayActivity.class);
                    }
                    playIntent.putExtra("playMode", mPlayMode);
                    playIntent.putExtra("isFavourite", mIsFavourite);
                    startActivityForResult(playIntent, A8Util.REQUEST_FROM_MUSIC_HOME_ACTIVITY);
                } else {
                    ToastUtil.show(mContext, R.string.a8_tracks_synchronize_track_info);
                }
                break;
            // Tab clicks switch the page. onPageSelected then restyles both tabs again, text
            // colours included.
            case R.id.rl_xiami_music:
                mViewPager.setCurrentItem(0);
                mTvXiami.setBackgroundResource(R.drawable.slt_black_button);
                mTvMyMusic.setBackground(null);
                break;
            case R.id.rl_my_music:
                mViewPager.setCurrentItem(1);
                mTvXiami.setBackground(null);
                mTvMyMusic.setBackgroundResource(R.drawable.slt_black_button);
                break;
            case R.id.btn_search:
                showSearchPage();
                break;
            case R.id.rl_setting:
                Intent settingIntent = new Intent(this, A8SettingActivity.class);
                settingIntent.putExtra("deviceMac", mDeviceMac);
                startActivity(settingIntent);
                break;
            case R.id.rl_collect_song:
                if (mIsOnline) {
                    if (mIsFavourite) {
                        removeFavourite();
                    } else {
                        addFavourite();
                    }
                } else {
                    ToastUtil.show(mContext, R.string.a8_tracks_synchronize_track_info);
                }
                break;


            case R.id.rl_music_play:
                // The icon changes at once, before the speaker confirms; while the speaker is
                // buffering the click does nothing. When playing, MSG 2 is sent; when paused, MSG
                // 15 is sent.
                if (isPlaying && !isBuffering) {
                    Log.d(TAG, "pause cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 2);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                } else if (isPause && !isBuffering) {
                    Log.d(TAG, "play cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_pause_a8);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 15);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                }
                break;
            case R.id.rl_music_next:
                // The next button sends MSG 6 to the music service whatever the current state.
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                intent.putExtra("MSG", 6);
                intent.setPackage("com.meizu.lifekit.a8");
                startService(intent);
                break;
            // The popup's confirm button closes the popup and replaces this screen with the
            // configuration screen, with CONFIG_NEW set.
            case R.id.tv_a8_confirm:
                Log.w(TAG, "click tv_a8_confirm");
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                Intent confirmIntent = new Intent(mContext, MeizuA8ConfigActivity.class);
                confirmIntent.putExtra("CONFIG_NEW", true);
                startActivity(confirmIntent);
                finish();
                break;

        }
    }

    /**
     * Back must be pressed twice within 2500 ms to leave, and the first press is consumed with a
     * toast. Example: presses at 10000 and 11500 ms are 1500 ms apart, so the second one reaches
     * the default handling; a second press at 13000 ms would only show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.e(TAG, "mFragmentIndex = " + mFragmentIndex);
        boolean returnVal = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - mExitTime) > 2500) {

                mExitTime = System.currentTimeMillis();
                ToastUtil.show(mContext, getString(R.string.a8_finish_press_again));
            } else {
                returnVal = super.onKeyDown(keyCode, event);
            }
        } else {
            returnVal = super.onKeyDown(keyCode, event);
        }
        return returnVal;
    }

    /**
     * Only binds views, and must run before initData and initEvent, which use them.
     */
    public void initView() {
        //控件和界面加载
        mRlMusichomeBg = (RelativeLayout) findViewById(R.id.rl_music_home_bg);
        mRlA8MusicHome = (RelativeLayout) findViewById(R.id.main_layout);
        mRlNext = (RelativeLayout) findViewById(R.id.rl_music_next);
        mRlPlay = (RelativeLayout) findViewById(R.id.rl_music_play);
        mIvBack = (ImageView) findViewById(R.id.iv_home_back);
        mTvXiami = (TextView) findViewById(R.id.tv_music_lib);
        mTvMyMusic = (TextView) findViewById(R.id.tv_my_music);
        mRlPlayControl = (RelativeLayout) findViewById(R.id.rl_play_control);
        mSearchBtn = (Button) findViewById(R.id.btn_search);
        mRlSetting = (RelativeLayout) findViewById(R.id.rl_setting);
        mCvCollectSong = (CollectingView) findViewById(R.id.cv_collect_song);
        mRlCvCollectSong = (RelativeLayout) findViewById(R.id.rl_collect_song);
        mTvSongName = (TextView) findViewById(R.id.tv_song_name);
        mTvArtist = (TextView) findViewById(R.id.tv_artist_name);
        mPlayBtn = (Button) findViewById(R.id.btn_play);
        mIvCover = (ImageView) findViewById(R.id.iv_song_cover);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mViewPager = (MyViewPager) findViewById(R.id.vw_pager);
        mXiamiLine = findViewById(R.id.vw_music_line);
        mMyMusicLine = findViewById(R.id.vw_my_music_line);
        mVwMasklayer = findViewById(R.id.vw_mask_layer);
        mRlXiamiMusic = (RelativeLayout) findViewById(R.id.rl_xiami_music);
        mRlMyMusic = (RelativeLayout) findViewById(R.id.rl_my_music);
        mTvMeizuMusic = (TextView) findViewById(R.id.tv_meizu_music);
        mTvXiami.setBackgroundResource(R.drawable.slt_black_button);
    }

    /**
     * Reads the target speaker from the launch intent and sets up paging and image loading. The
     * intent must carry deviceMac, because equals is called on it.
     */
    public void initData() {
        //数据初始化
        mContext = this;
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mDeviceMac);
        // If a different speaker is the current one, the music service is started for this speaker
        // straight away.
        if (!mDeviceMac.equals(MeizuA8Utils.getCurrentSpeakerMac(this))) {
            startMusicService(mCurrentSpeakrIP, mDeviceMac);
        }
        // The adapter has two pages. An offscreen limit of 3 is larger than the page count, so
        // both fragments stay alive.
        mAdapter = new PagerAdapter(getSupportFragmentManager(), 2);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(3);
        // Covers are cached in memory and on disk, decoded as RGB_565 and drawn with a corner
        // radius of 40.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(40)).build();
        mConfig = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(mOptions)
                .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(mConfig);
        mGson = new Gson();
        //播放页面滑动方式
        setViewPagerScrollable(true);
        //收藏特效
        mCvCollectSong.setCollectCallBack(new CollectingView.OnCollectCallBack() {
            @Override
            public void collectStartAnim() {

            }

            @Override
            public void cancleStartAnim() {

            }

            @Override
            public void collectEndAnim() {
                Log.d(TAG, "收藏音乐");
            }

            @Override
            public void cancleEndAnim() {
                Log.d(TAG, "取消收藏");
            }
        });
        mTvXiami.setText(R.string.online_music);
    }

    @Override
    protected void onPause() {
        //注销监听板块
        LogUtil.d(TAG, "onPause()");
        // Unregisters both receivers that onResume registered and resets their flags, so the next
        // resume registers them again.
        if (mMusicStatusReceiver != null && mMusicStatusReceiverTag) {
            mMusicStatusReceiverTag = false;
            unregisterReceiver(mMusicStatusReceiver);
        }
        if (mReceiver != null && mReceiverTag) {
            mReceiverTag = false;
            unregisterReceiver(mReceiver);
        }
        super.onPause();
    }

    /**
     * Sends the current track to the speaker's AddFavourite endpoint on port 7766 as
     * {"trackList":[track]}. Tracks whose play URL contains ".m3u8" are refused with a tip. With
     * no track or no IP, a failure toast is shown and the icon is reset.
     */
    public void addFavourite() {
        if (!mIsFavourite) {
            Track track = getCurrentPlaySong();
            if (track != null && track.getPlayUrl() != null && track.getPlayUrl().contains(".m3u8")) {
                ToastUtil.show(this, getString(R.string.a8_collect_tips));
            } else {
                ArrayList<Track> trackList = new ArrayList<>();
                if (track != null) {
                    trackList.add(track);
                    if (mCurrentSpeakrIP != null) {
                        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "AddFavourite");
                        Map<String, Object> data = new HashMap<>();
                        data.put("trackList", trackList);
                        mParams = mGson.toJson(data);
                        MeizuA8Utils.addFavourite(new RequestListener() {
                            @Override
                            public void onSuccess(String s) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "收藏成功");
                                        mCvCollectSong.setState(CollectingView.Stage.CANCEL);
                                        ToastUtil.show(MusicHomeActivity.this, R.string.a8_add_favourite_success);
                                        updateMyMusicFragmentUI();
                                    }
                                });


                            }

                            @Override
                            public void onError(String s) {
                                Log.d(TAG, "收藏失败");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(MusicHomeActivity.this, R.string.a8_add_favourite_fail);
                                    }
                                });
                            }
                        }, url, mParams);
                        // The flag is set as soon as the request is sent, so a second click before
                        // the reply goes to removeFavourite.
                        mIsFavourite = true;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
                                ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                            }
                        });

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
                        }
                    });

                }
            }
        }
    }

    /**
     * Works like addFavourite but uses the RemoveFavourite endpoint. The flag is cleared on the UI
     * thread only after a successful reply, and the my-music lists are refreshed then too.
     */
    public void removeFavourite() {
        Track track = getCurrentPlaySong();
        ArrayList<Track> trackList = new ArrayList<>();
        if (track != null) {
            trackList.add(track);
            if (mCurrentSpeakrIP != null) {
                String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "RemoveFavourite");
                Map<String, Object> data = new HashMap<>();
                data.put("trackList", trackList);
                mParams = mGson.toJson(data);
                MeizuA8Utils.removeFavourite(new RequestListener() {
                    @Override
                    public void onSuccess(String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_remove_favourite_success);
                                mCvCollectSong.setState(CollectingView.Stage.COLLECTED);
                                updateMyMusicFragmentUI();
                                mIsFavourite = false;
                            }
                        });

                    }

                    @Override
                    public void onError(String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_remove_favourite_fail);
                            }
                        });

                    }
                }, url, mParams);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(mContext, R.string.a8_remove_favourite_fail);
                }
            });

        }
    }


    /**
     * Wires every clickable view to onClick, and adds the long-click and page-change listeners.
     */
    public void initEvent() {
        //事件监听
        mRlPlayControl.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mRlSetting.setOnClickListener(this);
        mRlCvCollectSong.setOnClickListener(this);
        mRlPlay.setOnClickListener(this);
        mRlNext.setOnClickListener(this);
        mVwMasklayer.setOnClickListener(this);
        mRlXiamiMusic.setOnClickListener(this);
        mRlMyMusic.setOnClickListener(this);
        //长按"在线音乐"打开虾米/爱听在线曲库的首页
        mRlXiamiMusic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(mContext, A8CollectDetailActivity.class).putExtra(A8Util.KEY_FRAGMENT_TYPE, A8Util.XIA_MI)
                        .putExtra("loadUrl", AssetsHelper.getWebResUrl(mContext, "/a8_flyme_aiting/index.html"))
                        .putExtra("title", getString(R.string.online_music)));
                return true;
            }
        });
        //ViewPager的监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps mFragmentIndex and the tab styling in step with the page, whether it changed
            // by a swipe or a tab click. The search button is hidden on page 1.
            @Override
            public void onPageSelected(int position) {
                mFragmentIndex = position;
                if (mFragmentIndex == 1) {
                    mSearchBtn.setVisibility(View.GONE);
                } else {
                    mSearchBtn.setVisibility(View.VISIBLE);
                }
                mViewPager.setCurrentItem(position);
                if (position == 0) {
                    mTvXiami.setBackgroundResource(R.drawable.slt_black_button);
                    mTvMyMusic.setBackground(null);
                    mTvXiami.setTextColor(getResources().getColor(R.color.default_white));
                    mTvMyMusic.setTextColor(getResources().getColor(R.color.sub_title_color));
                } else {
                    mTvXiami.setBackground(null);
                    mTvMyMusic.setBackgroundResource(R.drawable.slt_black_button);
                    mTvXiami.setTextColor(getResources().getColor(R.color.sub_title_color));
                    mTvMyMusic.setTextColor(getResources().getColor(R.color.default_white));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Called by the my-music fragment when a playlist is chosen. If its album differs from the one
     * playing, the service is sent MSG 14 with {trackIndex:0, playMode, playList}, so playback
     * starts at the first track. The play screen opens either way, but nothing happens when either
     * playlist is null.
     */
    @Override
    public void playCollect(PlayList playList) {
        if (playList != null && mPlayList != null) {
            String albumId = playList.getAlbumId();
            if (albumId != null && !mPlayList.getAlbumId().equals(albumId) || mPlayList == null) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("trackIndex", 0);
                data.put("playMode", mPlayMode);
                data.put("playList", playList);
                Intent intent = new Intent();
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                Bundle bundle = new Bundle();
                bundle.putInt("MSG", 14);
                bundle.putString("playList", mGson.toJson(data));
                intent.putExtras(bundle);
                intent.setPackage("com.meizu.lifekit.a8");
                startService(intent);
            }
            Intent playIntent = new Intent();
            playIntent.setClass(this, PlayActivity.class);
            startActivityForResult(playIntent, A8Util.REQUEST_FROM_MUSIC_HOME_ACTIVITY);
        }
    }

    /**
     * Listens for the music service's broadcasts. The action strings are used exactly as written
     * and must match what the sender uses.
     */
    public void registerMusicStatusReceiver() {
        if (!mMusicStatusReceiverTag) {
            mMusicStatusReceiverTag = true;
            mMusicStatusReceiver = new MusicStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meizu.lifekit.play_start.action_china");
            intentFilter.addAction("com.meizu.ifekit.play_progress_change.action_china");
            intentFilter.addAction("com.meizu.lifekit.play_state_change.action_china");
            intentFilter.addAction("com.meizu.ifekit.update_play_status.action_china");
            intentFilter.addAction("CONNECT_TYPE");
            registerReceiver(mMusicStatusReceiver, intentFilter);
        }
    }

    /**
     * Turns music-service broadcasts into screen state. Play start fills the playlist, state
     * changes update the button, CONNECT_TYPE switches between Wi-Fi and other inputs, progress
     * stores the position, and a full status refreshes everything.
     */
    public class MusicStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                // The extra is JSON of the form {playList:{..., trackList:[...]}, trackIndex,
                // isFavorite, playMode}.
                String jsonMess = intent.getExtras().getString("playList");
                mPlayStartMess = jsonMess;
                if (mPlayStartMess == null) {
                    return;
                }
                // Only messages that mention playList are parsed. Either way, the connection type
                // is queried from the speaker afterwards.
                if (jsonMess.contains("playList")) {
                    JsonParser jsonParser = new JsonParser();//初始化解析json格式的对象
                    JsonObject json = jsonParser.parse(jsonMess).getAsJsonObject();
                    JsonObject obj = json.getAsJsonObject("playList");
                    // The same playList object is read twice: once as a PlayList and once for its
                    // trackList array as a List of Track.
                    mPlayList = mGson.fromJson(obj, PlayList.class);
                    JsonArray array = obj.getAsJsonArray("trackList");
                    mTrackList = mGson.fromJson(array, new TypeToken<List<Track>>() {
                    }.getType());
                    JsonElement indexElement = json.getAsJsonPrimitive("trackIndex");
                    if (indexElement.isJsonPrimitive()) {
                        mTrackIndex = indexElement.getAsInt();
                    }
                    JsonElement isFavoriteElement = json.getAsJsonPrimitive("isFavorite");
                    if (isFavoriteElement.isJsonPrimitive()) {
                        // isFavorite arrives as an int, where 1 means favourite; the heart icon is
                        // redrawn at once.
                        mIsFavourite = isFavoriteElement.getAsInt() == 1;
                        updateCollectView(mIsFavourite);
                    }
                    JsonElement playModeJsonElement = json.getAsJsonPrimitive("playMode");
                    if (playModeJsonElement.isJsonPrimitive()) {
                        mPlayMode = playModeJsonElement.getAsInt();
                    }
                    updatePlayStatus(mTrackList, mTrackIndex);
                }
                A8ServerWrapper.getInstance().queryConStatus(MusicHomeActivity.this, mCurrentSpeakrIP);
            }
            if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {
                String state = intent.getExtras().getString("state");
                updatePlayState(state);
                A8ServerWrapper.getInstance().queryConStatus(MusicHomeActivity.this, mCurrentSpeakrIP);
            }
            if (action.equals("CONNECT_TYPE")) {
                String type = intent.getStringExtra("Type");
                // A missing or empty type counts as Wi-Fi playback but leaves the views unchanged.
                if (type == null || type.isEmpty()) {
                    isWifiPlay = true;
                    LogUtil.e(TAG, "type is null error ");
                } else {
                    if (type.equals("Wifi")) {
                        isWifiPlayView();
                        isWifiPlay = true;
                    } else {
                        // Any type other than Wifi disables the play controls. AirPlay, BlueTooth
                        // and LineIn also set the matching label; any other value keeps the
                        // previous label.
                        isNotWifiPlayView();
                        isWifiPlay = false;
                        if (type.equals("AirPlay")) {
                            mTvMeizuMusic.setText(R.string.airplay);
                        } else if (type.equals("BlueTooth")) {
                            LogUtil.e(TAG, "type = " + type);
                            mTvMeizuMusic.setText(R.string.bluetooth_play);
                        } else if (type.equals("LineIn")) {
                            mTvMeizuMusic.setText(R.string.linein_play);
                        }
                    }
                }

            }
            if (action.equals("com.meizu.ifekit.play_progress_change.action_china")) {
                Bundle bundle = intent.getExtras();
                // Position and duration are only stored here; nothing in this class displays them.
                mCurrentSongPosition = bundle.getInt("currentPosition");
                mCurrentSongDuration = bundle.getInt("currentDuration");
            }
            if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                Bundle bundle = intent.getExtras();
                mStatusMess = bundle.getString("status");
                JsonParser jsonParser = new JsonParser();//初始化解析json格式的对象
                // The status JSON is parsed with Gson into Status. The favourite flag, play mode,
                // playlist, EQ mode, index and elapsed time are then copied from its data.
                JsonObject json = jsonParser.parse(mStatusMess).getAsJsonObject();
                mStatus = mGson.fromJson(json, Status.class);
                mStatus.getData().getInputSource();
                mIsFavourite = mStatus.getData().getIsFavorite() == 1;
                updateCollectView(mIsFavourite);
                LogUtil.e(TAG, "mStatus = " + mGson.toJson(mStatus.getData()));
                mPlayMode = mStatus.getData().getPlayMode();
                mPlayList = mStatus.getData().getPlayList();
                // The speaker's EQ mode is saved on every status broadcast.
                MeizuA8Utils.saveOrUpdateEqmode(mContext, mStatus.getData().getEQMode());
                // The track, position and state are refreshed only when both the playlist and its
                // track list are present.
                if (mPlayList != null) {
                    mTrackList = mPlayList.getTrackList();
                    if (mTrackList != null) {
                        mTrackIndex = mStatus.getData().getTrackIndex();
                        mCurrentSongPosition = mStatus.getData().getElapsedTime();
                        String state = mStatus.getData().getStatus();
                        Log.d(TAG, "音箱状态为=" + state);
                        if (state != null) {
                            updatePlayState(state);
                        }
                        updatePlayStatus(mTrackList, mTrackIndex);
                    }

                }

            }
        }
    }

    /**
     * Sends MSG 13 with the speaker's IP and MAC. The package is set because startService rejects
     * implicit service intents on Android 5.0 and later.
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
        startService(intent);
        Log.d(TAG, "start music service");
    }

    public void showSearchPage() {
        Intent intent = new Intent(this, MotingSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the title, artist and cover of trackList[trackIndex]. A null list or an index outside
     * 0..size-1 leaves the bar unchanged. A valid track marks the screen online and closes the
     * cannot-connect popup.
     */
    public void updatePlayStatus(List<Track> trackList, int trackIndex) {
        if (trackList != null && (trackIndex < trackList.size()) && trackIndex >= 0) {
            Track track = trackList.get(trackIndex);
            //SHOW track info
            mTvSongName.setText(track.getTrackTitle());
            mTvSongName.requestFocus();

            // An empty artist name shows the unknown-artist text instead.
            if (TextUtils.isEmpty(track.getArtistName())) {
                mTvArtist.setText(R.string.a8_artist_name_unknown);
            } else {
                mTvArtist.setText(track.getArtistName());
            }

            mTrackCoverUrl = track.getCoverUrl();
            LogUtil.e(TAG, "track.getCoverUrl() = " + track.getCoverUrl());
            // An empty cover URL, or one that names the local-song logo, shows the built-in cover.
            // Other URLs load through Glide, with the same built-in cover as the error image,
            // unless they equal mImageLoaderUrlSth.
            if (TextUtils.isEmpty(track.getCoverUrl()) || track.getCoverUrl().contains("localsong_logo")) {
                mImageLoader.displayImage(null, mIvCover);
                mIvCover.setImageResource(R.drawable.ic_song_play_activity_cover);
            } else {
                mIvCover.setBackgroundDrawable(null);
                String url = track.getCoverUrl();
                if (!url.equals(mImageLoaderUrlSth)) {

                    Glide.with(getApplicationContext())
                            .load(url)
                            .dontAnimate()
                            .error(R.drawable.ic_song_play_activity_cover)
                            .into(mIvCover);
                }
            }
            mTvMeizuMusic.setVisibility(View.INVISIBLE);
            mIsOnline = true;
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }

    }

    /**
     * Maps speaker states to the flags and the icon. BUFFERING changes only the flags, and any
     * other string changes nothing.
     */
    public void updatePlayState(String state) {
        if (state.equals("STARTED")) {
            isBuffering = false;
            isPlaying = true;
            isPause = false;
            mPlayBtn.setBackgroundResource(R.drawable.ic_pause_a8);
        } else if (state.equals("PAUSED")) {
            isBuffering = false;
            isPlaying = false;
            isPause = true;
            mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
        } else if (state.equals("BUFFERING")) {
            isBuffering = true;
            isPlaying = false;
            isPause = false;
        }
    }



    /**
     * Refreshes the my-music fragment's data and both of its lists, if a fragment is attached
     * under that tag.
     */
    public void updateMyMusicFragmentUI() {
        MyMotingFragment myMusicFragment = (MyMotingFragment) getSupportFragmentManager().findFragmentByTag("mymotingfragment");
        if (myMusicFragment != null) {
            myMusicFragment.updateData();
            myMusicFragment.updateMySpeakersUI();
            myMusicFragment.updateMyCollectsUI();
        }
    }


    /**
     * Sends MSG 11 to the music service.
     */
    public void getStatus() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("MSG", 11);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    public void updateCollectView(boolean isFavourite) {
        if (isFavourite) {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_red);
        } else {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
        }

    }

    /**
     * Returns null instead of throwing when the list is missing or the index is out of range, so
     * callers only need a null check.
     */
    public Track getCurrentPlaySong() {
        return mTrackList != null && mTrackIndex >= 0 && mTrackIndex < mTrackList.size() ? mTrackList.get(mTrackIndex) : null;
    }

    /**
     * Wi-Fi playback: announces it over EventBus, shows the track texts, enables the controls and
     * redraws the current track.
     */
    private void isWifiPlayView() {
        LogUtil.e(TAG, "isWifiPlayView ++++++");
        EventBus.getDefault().post(new A8Util.A8IsWifiEvent(true));
        mTvMeizuMusic.setVisibility(View.GONE);
        mTvSongName.setVisibility(View.VISIBLE);
        mTvArtist.setVisibility(View.VISIBLE);
        mRlPlayControl.setClickable(true);
        mRlCvCollectSong.setClickable(true);
        mRlPlay.setClickable(true);
        mRlNext.setClickable(true);
        updatePlayStatus(mTrackList, mTrackIndex);
    }

    /**
     * Other inputs: announces it over EventBus, swaps the track texts for the source label,
     * disables the controls, and resets the play icon and the cover.
     */
    private void isNotWifiPlayView() {
        LogUtil.e(TAG, "isNotWifiPlayView ++++++");
        EventBus.getDefault().post(new A8Util.A8IsWifiEvent(false));
        mTvMeizuMusic.setVisibility(View.VISIBLE);
        mTvSongName.setVisibility(View.GONE);
        mTvArtist.setVisibility(View.GONE);
        mRlPlayControl.setClickable(false);
        mRlCvCollectSong.setClickable(false);
        mRlPlay.setClickable(false);
        mRlNext.setClickable(false);
        mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
        mImageLoader.displayImage(null, mIvCover);
        mIvCover.setBackgroundResource(R.drawable.ic_default_oval);
    }

    /**
     * Builds the popup once and reuses it while mPopupWindow is kept. The width is 7/8 of the
     * screen width and the height is half the screen height. Example: 1080x1920 gives 1080/8*7 =
     * 945 wide and 960 high.
     */
    private void showPopupWindow() {
        mDisplay = true;
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_a8_can_not_connect, null);
            // The integer division happens first, so the width is a whole multiple of 7.
            int width = MeizuA8Utils.getScreenWidth(mContext) / 8 * 7;
            int height = (int) ((float) MeizuA8Utils.getScreenHeight(mContext) * 0.5);
            mPopupWindow = new PopupWindow(contentView, width, height);
            TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_a8_confirm);
            tvConfirm.setOnClickListener(this);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            // Touches outside do not close the popup. It closes through the confirm button, when a
            // valid track is shown, or when the phone rejoins the speaker's network.
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing hides the dim background and allows the popup to be shown again.
                    mRlMusichomeBg.setVisibility(View.GONE);
                    mDisplay = false;
                }
            });

        }
        // The dim background is shown each time, even when an existing popup is reused.
        if (mRlMusichomeBg != null) {
            mRlMusichomeBg.setVisibility(View.VISIBLE);
        }
        mPopupWindow.showAtLocation(mRlA8MusicHome, Gravity.CENTER, 0, 0);
        LogUtil.e(TAG, "mLockPopupWindow is not null");
    }

    /**
     * Reads back the title that updatePlayStatus last put in the bar.
     */
    public String getTrackName() {
        return mTvSongName.getText().toString();
    }

    public String getTrackArtist() {
        return mTvArtist.getText().toString();
    }


    public String getTrackCoverUrl() {
        return mTrackCoverUrl;
    }

    public void setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
    }

    public void setDeviceIp(String ip) {
        mCurrentSpeakrIP = ip;
    }

    /**
     * Returns the IP as stored, which may be null.
     */
    public String getCurrentSpeakerIp() {
        return mCurrentSpeakrIP != null ? mCurrentSpeakrIP : null;
    }

    /**
     * Turns an empty MAC into null, so callers only need to check for null.
     */
    public String getCurrentMac() {
        return !TextUtils.isEmpty(mDeviceMac) ? mDeviceMac : null;
    }

    public int getFragmentIndex() {
        return mFragmentIndex;
    }

    /**
     * Pings the speaker at startup, and starts the music service for it when it answers and a MAC
     * is known; onResume applies the same rule.
     */
    public void initA8ServerWrapperQueryStatus() {
        A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mDeviceMac)) {
                    startMusicService(mCurrentSpeakrIP, mDeviceMac);
                }
            }

            @Override
            public void onError(String s) {
                LogUtil.e(TAG, "error = " + s);
            }
        });
    }

    /**
     * Runs two independent checks. The speaker's info starts the firmware chain on the update
     * thread, and the app-version endpoint decides whether to download a newer app.
     */
    protected void getRemoteVersion() {
        A8ServerWrapper.isCheckUpdate = false;
        A8ServerWrapper.getInstance().queryInfo(mCurrentSpeakrIP, new RequestListener() {
            @Override
            public void onSuccess(String mess) {
                if (mess.contains("{")) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject json = jsonParser.parse(mess).getAsJsonObject();
                    Gson gson = new Gson();
                    Info info = gson.fromJson(json, Info.class);
                    SpeakerDevice device = null;
                    device = MeizuA8Utils.info2SpeakerDevice(info);
                    Message backMsg = mHandler.obtainMessage();
                    backMsg.obj = device;
                    backMsg.what = UPDATE_FORCE;
                    backMsg.sendToTarget();
                }
            }

            @Override
            public void onError(String s) {
                LogUtil.e(TAG, "error = " + s);
            }
        });

        DownUtil server = new DownUtil();
        // 获取服务器上的apk版本信息
        server.getInfo("https://api.vendor.example/api/smart/component/getGravityAppVer", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Failures and non-200 replies are dropped. The body is read as
                // {data:{data:{vercode, content}}}, and any parse error is caught and printed.
                if (response.code() == 200) {
                    try {
                        //解析json数据
                        String res = response.body().string();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject Version_obj = jsonParser.parse(res).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("data");
                        int verCode = 0;
                        String content = "";
                        JsonElement verElement = Version_obj.getAsJsonPrimitive("vercode");
                        if (verElement.isJsonPrimitive()) {
                            verCode = verElement.getAsInt();
                        }
                        JsonElement contentBingElement = Version_obj.getAsJsonPrimitive("content");
                        if (contentBingElement.isJsonPrimitive()) {
                            content = contentBingElement.getAsString();
                        }
                        //判断服务器上app版本信息和本地版本信息
                        if (checkAppUpdate(verCode)) {
                            final String finalContent = content;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The download folder is created if it is missing, then the
                                    // download starts from the UI thread.
                                    File file = new File(DownUtil.URL_REEMAN);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    DownManager downManager = new DownManager(MusicHomeActivity.this);
                                    //开始下载
                                    downManager.downSatrt("https://res.vendor.example/apk/Gravity.apk", DownUtil.URL_REEMAN + "/Gravity.apk", finalContent);
                                }
                            });
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 判断版本信息
     *
     * @param VerCode 对比版本号
     * @return true->继续升级操作
     */
    protected boolean checkAppUpdate(int VerCode) {
        //获取应用当前版本信息
        int curVerCode = AppUtil.getVersionCode(this);
        //判断服务器上的版本和本地版本号
        if (curVerCode < VerCode)
            return true;
        // Example: an installed code of 20 and a server code of 21 give true, while equal codes
        // give false, so only a strictly newer version downloads.
        return false;
    }

    /**
     * Registered once in onCreate and removed in onDestroy, so speaker switches are received even
     * while the screen is paused.
     */
    public void registerSwitchReceiver() {
        mSwithcReceiver = new SwitchReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.lifekit.speaker.switch_device");
        registerReceiver(mSwithcReceiver, intentFilter);
    }

    /**
     * Points the screen at another speaker: the broadcast's MAC and IP replace the current ones
     * for every later query and command.
     */
    private class SwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDeviceMac = intent.getStringExtra("deviceMac");
            mCurrentSpeakrIP = intent.getStringExtra("IP");
        }
    }

    /**
     * Empty abstract type that adds nothing to HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }
}
