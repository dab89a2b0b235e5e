/*
 * Runs the local-music home screen for a networked speaker. It shows a two-page ViewPager of local
 * songs and local playlists above a mini player bar with cover, title, artist, play/pause, next
 * and a favourite toggle. onCreate starts LocalMusicService and onDestroy stops it, and the
 * speaker is driven by command Intents that carry an integer "MSG" or "key_command" extra and are
 * sent through startService. State comes back as broadcasts: MusicStatusReceiver parses playlist
 * and status JSON with Gson into mTrackList, mTrackIndex and the play flags, then refreshes the
 * bar. DlnaReceiver tracks the DLNA link and opens a device picker, and the Wi-Fi receiver posts
 * EventBus events that onEventBackground turns into a can-not-connect popup. Receivers are
 * registered in onResume; two are dropped in onPause and the DLNA one in onDestroy, each guarded
 * by a boolean tag so it is never registered or unregistered twice.
 */
package com.meizu.lifekit.a8.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.adapter.PagerAdapter;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.dlna.LocalMusicFragment;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.CollectingView;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.MyViewPager;
import com.meizu.lifekit.a8.entity.DeviceSsid;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.common.WifiUtil;
import com.meizu.lifekit.utils.server.RequestListener;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.meizu.media.common.utils.DlnaDevice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

/**
 * The activity is its own View.OnClickListener, so a single onClick switch on view id serves the
 * player bar, the tabs, both popups and the picker buttons. mSpeakerVolumn, which
 * onEventBackground writes, is inherited from A8BaseVolumnActivity.
 */
public class LocalMusicActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    public static final String TAG = LocalMusicActivity.class.getSimpleName();

    /**
     * Page indexes of the ViewPager: page 0 is the song library and page 1 is the playlist page.
     * onBackPressed compares mFragmentIndex with TYPE_MY_MUSIC.
     */
    public static final int TYPE_XIAMI = 0;
    public static final int TYPE_MY_MUSIC = 1;
    private static final int LOCK_POP_UP_WINDOW_WIDTH = 972;
    private static final int LOCK_POP_UP_WINDOW_HEIGHT = 1059;

    private Button mNextBtn;
    private TextView mTvSongName;
    private TextView mTvArtist;
    private ImageView mIvCover;
    /**
     * Elapsed time of the current song. Progress broadcasts write it, and so does the elapsed time
     * in status updates.
     */
    private int mCurrentSongPosition;
    private Button mPlayBtn;
    /**
     * For each recognised state, updatePlayState sets exactly one of these three flags. The play
     * button's click handler reads them to choose between the pause and resume commands, and it
     * ignores taps while buffering.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    private boolean isBuffering = false;
    private int mCurrentSongDuration;
    private CollectingView mCvCollectSong;
    private PlayList mPlayList;
    private String mDeviceMac;
    private Gson mGson;
    private MusicStatusReceiver mMusicStatusReceiver;
    private BroadcastReceiver mReceiver;
    private PopupWindow mPopupWindow;
    private DlnaReceiver mDlnaReceiver;
    private List<DlnaDevice> dlnaPlayerList;
    private RelativeLayout mRlA8MusicHome;
    private View mVwMasklayer;
    private Status mStatus;
    private View mXiamiLine;
    private View mXimalayaLine;
    private SharedPreferences mSp;
    private String mParams;
    private String mStatusMess;
    private String mPlayStartMess;
    /**
     * True when the current DLNA track is among the stored favourites. The favourite button uses
     * it to choose between removeFavourite and addFavourite, and it is passed to PlayActivity.
     */
    private boolean mIsFavourite = false;
    /**
     * Position of the playing track inside mTrackList. It comes from "trackIndex" in the
     * play-start JSON or from the status data, and getCurrentPlaySong and updatePlayStatus index
     * the list with it.
     */
    private int mTrackIndex = 0;
    private int mPlayMode;
    private ArrayList<Track> mTrackList;
    /**
     * Becomes true once updatePlayStatus has shown a track and false when the status query in
     * onResume fails. It gates opening the play screen, the favourite toggle and the DLNA scan.
     */
    private boolean mIsOnline = false;
    /**
     * True from the moment showPopupWindow starts until the can-not-connect popup is dismissed.
     * While it is set, onEventBackground posts no second popup.
     */
    private boolean mDisplay = false;
    private SpeakerDevice mSpeakerDevice;
    private String mCurrentSpeakrIP;
    /**
     * Registration tags: each is set when its receiver is registered and cleared before it is
     * unregistered. This keeps the repeated onResume/onPause/onDestroy calls balanced.
     */
    private boolean mMusicStatusReceiverTag = false;
    private boolean mReceiverTag = false;
    private boolean isWifiPlay;
    private boolean mDlnaReceiverTag = false;
    private SharedPreferences.Editor mEditor;
    private String mDeviceIp;
    private long mExitTime = 0;
    private String mTrackCoverUrl;
    private TextView mTvXiami;
    private TextView mTvMyMusic;
    private RelativeLayout mRlMusichomeBg;
    private DisplayImageOptions mOptions;
    private ImageLoaderConfiguration mConfig;
    private String[] mDeviceNames;
    private boolean mIsDlnaConnected = false;
    private View mMyMusicLine;
    private MyViewPager mViewPager;
    private RelativeLayout mRlXiamiMusic;
    private RelativeLayout mRlMyMusic;
    private RelativeLayout mRlPlayControl;
    private Button mSearchBtn;
    private RelativeLayout mRlSetting;
    private RelativeLayout mRlCvCollectSong;
    private RelativeLayout mRlNext;
    private RelativeLayout mRlPlay;
    private String mConnectSSID;
    private Activity mContext;
    private TextView mTvScan;
    private PopupWindow mSpeakerPopupWindow;
    public int mFragmentIndex;
    private RelativeLayout mRlSpeakerList;
    private RelativeLayout mRlTitleBar;
    private PagerAdapter mAdapter;
    private ImageView mIvBack;
    private ImageLoader mImageLoader;
    private String mImageLoaderUrlSth;
    private RelativeLayout mRlMusicHomeTitleBar;
    private RelativeLayout mRlHomeHead;
    private TextView mTvFindDevice;
    private LocalMusicFragment localMusicFragment;
    private MyMusicFragment mMyMusicFragment;
    /**
     * Lets updatePlayStatus call nofifyResetPlay at most once per activity instance. That happens
     * the first time a dlan_player track arrives while the service has no current track.
     */
    private boolean resetFlag = true;
    private TextView mTvAddDevice;
    private TextView mTvMeizuMusic;

    /**
     * Play URL last reported to the local-music fragment; a change triggers nofifyChangeAdapter.
     * It is cleared when a non-DLNA track plays or when DLNA is taken by another device, so the
     * next DLNA track is reported again.
     */
    private String playUrl;
    /**
     * Row picked in the DLNA device picker, or -1 for none. SpeakerAdapter and the confirm button
     * both read this one field, and showDevicePop resets it so confirm does nothing until a row is
     * tapped.
     */
    private int mCheckedItemPosition = -1;

    /**
     * Hides the inherited title bar; this screen draws its own back arrow and tabs from its
     * layout.
     */
    @Override
    public void initTitleBar() {
        mRlTitleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        mRlTitleBar.setVisibility(View.GONE);
    }

    /**
     * On the playlist page, a back press first leaves that fragment's multi-select mode, and only
     * a press outside that mode leaves the screen. If no fragment tagged "myMusic" is found, the
     * press is consumed with no effect. On the library page back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (mFragmentIndex == LocalMusicActivity.TYPE_MY_MUSIC) {
            //判断我收藏的音乐是否进入选择状态
            mMyMusicFragment = (MyMusicFragment) getSupportFragmentManager().findFragmentByTag("myMusic");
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

    /**
     * The service is started before the views are built, so it is running by the time onResume
     * registers for its broadcasts and sends it commands. initView has to run before initData and
     * initEvent because both use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_meizu_a8_music_home);
        Intent mServiceIntent = new Intent(this, LocalMusicService.class);
        startService(mServiceIntent);
        initView();
        initData();
        initEvent();
        Log.d(TAG, "onCreate");
    }


    @Override
    protected void onResume() {
        super.onResume();

        //判断网络是否连接
        A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(mDeviceMac)) {
                    startMusicService(mCurrentSpeakrIP, mDeviceMac);
                }
            }

            @Override
            public void onError(String error) {
                LogUtil.e(TAG, "error = " + error);
                mIsOnline = false;
            }
        });

        // Safe to call on every resume: the tag checks inside each method skip registration when
        // the receiver is already registered.
        registerMusicStatusReceiver();
        registerReceiver();
        registerDlnaReceiver();
        // Looks up the saved speaker by MAC in the LitePal SpeakerDevice table. A
        // DataSupportException leaves list null, which is handled exactly like no match.
        List<SpeakerDevice> list = null;
        try {
            list = DataSupport.where("devicemac=?", mDeviceMac).find(SpeakerDevice.class);
        } catch (DataSupportException e) {
            Log.e(TAG, e == null ? "" : e.getMessage());
        }
        // With no saved speaker, a dialog offers to finish this screen (positive button) or to
        // open the configuration activity (negative button). Otherwise the service is asked for
        // the current playback status.
        if (list == null || list.isEmpty()) {
            LifeKitAlertDialog lifeKitAlertDialog = new LifeKitAlertDialog(this);
            lifeKitAlertDialog.setMessage(R.string.a8_confirm_to_finish);
            lifeKitAlertDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            lifeKitAlertDialog.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LocalMusicActivity.this, MeizuA8ConfigActivity.class));
                }
            });
            lifeKitAlertDialog.show();
        } else {
            getStatus();
            Log.d(TAG, "onResume");
        }

    }

    /**
     * EventBus handler for A8StatusEvent. It can be reached from the Wi-Fi receiver's pool thread,
     * so the popup is shown through runOnUiThread. "change_volume" only stores the volume in the
     * inherited field.
     */
    @Subscribe
    @Override
    public void onEventBackground(A8StatusEvent event) {
        LogUtil.e(TAG, "onEventBackground event = " + event.getMsg());
        switch (event.getMsg()) {
            case "change_volume":

                mSpeakerVolumn = event.getVolume();
                LogUtil.e(TAG, "CHANGE_VOULE mSpeakerVolumn = " + mSpeakerVolumn);
                break;
            case "can not connect speaker":
                LogUtil.e(TAG, "CAN_NOT_CONNECT_SPEAKER");
                // mDisplay stops repeated events from stacking popups. The finishing check avoids
                // attaching a window to an activity that is going away.
                if (!mDisplay) {
                    LogUtil.e(TAG, "Display");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext != null && !mContext.isFinishing()) {
                                showPopupWindow();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the stored intent and re-reads "deviceMac" and its IP, so a reused instance follows
     * the speaker named in the new intent. The service is re-pointed by the status query in the
     * onResume that follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mDeviceMac = this.getIntent().getStringExtra("deviceMac");
        mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mDeviceMac);
    }


    /**
     * Drops the music-status and Wi-Fi receivers while the screen is hidden. mReceiver is nulled
     * because registerReceiver only builds a new receiver when the field is null. The DLNA
     * receiver stays registered until onDestroy.
     */
    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause()");
        if (mMusicStatusReceiver != null && mMusicStatusReceiverTag) {
            mMusicStatusReceiverTag = false;
            unregisterReceiver(mMusicStatusReceiver);
        }
        if (mReceiver != null && mReceiverTag) {
            mReceiverTag = false;
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy......");

        if (mDlnaReceiver != null && mDlnaReceiverTag) {
            mDlnaReceiverTag = false;
            unregisterReceiver(mDlnaReceiver);
        }

        // Stops the LocalMusicService started in onCreate; the MUSIC_SERVICE commands sent
        // elsewhere are separate startService calls.
        Intent mServiceIntent = new Intent(this, LocalMusicService.class);
        stopService(mServiceIntent);
        super.onDestroy();
    }


    /**
     * start music service，play source as internet music
     *
     * @param ip local speaker ip
     */
    public void startMusicService(String ip, String deviceMac) {
        // Sends command 13, with the IP in the bundle and the MAC as its own "deviceMac" extra.
        // setPackage turns the action-only intent into an explicit one, which startService
        // requires from Android 5 on.
        Intent md = new Intent();
        Bundle bd = new Bundle();
        bd.putString("IP", ip);
        bd.putInt("MSG", 13);
        md.putExtras(bd);
        md.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        md.setPackage("com.meizu.lifekit.a8");
        md.putExtra("deviceMac", deviceMac);//通过deviceMac存储当前播放设备
        startService(md);
        Log.d(TAG, "start music service");
    }


    /**
     * Subscribes to the service's play-start, progress, state-change, status-update and
     * connection-type broadcasts. The action strings must match the sender's exactly as written,
     * so copy them rather than retyping them.
     */
    public void registerMusicStatusReceiver() {
        if (!mMusicStatusReceiverTag) {
            mMusicStatusReceiverTag = true;
            mMusicStatusReceiver = new MusicStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meizu.lifekit.play_start.action_china");//播放开始
            intentFilter.addAction("com.meizu.ifekit.play_progress_change.action_china");//播放进度改变
            intentFilter.addAction("com.meizu.lifekit.play_state_change.action_china");//播放状态发生变化
            intentFilter.addAction("com.meizu.ifekit.update_play_status.action_china");//更新播放状态
            intentFilter.addAction("CONNECT_TYPE");//连接类型
            registerReceiver(mMusicStatusReceiver, intentFilter);
        }

    }


    /**
     * The no-argument overload only reuses the name; the call at the end resolves to
     * Context.registerReceiver(receiver, filter). It builds a fresh anonymous receiver each time
     * because onPause discards the old one.
     */
    public void registerReceiver() {
        if (!mReceiverTag && mReceiver == null) {
            mReceiverTag = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    final String action = intent.getAction();
                    LogUtil.e(TAG, "action = " + action);
                    // Only network-state changes are handled. Wi-Fi state and scan-result
                    // broadcasts arrive but fall through without effect.
                    if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                        // Clearing the SSID on disconnect means a later comparison cannot match
                        // the network that was just left.
                        if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            mConnectSSID = "";
                            return;
                        }
                        if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {

                            // mContext is normally set in initData; this covers a broadcast
                            // arriving before that.
                            if (mContext == null) {
                                mContext = LocalMusicActivity.this;
                            }

                            mConnectSSID = WifiUtil.getWifiSsid(mContext);
                            LogUtil.e(TAG, "mConnectSSid = " + mConnectSSID);
                            // The LitePal query and the follow-up check run on the shared thread
                            // pool, off the main thread.
                            ThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Compares the joined network with the first DeviceSsid saved
                                    // for this speaker's MAC. When nothing is saved for the MAC,
                                    // nothing happens.
                                    List<DeviceSsid> list = DataSupport.where("devicemac=?", mDeviceMac).find(DeviceSsid.class);
                                    if (!list.isEmpty()) {
                                        // On a different network the outcome depends on Wi-Fi. If
                                        // Wi-Fi is up, the speaker is pinged and only a failed
                                        // ping posts "can not connect speaker". Without Wi-Fi the
                                        // event is posted at once.
                                        if (!mConnectSSID.equals(list.get(0).getSsid())) {
                                            LogUtil.e(TAG, "list.get(0).getSsid() = " + list.get(0).getSsid());
                                            if (AppUtil.isWifiConnected(getApplication())) {
                                                A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
                                                    @Override
                                                    public void onSuccess(String obj) {

                                                    }

                                                    @Override
                                                    public void onError(String error) {
                                                        EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                                                    }
                                                });
                                            } else {
                                                EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                                            }

                                        } else {
                                            // Back on the speaker's saved network, any open
                                            // can-not-connect popup is closed on the UI thread. It
                                            // is also discarded, so showPopupWindow builds a new
                                            // one next time.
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
            };
            registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Listens for the DLNA connected, disconnected and taken-by-another-device broadcasts; the
     * action strings are matched exactly as written.
     */
    private void registerDlnaReceiver() {
        if (!mDlnaReceiverTag) {
            mDlnaReceiverTag = true;
            mDlnaReceiver = new DlnaReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_dlna_connected");
            intentFilter.addAction("action_dlna_disconnected");
            intentFilter.addAction("action_dlna_used_by_ohter_device");
            registerReceiver(mDlnaReceiver, intentFilter);
        }
    }

    /**
     * Shows a full-width picker listing DLNA devices by friendlyName. The row index is later used
     * on dlnaPlayerList, so mDeviceNames must keep that list's order.
     */
    private void showDevicePop(List<DlnaDevice> mDevices) {
        mDeviceNames = new String[mDevices.size()];

        for (int i = 0; i < mDevices.size(); i++) {
            mDeviceNames[i] = mDevices.get(i).friendlyName;
        }

        // The popup, its list and its adapter are built only once. Later calls reach the same
        // adapter through the popup's content view and swap in the new name array.
        if (mSpeakerPopupWindow == null) {

            //设置SpeakerPopupWindow
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_device_list, null);
            mSpeakerPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ListView lvspeaker = (ListView) contentView.findViewById(R.id.lv_speaker_list);
            contentView.findViewById(R.id.tv_cancle).setOnClickListener(this);
            contentView.findViewById(R.id.tv_confirm).setOnClickListener(this);
            final SpeakerAdapter speakerAdapter = new SpeakerAdapter(mDeviceNames);
            lvspeaker.setAdapter(speakerAdapter);
            // Focusable, so the popup takes key events such as back. Touches outside it are not
            // treated as dismiss gestures.
            mSpeakerPopupWindow.setOutsideTouchable(false);
            mSpeakerPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            /* 设置弹出窗口特征 */
            mSpeakerPopupWindow.setFocusable(true);
            mSpeakerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Undoes the 24 dp offset applied before showing, then hides the overlay, so the next
            // popup starts from a zero margin.
            mSpeakerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRlMusichomeBg.getLayoutParams();
                    layoutParams.topMargin = 0;
                    mRlMusichomeBg.setLayoutParams(layoutParams);
                    mRlMusichomeBg.setVisibility(View.GONE);
                }
            });

            // A row tap only records the choice and redraws the checkboxes. Connecting waits for
            // the confirm button.
            lvspeaker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    speakerAdapter.setItemChecked(position);
                }
            });
        } else {
            ListView lvspeaker = (ListView) mSpeakerPopupWindow.getContentView().findViewById(R.id.lv_speaker_list);
            SpeakerAdapter speakerAdapter = (SpeakerAdapter) lvspeaker.getAdapter();
            // The array is replaced directly on the existing adapter, and notifyDataSetChanged
            // redraws with the new device count.
            speakerAdapter.deviceNames = mDeviceNames;
            speakerAdapter.notifyDataSetChanged();
        }
        // Clears any earlier choice so a stale index cannot be applied to a changed device list.
        mCheckedItemPosition = -1;

        if (mRlMusichomeBg != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRlMusichomeBg.getLayoutParams();
            // 24 dp converted to pixels; at density 3.0 the overlay's top margin is 72 px.
            layoutParams.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
            mRlMusichomeBg.setLayoutParams(layoutParams);
            mRlMusichomeBg.setVisibility(View.VISIBLE);
        }
        mSpeakerPopupWindow.showAtLocation(mRlA8MusicHome, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Sends command 11 to the music service. Nothing is returned here; the screen only changes
     * when MusicStatusReceiver gets a broadcast.
     */
    public void getStatus() {
        Intent md = new Intent();
        Bundle bd = new Bundle();
        bd.putInt("MSG", 11);
        md.putExtras(bd);
        md.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        md.setPackage("com.meizu.lifekit.a8");
        startService(md);
    }


    /**
     * Binds every view used later; each cast must match the widget type in the layout. The library
     * tab starts highlighted and the scan button visible.
     */
    public void initView() {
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
        mTvScan = (TextView) findViewById(R.id.btn_scan);

        //--------set default check----------
        mTvXiami.setBackgroundResource(R.drawable.slt_black_button);
        mTvScan.setVisibility(View.VISIBLE);

    }

    public void initData() {
        // Set first because receivers, popups and adapters use mContext instead of this.
        mContext = this;
        //get current speaker ip, name, mac address
        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(this);
        // An empty MAC leaves mCurrentSpeakrIP null, and getCurrentSpeakerIp then returns null.
        if (!TextUtils.isEmpty(mDeviceMac)) {
            mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mDeviceMac);
        }
        if (!mDeviceMac.equals(MeizuA8Utils.getCurrentSpeakerMac(this))) {
            startMusicService(mCurrentSpeakrIP, mDeviceMac);
        }
        // Two pages. An offscreen limit of 3 keeps both fragments alive, which the tag lookups for
        // "localmusic" and "myMusic" in this class depend on.
        mAdapter = new PagerAdapter(getSupportFragmentManager(), 2, true);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(3);
        // Default Universal Image Loader options: memory and disc caching, RGB_565 bitmaps (2
        // bytes per pixel instead of 4) and corners rounded with a 40 px radius. ImageLoader is a
        // process-wide singleton configured through init.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(40)).build();
        mConfig = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(mOptions).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(mConfig);
        mGson = new Gson();
        // The animation callbacks only log; saving and removing favourites happens in the click
        // handler.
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
        // Tab labels and fixed chrome for this local-music variant: search and settings are
        // hidden, back is shown and swiping between pages is allowed.
        mTvXiami.setText(R.string.local_music);
        mTvMyMusic.setText(R.string.local_playlist);
        mViewPager.setScrollble(true);
        mSearchBtn.setVisibility(View.GONE);
        mRlSetting.setVisibility(View.GONE);
        mIvBack.setVisibility(View.VISIBLE);

    }

    public void initEvent() {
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
        mTvScan.setOnClickListener(this);
        // Swiping keeps the tab highlight and text colours in step with the visible page. Tapping
        // a tab sets the background directly in onClick.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saved for onBackPressed and getFragmentIndex.
                mFragmentIndex = position;
                mViewPager.setCurrentItem(position);
                if (position == 0) {
                    mTvXiami.setBackgroundResource(R.drawable.slt_black_button);
                    //设置背景为空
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
     * Shows the centred can-not-connect popup over a visible overlay. The width is taken as
     * width/8*7 with integer division, so a 1080×1920 screen gives 945 px (1080/8=135, ×7). The
     * height is 60% of the screen, 1152 px.
     */
    private void showPopupWindow() {
        mDisplay = true;
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_a8_can_not_connect, null);
            int width = MeizuA8Utils.getScreenWidth(mContext) / 8 * 7;
            int height = (int) (MeizuA8Utils.getScreenHeight(mContext) * 0.6);
            mPopupWindow
                    = new PopupWindow(contentView, width, height);

            TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_a8_confirm);
            tvConfirm.setOnClickListener(this);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(false);
            // Dismissing hides the overlay and clears mDisplay, so the next connection failure can
            // show the popup again.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRlMusichomeBg.setVisibility(View.GONE);
                    mDisplay = false;
                }
            });

        }

        if (mRlMusichomeBg != null) {
            mRlMusichomeBg.setVisibility(View.VISIBLE);
        }
        mPopupWindow.showAtLocation(mRlA8MusicHome, Gravity.CENTER, 0, 0);
        LogUtil.e(TAG, "mLockPopupWindow is not null");

    }


    /**
     * Refreshes the bar from list[index]. A null list or an index outside 0..size-1 leaves
     * everything unchanged, including mIsOnline.
     */
    public void updatePlayStatus(List<Track> list, int index) {
        if (list == null || index >= list.size() || index < 0) {
            return;
        }
        Track track = list.get(index);
        mTvSongName.setText(track.getTrackTitle());
        mTvSongName.requestFocus();
        if (TextUtils.isEmpty(track.getArtistName())) {
            mTvArtist.setText(R.string.a8_artist_name_unknown);
        } else {
            mTvArtist.setText(track.getArtistName());
        }

        mTrackCoverUrl = track.getCoverUrl();
        LogUtil.e(TAG, "track.getCoverUrl() = " + track.getCoverUrl());

        // The fragment is looked up lazily by tag and cached. This method assumes it exists,
        // because it calls into it in both branches.
        if (localMusicFragment == null) {
            localMusicFragment = (LocalMusicFragment) getSupportFragmentManager().findFragmentByTag("localmusic");
        }

        // For DLNA tracks the service's own current track takes priority. When its play URL
        // differs from the last one seen, the fragment highlights its track ID. The broadcast
        // track then takes its play and cover URLs, so the cover logic below uses local values.
        if (track.getCp().equals("dlan_player")) {
            Track localTrack = LocalMusicService.getCurrentTrack();
            if (localTrack != null) {
                if (TextUtils.isEmpty(playUrl) || !playUrl.equals(localTrack.getPlayUrl())) {
                    playUrl = localTrack.getPlayUrl();
                    localMusicFragment.nofifyChangeAdapter(localTrack.getTrackID());
                }
                //数据修正
                track.setPlayUrl(localTrack.getPlayUrl());
                track.setCoverUrl(localTrack.getCoverUrl());
            } else {
                // With no service track yet, the fragment is asked once to restart local playback
                // from the speaker's track.
                if (resetFlag) {
                    resetFlag = false;
                    localMusicFragment.nofifyResetPlay(track);
                }
            }
        } else {
            // A non-DLNA track clears the fragment highlight (-1) and forgets the last URL, so a
            // later DLNA track triggers a new highlight.
            playUrl = null;
            localMusicFragment.setCurrentposition(-1);
        }

        // Real cover URLs, meaning any that do not contain "localsong_logo", load through Glide.
        // They are skipped when the view's tag already holds the same URL, which avoids reloading
        // on every status broadcast. The tag is cleared before into() and set after it.
        if ((!TextUtils.isEmpty(track.getCoverUrl()) && !track.getCoverUrl().contains("localsong_logo"))) {
            mIvCover.setBackgroundDrawable(null);
            String url = track.getCoverUrl();
            if (!url.equals(mImageLoaderUrlSth) && (mIvCover.getTag() == null || !url.equals(mIvCover.getTag()))) {
                mIvCover.setTag(null);
                Glide.with(getApplicationContext()).load(url).dontAnimate().error(R.drawable.ic_default_oval).into(mIvCover);
                mIvCover.setTag(url);
            }
        } else if (track.getCp().equals("dlan_player") && TextUtils.isEmpty(track.getCoverUrl())) {
            LocalMusicUtil.fetchBitmapAsyncCache(mContext, track.getPlayUrl(), mIvCover);
        } else {
            // Any other track shows the bundled cover. The view is cleared through the image
            // loader first and tagged "localsong_logo", so a later real URL never matches the tag.
            mImageLoader.displayImage(null, mIvCover);
            mIvCover.setTag("localsong_logo");
            mIvCover.setImageResource(R.drawable.ic_song_play_activity_cover);
        }
        // Receiving a track proves the speaker is reachable: the source label is hidden, the bar
        // is marked online and any can-not-connect popup is closed and discarded.
        mTvMeizuMusic.setVisibility(View.INVISIBLE);
        mIsOnline = true;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }


    /**
     * 更新播放状态 播放/暂停/缓冲
     *
     * @param state
     */
    public void updatePlayState(String state) {
        // Recognises STARTED, PAUSED and BUFFERING. Any other string leaves the flags and the icon
        // as they were. BUFFERING changes only the flags and keeps the current icon.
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
     * 手动刷新我的音乐页面的歌单及收藏列表
     */
    public void updateMyMusicFragmentUI() {
        // Refreshes the playlist page's data, speakers and favourites after a favourite changes.
        // Nothing happens if that fragment is not attached.
        MyMusicFragment myMusicFragment = (MyMusicFragment) getSupportFragmentManager().findFragmentByTag("myMusic");
        if (myMusicFragment != null) {
            myMusicFragment.updateData();
            myMusicFragment.updateMySpeakersUI();
            myMusicFragment.updateMyCollectsUI();
        }
    }

    /**
     * Wi-Fi playback: posts A8IsWifiEvent(true) to EventBus subscribers, shows title and artist
     * instead of the source label, and makes the bar's controls clickable again.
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

    }

    /**
     * Non-Wi-Fi source: posts A8IsWifiEvent(false), shows the source label instead of track text,
     * and disables every bar control. It also resets the play icon and the cover so no stale track
     * stays on screen.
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
     * Writes mTvScan as two lines, the speaker name over the "connected" label. A name with the
     * fixed prefix loses the prefix and is not shortened. Any other name is cut to 10 characters,
     * so "LivingRoomSpeaker" becomes "LivingRoom".
     */
    private void processSpeakerName(String speakerName) {
        final int maxLengh = 10;
        if (speakerName.startsWith("MEIZU")) {
            speakerName = speakerName.substring("MEIZU".length(), speakerName.length());
        } else if (speakerName.length() > maxLengh) {
            speakerName = speakerName.substring(0, maxLengh);
        }

        SpannableString spannableString = new SpannableString(speakerName + "\n" + getString(R.string.dlna_connected));
        // AbsoluteSizeSpan with true uses dip units: 12 for the name and 6 for the label. The
        // spans skip the newline at index speakerName.length().
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, speakerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(6, true), speakerName.length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvScan.setTextColor(getResources().getColor(R.color.sub_title_color));
        mTvScan.setText(spannableString);

    }

    /**
     * Only swaps the heart background: red for a favourite, white otherwise.
     */
    public void updateCollectView(boolean isFavour) {
        if (isFavour) {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_red);
        } else {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
        }
    }

    /**
     * Favourites DLNA tracks only. The service's current track is copied field by field into a new
     * Track, so saving creates a separate row. The copy is attached to the first stored PlayList
     * as a one-element list, and both are saved with LitePal. UI changes are posted to the main
     * thread.
     */
    public void addFavourite() {
        if (!mIsFavourite) {
            final Track collTrack = new Track();
            final Track track = LocalMusicService.getCurrentTrack();
            // Without a current track in the service there is nothing to save, so the failure
            // toast shows at once.
            if (track == null) {
                ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                return;
            }

            collTrack.setCp(track.getCp());
            collTrack.setTrackTitle(track.getTrackTitle());
            collTrack.setAlbumName(track.getAlbumName());
            collTrack.setArtistName(track.getArtistName());
            collTrack.setTrackID(track.getTrackID());
            collTrack.setArtistID(track.getArtistID());
            collTrack.setDuration(track.getDuration());
            collTrack.setPlayUrl(track.getPlayUrl());
            collTrack.setCoverUrl(track.getCoverUrl());

            if (collTrack.getCp().equals("dlan_player")) {
                ArrayList<Track> temTrackList = new ArrayList<>();
                List<PlayList> playLists = DataSupport.findAll(PlayList.class, true);
                temTrackList.add(collTrack);
                playLists.get(0).setTrackList(temTrackList);
                // Success needs both saves to return true. The heart then switches to its CANCEL
                // stage and the playlist page is refreshed.
                if (collTrack.save() && playLists.get(0).save()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "收藏成功");
                            mIsFavourite = true;
                            mCvCollectSong.setState(CollectingView.Stage.CANCEL);
                            ToastUtil.show(LocalMusicActivity.this, R.string.a8_add_favourite_success);
                            updateMyMusicFragmentUI();
                        }
                    });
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
                // Tracks from other sources cannot be favourited here; a tip is shown and nothing
                // is saved.
                ToastUtil.show(this, getString(R.string.a8_local_collect_tips));
            }

        }
    }


    /**
     * Loads the PlayList with id 1 together with its tracks (eager) and deletes the first stored
     * track that A8Util.compareTrace matches with the playing song. The break ends the loop after
     * that one attempt. Only DLNA tracks are handled.
     */
    public void removeFavourite() {
        Track track = getCurrentPlaySong();
        if (track.getCp().equals("dlan_player")) {
            PlayList playList = DataSupport.find(PlayList.class, 1L, true);
            List<Track> list = playList.getTrackList();
            for (Track tr : list) {
                if (A8Util.compareTrace(track, tr)) {
                    int deleteNumber = tr.delete();
                    // delete returns the number of rows removed; 0 means nothing was deleted and
                    // the failure toast is shown.
                    if (deleteNumber > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_remove_favourite_success);
                                mCvCollectSong.setState(CollectingView.Stage.COLLECTED);
                                updateMyMusicFragmentUI();
                                mIsFavourite = false;
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_remove_favourite_fail);
                            }
                        });

                    }
                    break;

                }
            }

        }
    }

    /**
     * Returns null until a track list has arrived; otherwise it returns the entry at mTrackIndex.
     */
    public Track getCurrentPlaySong() {
        Track track = null;
        if (mTrackList != null) {
            track = mTrackList.get(mTrackIndex);
        }
        return track;
    }

    @Override
    public void onClick(View v) {
        // Shared intent, used only by the play/pause branch.
        Intent md = new Intent();

        switch (v.getId()) {

            case R.id.rl_play_control: //跳转到播放页面
                // Opens the full player with the current play mode and favourite flag. Before any
                // track has been shown, the user is asked to wait for sync instead.
                if (mIsOnline) {
                    Intent intent = new Intent(this, PlayActivity.class);
                    intent.putExtra("playMode", mPlayMode);
                    intent.putExtra("isFavourite", mIsFavourite);
                    startActivityForResult(intent, 129);

                } else {
                    ToastUtil.show(mContext, R.string.a8_tracks_synchronize_track_info);

                }

                break;

            case R.id.rl_collect_song://收藏歌曲,改变颜色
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
                // Pause (command 2) is sent while playing and resume (command 15) while paused.
                // The icon changes at once, before the speaker confirms, and the next state
                // broadcast sets it again through updatePlayState. Taps while buffering, or before
                // any state is known, do nothing.
                if (isPlaying && !isBuffering) {
                    Log.d(TAG, "pause cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
                    md.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    md.putExtra("MSG", 2);
                    md.setPackage("com.meizu.lifekit.a8");
                    startService(md);
                } else if (isPause && !isBuffering) {
                    Log.d(TAG, "play cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_pause_a8);
                    md.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    md.putExtra("MSG", 15);
                    md.setPackage("com.meizu.lifekit.a8");
                    startService(md);
                }
                break;
            case R.id.rl_music_next:
                // Skipping to the next track is handled by LocalMusicService (command 1) and needs
                // an active DLNA connection.
                if (mIsDlnaConnected) {
                    Intent serviceIntent = new Intent(this, LocalMusicService.class);
                    serviceIntent.putExtra("key_command", 1);
                    startService(serviceIntent);
                } else {
                    ToastUtil.show(this, R.string.dlnadevice_not_found);
                }
                break;


            // Applies the picked row: shows its name on the scan button and asks the service
            // (command 12) to connect to that row's deviceId in dlnaPlayerList. The fragment gets
            // the current mIsDlnaConnected, which only changes when the connected broadcast
            // arrives. With no row picked the picker just closes.
            case R.id.tv_confirm:
                if (mCheckedItemPosition != -1) {
                    processSpeakerName(mDeviceNames[mCheckedItemPosition]);
                    Intent serviceIntent = new Intent(this, LocalMusicService.class);
                    serviceIntent.putExtra("key_command", 12);
                    serviceIntent.putExtra("key_dlnapalyer_selected", dlnaPlayerList.get(mCheckedItemPosition).deviceId);
                    startService(serviceIntent);
                    if (localMusicFragment == null) {
                        localMusicFragment = (LocalMusicFragment) getSupportFragmentManager().findFragmentByTag("localmusic");
                    }
                    localMusicFragment.notifyConnectChanged(mIsDlnaConnected);
                }

                mSpeakerPopupWindow.dismiss();
                break;

            // Routes the arrow through onBackPressed so the playlist page's selection mode is left
            // first.
            case R.id.iv_home_back: //返回
                Log.d(TAG, "返回被点击");
                onBackPressed();
                break;
            // Tab taps move the pager and restyle the tabs; onPageSelected then sets the text
            // colours and mFragmentIndex.
            case R.id.rl_xiami_music: //本地音乐
                mViewPager.setCurrentItem(0);
                mTvXiami.setBackgroundResource(R.drawable.slt_black_button);//选中模式
                mTvMyMusic.setBackground(null);
                mXiamiLine.setBackgroundResource(R.color.white);
                break;
            case R.id.rl_my_music: //本地歌单
                mViewPager.setCurrentItem(1);
                mTvXiami.setBackground(null);
                mTvMyMusic.setBackgroundResource(R.drawable.slt_black_button);
                mMyMusicLine.setBackgroundResource(R.color.white);
                break;
            case R.id.btn_scan://DLNA连接

                // Asks LocalMusicService to search for DLNA devices (command 10). This is allowed
                // only after a track has been shown, which proves the speaker is reachable.
                if (mIsOnline) {
                    Intent serviceIntent = new Intent(this, LocalMusicService.class);
                    serviceIntent.putExtra("key_command", 10);
                    startService(serviceIntent);
                } else {
                    ToastUtil.show(mContext, R.string.check_speaker);
                }
                break;
            // The popup's confirm button closes and discards the popup, then opens configuration
            // with "CONFIG_NEW" set to true.
            case R.id.tv_a8_confirm:
                Log.w(TAG, "click tv_a8_confirm");
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }

                Intent intent = new Intent(mContext, MeizuA8ConfigActivity.class);
                intent.putExtra("CONFIG_NEW", true);
                startActivity(intent);
                break;

            case R.id.tv_cancle:
                mSpeakerPopupWindow.dismiss();
                break;

        }

    }

    /**
     * Returns the resolved speaker IP, or null when no MAC was known or the IP lookup gave null.
     */
    public String getCurrentSpeakerIp() {
        String speakerIp = null;
        if (mCurrentSpeakrIP != null) {
            speakerIp = mCurrentSpeakrIP;
        }
        return speakerIp;
    }

    public int getFragmentIndex() {
        return mFragmentIndex;
    }


    /**
     * Handles the service's playback broadcasts on the main thread. Each action gets its own if,
     * and any one intent matches at most one of them.
     */
    public class MusicStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The raw JSON is kept even when null. Parsing happens only when the text contains
            // "playList"; the expected shape is
            // {"playList":{"trackList":[…]},"trackIndex":n,"playMode":m}. With trackIndex 2, the
            // third track is shown.
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                String jsonMess = intent.getExtras().getString("playList");//获取serverplay播放消息
                mPlayStartMess = jsonMess;
                if (jsonMess == null) {
                    return;
                }
                if (jsonMess.contains("playList")) {//包含playList,才进行json数据的解析
                    JsonParser jsonParser = new JsonParser();
                    JsonObject json = jsonParser.parse(jsonMess).getAsJsonObject();
                    JsonObject playList = json.getAsJsonObject("playList");

                    mPlayList = mGson.fromJson(playList, PlayList.class);
                    // The track array is converted separately with a TypeToken because Gson needs
                    // the generic List<Track> type. It replaces whatever mTrackList held.
                    JsonArray trackListAsJsonArray = playList.getAsJsonArray("trackList");
                    mTrackList = mGson.fromJson(trackListAsJsonArray, new TypeToken<List<Track>>() {
                    }.getType());

                    JsonElement TrackIndex = json.getAsJsonPrimitive("trackIndex");//获取track track index
                    if (TrackIndex.isJsonPrimitive()) {
                        mTrackIndex = TrackIndex.getAsInt();
                    }
                    // The favourite state is read from the first track in the list, not from the
                    // one at mTrackIndex. Non-DLNA playlists always show the white heart.
                    if (mTrackList.get(0).getCp().equals("dlan_player")) {
                        mIsFavourite = A8Util.isCollectionSong(mTrackList.get(0));
                        updateCollectView(mIsFavourite);
                    } else {
                        updateCollectView(false);
                    }
                    JsonElement PlayMode = json.getAsJsonPrimitive("playMode");//获取playmode
                    if (PlayMode.isJsonPrimitive()) {
                        mPlayMode = PlayMode.getAsInt();
                    }

                    updatePlayStatus(mTrackList, mTrackIndex);
                }

                //查询设备状态，使按钮状态正常显示
                A8ServerWrapper.getInstance().queryConStatus(LocalMusicActivity.this, mCurrentSpeakrIP);
            }
            // Play-state changes update the flags and icon, then trigger the same
            // connection-status query as play-start.
            if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {

                String state = intent.getExtras().getString("state");//当前播放状态

                updatePlayState(state);
                A8ServerWrapper.getInstance().queryConStatus(LocalMusicActivity.this, mCurrentSpeakrIP);

            }
            // A missing or empty type counts as Wi-Fi but leaves the views untouched. "Wifi"
            // re-enables the bar. Any other type disables it; AirPlay, BlueTooth and LineIn get
            // their own label, and other values keep the previous label.
            if (action.equals("CONNECT_TYPE")) {

                String type = intent.getStringExtra("Type");
                if (type == null || type.isEmpty()) {
                    isWifiPlay = true;
                    LogUtil.e(TAG, "type is null error ");
                } else {
                    if (type.equals("Wifi")) {
                        isWifiPlayView();
                        isWifiPlay = true;
                    } else {
                        isNotWifiPlayView();
                        isWifiPlay = false;
                        if (type.equals("AirPlay")) {
                            mTvMeizuMusic.setText(R.string.airplay);
                        } else if (type.equals("BlueTooth")) {
                            LogUtil.e(TAG, "type = " + type);
                            mTvMeizuMusic.setText(R.string.bluetooth_play);//蓝牙播放
                        } else if (type.equals("LineIn")) {
                            mTvMeizuMusic.setText(R.string.linein_play);//LineIn播放
                        }
                    }
                }


            }
            // Missing extras read as 0, because Bundle.getInt defaults to 0.
            if (action.equals("com.meizu.ifekit.play_progress_change.action_china")) {
                Bundle bundle = intent.getExtras();
                int currentPosition = bundle.getInt("currentPosition");//当前播放进度
                int duration = bundle.getInt("currentDuration");//当前歌曲时长

                mCurrentSongPosition = currentPosition;
                mCurrentSongDuration = duration;

            }
            // Parses the full status JSON into Status. The favourite flag is recomputed only when
            // the first track is a DLNA track. updateCollectView(mIsFavourite) runs last, so the
            // heart ends up matching mIsFavourite in both branches, and for non-DLNA lists that is
            // the value left from earlier.
            if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                Bundle bundle = intent.getExtras();
                mStatusMess = bundle.getString("status");
                JsonParser jsonParser = new JsonParser();
                JsonObject json = jsonParser.parse(mStatusMess).getAsJsonObject();
                mStatus = mGson.fromJson(json, Status.class);

                String inputSource = mStatus.getData().getInputSource();

                if (mStatus.getData().getPlayList() != null && mStatus.getData().getPlayList().getTrackList() != null
                        && !mStatus.getData().getPlayList().getTrackList().isEmpty()
                        && mStatus.getData().getPlayList().getTrackList().get(0).getCp().equals("dlan_player")) {
                    String fileName = mStatus.getData().getPlayList().getTrackList().get(0).getPlayUrl();
                    mIsFavourite = A8Util.isCollectionSong(mStatus.getData().getPlayList().getTrackList().get(0));
                    updateCollectView(mIsFavourite);
                } else {
                    updateCollectView(false);
                }
                updateCollectView(mIsFavourite);

                LogUtil.e(TAG, "mStatus = " + mGson.toJson(mStatus.getData()));
                // Play mode, playlist and EQ mode are taken before the null checks. The EQ mode is
                // saved through MeizuA8Utils even when there is no playlist.
                mPlayMode = mStatus.getData().getPlayMode();
                mPlayList = mStatus.getData().getPlayList();
                MeizuA8Utils.saveOrUpdateEqmode(mContext, mStatus.getData().getEQMode());
                if (mPlayList != null) {
                    mTrackList = mPlayList.getTrackList();
                    if (mTrackList != null) {
                        // Index, elapsed time and state come from the same status, so the bar and
                        // the play flags stay consistent with each other. A null state leaves the
                        // flags unchanged.
                        mTrackIndex = mStatus.getData().getTrackIndex();
                        mCurrentSongPosition = mStatus.getData().getElapsedTime();
                        String state = mStatus.getData().getStatus();
                        Log.d(TAG, "音箱状态为=" + state);
                        if(state != null) {
                            updatePlayState(mStatus.getData().getStatus());
                        }
                        updatePlayStatus(mTrackList, mTrackIndex);
                    }
                }
            }
        }
    }

    /**
     * Tracks the DLNA link. On connect, "key_dlna_device_name" carries either a String (one device
     * already connected) or a serialised List<DlnaDevice> (devices to choose from). getStringExtra
     * returns null for the list form, which sends it to the picker.
     */
    class DlnaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_dlna_connected":
                    mIsDlnaConnected = true;

                    String deviceName = intent.getStringExtra("key_dlna_device_name");
                    if (!TextUtils.isEmpty(deviceName)) {
                        processSpeakerName(deviceName);
                        if (localMusicFragment == null) {
                            localMusicFragment = (LocalMusicFragment) getSupportFragmentManager().findFragmentByTag("localmusic");
                        }
                        localMusicFragment.notifyConnectChanged(mIsDlnaConnected);
                    } else {
                        // The list form fills dlnaPlayerList, which the confirm button indexes
                        // with the picked row.
                        dlnaPlayerList = (List<DlnaDevice>) intent.getSerializableExtra("key_dlna_device_name");
                        showDevicePop(dlnaPlayerList);
                    }
                    break;

                case "action_dlna_disconnected":

                    // Resets the scan button to its plain label and tells the local-music fragment
                    // that DLNA is gone.
                    mIsDlnaConnected = false;
                    mTvScan.setTextColor(getResources().getColor(R.color.default_black));
                    mTvScan.setText(R.string.scan_device);
                    if (localMusicFragment == null) {
                        localMusicFragment = (LocalMusicFragment) getSupportFragmentManager().findFragmentByTag("localmusic");
                    }
                    localMusicFragment.notifyConnectChanged(mIsDlnaConnected);
                    break;

                // Another device has taken DLNA. The highlight and the last URL are cleared and a
                // default cover is shown; mIsDlnaConnected is left as it was.
                case "action_dlna_used_by_ohter_device":
                    if (localMusicFragment == null) {
                        localMusicFragment = (LocalMusicFragment) getSupportFragmentManager().findFragmentByTag("localmusic");
                    }
                    playUrl = null;
                    localMusicFragment.setCurrentposition(-1);
                    mIvCover.setImageResource(R.drawable.ic_a8_default_cover);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Picker rows from a plain name array. The checked row comes from the activity's
     * mCheckedItemPosition, so the confirm button reads the choice without asking the adapter.
     */
    @SuppressWarnings("deprecation")
    class SpeakerAdapter extends BaseAdapter {
        String[] deviceNames;

        public SpeakerAdapter(String[] deviceNames) {
            this.deviceNames = deviceNames;
        }

        @Override
        public int getCount() {
            // Row count follows the current array; showDevicePop swaps the array in before
            // refreshing.
            return deviceNames.length;
        }

        @Override
        public Object getItem(int position) {
            return deviceNames[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; they are not used to find devices.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // View-holder reuse: inflated rows keep their holder in the view tag, so recycled rows
            // skip findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_speaker_switch_layout, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.speakerName.setText(deviceNames[position]);

            // Only the row equal to mCheckedItemPosition shows the selected box. With -1 every row
            // is unchecked.
            if (mCheckedItemPosition == position) {
                viewHolder.iVSelect.setBackgroundResource(R.drawable.ic_checkbox_select);
            } else {
                viewHolder.iVSelect.setBackgroundResource(R.drawable.ic_checkbox_normal_black);
            }
            return convertView;
        }

        /**
         * Records the choice in the activity field and redraws all rows, so the previously checked
         * row loses its mark.
         */
        public void setItemChecked(int position) {
            mCheckedItemPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's name text and checkbox image so getView can update recycled rows
         * directly.
         */
        public class ViewHolder {
            private TextView speakerName;
            private ImageView iVSelect;

            public ViewHolder(View view) {
                iVSelect = (ImageView) view.findViewById(R.id.iv_select_to_control);
                speakerName = (TextView) view.findViewById(R.id.tv_speaker_name);
            }
        }
    }


}
