/*
 * Hosts a web-content fragment for browsing playlists and shows the track currently playing on the
 * speaker in a bottom bar. The "fragment_type" extra decides whether an XiamiFragment or an
 * XimalayaFragment is hosted. Playback data arrives through MusicStatusReceiver broadcasts. Gson
 * parses it into mPlayList, mTrackList and mTrackIndex, and updatePlayStatus and updatePlayState
 * push it into the views. User actions leave as startService intents to the MUSIC_SERVICE action,
 * each carrying an "MSG" code. A Wi-Fi receiver and EventBus events raise a can't-connect popup,
 * which shares mVolumePopupWindow with the volume bar. A weak-reference Handler dismisses
 * whichever popup is showing, and initView must run before initData, which creates the handler,
 * image loader and fragment used by every later call.
 */
package com.meizu.lifekit.a8.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.StatusbarColorUtils;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.CollectingView;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.xiami.XiamiFragment;
import com.meizu.lifekit.a8.device.ximalaya.XimalayaFragment;
import com.meizu.lifekit.a8.entity.DeviceSsid;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.common.WifiUtil;
import com.meizu.lifekit.utils.server.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

/**
 * Serves as the one click listener for every bar and title view, dispatching by view id in
 * onClick. It also implements OnWebViewClickedListener so the hosted fragments can call
 * OnCategoryViewClicked and setActivityTitle.
 */
public class A8CollectDetailActivity extends FragmentActivity implements View.OnClickListener, XiamiFragment.OnWebViewClickedListener {

    public static String TAG = A8CollectDetailActivity.class.getSimpleName();

    private RelativeLayout mRlCollectBg;
    private RelativeLayout mRlA8CollectDetail;
    private RelativeLayout mRlCollect;
    private RelativeLayout mRlPlay;
    private RelativeLayout mRlNext;
    private TextView mTvTitle;
    private RelativeLayout mRlTitle;
    private TextView mTvSongName;
    private TextView mTvArtist;
    private ImageView mIvBack;
    private Button mPlayBtn;
    private Button mNextBtn;
    private RelativeLayout mRlPlayControl;
    private CollectingView mCvCollectSong;
    /**
     * Volume-bar size, computed once in initData as eleven twelfths of the screen width and one
     * tenth of its height.
     */
    private int mPopupWidth;
    private int mPopupHeight;
    private LinearLayout mLlCategory;
    private ImageView mIvAddToPlayList;
    private ImageView mIvCategory;
    private RelativeLayout mRlSearch;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private ImageView mIvCancel;
    /**
     * Created in initEvent and shown by showDialog when the speaker reports a non-Wi-Fi connection
     * type; both its finish button and its cancel path close this activity.
     */
    private A8FinshDialog dialog;
    private TextView mTvMeizuMusic;
    /**
     * Playback flags mirrored from the speaker by updatePlayState and flipped optimistically in
     * onClick. After updatePlayState at most one of the three is true, and after ERROR all are
     * false.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    private boolean isBuffering = false;
    /**
     * Replaced wholesale by every play-start or status broadcast. Together with mTrackIndex it
     * selects the track that getCurrentPlaySong returns, and it stays null until the first
     * broadcast.
     */
    private ArrayList<Track> mTrackList;
    //判断当前音乐是否被收藏
    private boolean mIsFavourite = false;
    /**
     * Read from the boolean extra "from" and forwarded only to XiamiFragment.setFrom.
     */
    private boolean mIsFromFlyme;
    private DisplayImageOptions mOptions;
    private ImageLoaderConfiguration mConfig;
    private ImageLoader mImageLoader;
    /**
     * Filled from the progress broadcast or from the status elapsed time; this class only stores
     * the values.
     */
    private int mCurrentSongPosition;
    private int mCurrentSongDuration;
    private String mParams;
    private String mLoadUrl;
    private Activity mContext;
    private String mTitle;
    /**
     * Index into mTrackList. It starts at 0 and is kept when a broadcast omits "trackIndex", so
     * every reader bounds-checks it first.
     */
    private int mTrackIndex = 0;
    /**
     * Last cover URL handed to the image loader. Comparing against it avoids reloading the same
     * cover on every broadcast.
     */
    private String mImageLoaderUrl;
    /**
     * Created at the end of initData. showPopupWindow, the key handlers and the confirm click all
     * post to it, so they depend on initData having run.
     */
    private Handler mHandler;
    private static final int DISMISS_POP_UP_WINDOW = 0X901;
    /**
     * True while the category arrow sits at 180 degrees and category info is open;
     * OnCategoryViewClicked toggles it.
     */
    private boolean isAnimationStart = false;
    private ImageView mIvCover;
    private String mTrackName;
    private String mTrackArtist;
    private String mTrackCoverUrl;
    //当前播放模式
    private int mPlayMode;
    /**
     * Set to true by updatePlayStatus once a real track is shown and never reset in this class. It
     * gates opening PlayActivity and toggling the favourite.
     */
    private boolean mIsOnline = false;
    //mFragmentType：虾米歌单类型为1，喜马拉雅为2
    private int mFragmentType;
    /**
     * Last playlist and status parsed from broadcasts. The playlist's album name decides whether
     * updatePlayStatus syncs the track index into the fragment.
     */
    private PlayList mPlayList;
    private Status mStatus;
    private Gson mGson;
    private String mPlayStartMess;
    private String mStatusMess;
    /**
     * Blocks repeated add-to-playlist taps while a request is pending; every exit path of that
     * request sets it back to false.
     */
    private boolean mIsClick = false;
    private XiamiFragment mXiamiFragment;
    private XimalayaFragment mXimalayaFragment;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    //判断当前歌单是否被添加到存放列表
    private boolean mIsAddToPlayList = false;
    private MusicStatusReceiver mMusicStatusReceiver;
    /**
     * True while the can't-connect popup is on screen. showPopupWindow sets it and that popup's
     * dismiss listener clears it, so a second event does not rebuild the popup.
     */
    private boolean mDisplay = false;
    /**
     * Speaker address pair, looked up from the stored MAC in initData and replaced by
     * PlayActivity's result in onActivityResult.
     */
    private String mCurrentSpeakrIP;
    private String mCurrentSpeakerMac;
    /**
     * Holds either the can't-connect popup or the volume bar, never both at once. Code that
     * dismisses it does not check which one it is.
     */
    protected PopupWindow mVolumePopupWindow;
    protected SeekBar mSeekBar;
    /**
     * Speaker volume in the range 0 to 100, as clamped by onKeyDown and bounded by the seek bar.
     * It is written from a worker thread in onResume, from EventBus events and from the seek bar
     * listener.
     */
    protected int mSpeakerVolumn;
    /**
     * SSID of the current Wi-Fi connection: an empty string after a disconnect, refreshed when a
     * connection is reported.
     */
    private String mConnectSSID;
    private BroadcastReceiver mReceiver;
    private static final int LOCK_POP_UP_WINDOW_WIDTH = 972;
    private static final int LOCK_POP_UP_WINDOW_HEIGHT = 1059;
    private boolean mIsFirstChangeVolume = true;
    /**
     * Set by the CONNECT_TYPE broadcast. A missing type also counts as Wi-Fi, and while it is true
     * updatePlayStatus hides the mTvMeizuMusic label.
     */
    private boolean isWifiConType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        // Android requires requestWindowFeature to be called before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collect_detail);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        );
        // initView binds the views that initData writes to, initData creates the image loader used
        // by initUI and the handler used elsewhere, and initEvent creates the dialog that
        // showDialog needs.
        initView();
        initData(getIntent());
        initEvent();
        initUI();
        registerMusicStatusReceiver();
        // Calls the no-argument registerReceiver defined in this class, which adds the Wi-Fi
        // receiver, not the framework overload.
        registerReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent");
        initData(intent);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the status request intent (MSG 11) each time the screen returns to the foreground.
        getStatus();
        // The volume lookup runs on a ThreadPool worker; its result lands in mSpeakerVolumn
        // whenever it finishes, possibly after the user has already pressed a volume key.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSpeakerVolumn = MeizuA8Utils.getSpeakerVolume(mCurrentSpeakerMac);
            }
        });
        // MobclickAgent expects each onResume to be paired with an onPause, which the next method
        // provides.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消EventBUs注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate, so they are removed here. Any popup still
        // showing is dismissed so its window does not outlive the activity.
        unregisterReceiver(mMusicStatusReceiver);
        unregisterReceiver(mReceiver);
        if (mVolumePopupWindow != null) {
            mVolumePopupWindow.dismiss();
            mVolumePopupWindow = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEventBackground(A8StatusEvent event) {
        LogUtil.e(TAG, "onEventBackground event = " + event.getMsg());
        switch (event.getMsg()) {
            case "can not connect speaker":
                // Skips the event when the popup is already displayed. It also checks that the
                // activity is still alive before a popup is attached to its window.
                if (!mDisplay) {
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
                // The volume carried by the event becomes the base that the next volume key press
                // steps up or down from.
                mSpeakerVolumn = event.getVolume();
                break;
            default:
                break;
        }
    }

    public void registerReceiver() {
        // The null check makes the receiver register at most once, even if this method is called
        // again.
        if (mReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, final Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    String action = intent.getAction();
                    LogUtil.e(TAG, "action = " + action);
                    // Scan results and Wi-Fi on/off changes are received but do nothing; only
                    // NETWORK_STATE_CHANGED_ACTION leads to any work.
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                        int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                        switch (wifistate) {
                            case WifiManager.WIFI_STATE_DISABLING:
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                break;
                            case WifiManager.WIFI_STATE_ENABLING:
                                break;
                            case WifiManager.WIFI_STATE_ENABLED:
                                break;
                        }
                    } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            mConnectSSID = "";
                            //wifi断开
                        } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                            //wifi连接上与否
                            mConnectSSID = WifiUtil.getWifiSsid(mContext);
                            ThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // LitePal query for the SSID saved when this speaker was set
                                    // up; it runs inside the worker, not on the main thread.
                                    List<DeviceSsid> deviceSsid = DataSupport.where("devicemac=?", mCurrentSpeakerMac).find(DeviceSsid.class);
                                    if (!deviceSsid.isEmpty()) {
                                        // A different SSID with Wi-Fi up sends a status query to
                                        // the speaker, and only a failed query raises the
                                        // can't-connect event. A different SSID with Wi-Fi down
                                        // raises the event directly.
                                        if (!mConnectSSID.equals(deviceSsid.get(0).getSsid())) {
                                            if (AppUtil.isWifiConnected(getApplication())) {
                                                A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        //wifi及路由器都正常
                                                    }

                                                    @Override
                                                    public void onError(String s) {
                                                        try {
                                                            EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                                                        } catch (Exception e) {
                                                            Log.e(TAG, (e == null) ? "" : e.getMessage());
                                                        }
                                                    }
                                                });
                                            } else {
                                                EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                                            }
                                        } else {
                                            //wifi与之前通过APP配网的路由器一致
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mVolumePopupWindow != null && mVolumePopupWindow.isShowing()) {
                                                        mVolumePopupWindow.dismiss();
                                                        mVolumePopupWindow = null;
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

    private void showPopupWindow() {
        // Removes any pending auto-dismiss so a timer left by a volume key press cannot close this
        // popup right after it appears.
        mHandler.removeMessages(DISMISS_POP_UP_WINDOW);
        // The volume bar shares this field, so it is closed first to keep only one popup on
        // screen.
        if (mVolumePopupWindow != null) {
            mVolumePopupWindow.dismiss();
            mVolumePopupWindow = null;
        }
        mDisplay = true;
        if (mVolumePopupWindow == null) {
            final View contentView = LayoutInflater.from(this).inflate(R.layout.layout_a8_can_not_connect, null);
            // Integer arithmetic: on a 1080 by 1920 screen the width is 1080/8*7 = 945 and the
            // height is 1920*0.5 = 960.
            int width = MeizuA8Utils.getScreenWidth(mContext) / 8 * 7;
            int height = (int) (MeizuA8Utils.getScreenHeight(mContext) * 0.5);
            mVolumePopupWindow = new PopupWindow(contentView, width, height);
            TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_a8_confirm);
            tvConfirm.setOnClickListener(this);
            // The popup takes input focus from the activity and is not closed by touches outside
            // it, so the confirm button is the intended way out.
            mVolumePopupWindow.setFocusable(true);
            mVolumePopupWindow.setOutsideTouchable(false);
            mVolumePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs however the popup goes away, whether by the handler, the confirm path
                    // or the Wi-Fi receiver. It hides the dim background and allows the popup to
                    // be shown again.
                    mRlCollectBg.setVisibility(View.GONE);
                    mDisplay = false;
                }
            });
        }
        // Shows the dim background behind the popup; the dismiss listener above hides it again.
        mRlCollectBg.setVisibility(View.VISIBLE);
        mVolumePopupWindow.showAtLocation(mRlA8CollectDetail, Gravity.CENTER, 0, 0);
        LogUtil.e(TAG, "mLockPopupWindow is not null");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 145 matches the startActivityForResult call for PlayActivity in onClick.
        // The returned MAC and IP become the speaker that later commands and queries target.
        if (requestCode == 145 && resultCode == RESULT_OK) {
            mCurrentSpeakerMac = data.getStringExtra("deviceMac");
            mCurrentSpeakrIP = data.getStringExtra("IP");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the full player only after a track has been shown. The current play mode and
            // favourite state are passed along.
            case R.id.rl_play_control:
                if (mIsOnline) {
                    Intent intentPlay = new Intent(this, PlayActivity.class);
                    intentPlay.putExtra("playMode", mPlayMode);
                    intentPlay.putExtra("isFavourite", mIsFavourite);
                    startActivityForResult(intentPlay, 145);
                } else {
                    ToastUtil.show(mContext, R.string.a8_tracks_synchronize_track_info);
                }
                break;
            // Toggles the favourite based on mIsFavourite, and like the player it is only allowed
            // once a track is shown.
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
            // Flips the button image and flags before the speaker confirms; the next state
            // broadcast overwrites them through updatePlayState. If neither flag is set, for
            // example while buffering or after an error, the tap does nothing.
            case R.id.rl_music_play:
                Intent intent = new Intent();
                if (isPlaying) {
                    Log.d(TAG, "pause cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 2);
                    intent.setPackage("com.meizu.lifekit.a8");
                    A8CollectDetailActivity.this.startService(intent);
                    isPlaying = false;
                    isPause = true;
                } else if (isPause) {
                    Log.d(TAG, "play cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_pause_a8);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 15);
                    intent.setPackage("com.meizu.lifekit.a8");
                    A8CollectDetailActivity.this.startService(intent);
                    isPause = false;
                    isPlaying = true;

                }
                break;
            // Sends MSG 6 and changes no local state; the bar updates only when a later broadcast
            // reports the new track.
            case R.id.rl_music_next:
                intent = new Intent();
                Log.d(TAG, "cmd next");
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                intent.putExtra("MSG", 6);
                intent.setPackage("com.meizu.lifekit.a8");
                A8CollectDetailActivity.this.startService(intent);
                break;
            case R.id.iv_back:
                Log.d(TAG, "返回被点击");
                onBackPressed();
                break;
            case R.id.iv_add_to_playlist:
                // Once a playlist has been added, further taps only toast. mIsClick then keeps a
                // second request from starting while one is in flight.
                if (mIsAddToPlayList) {
                    ToastUtil.show(mContext, R.string.a8_added_already);
                    break;
                } else if (!mIsClick) {
                    mIsClick = true;
                    PlayList playList;
                    // Type 1 must wait until XiamiFragment has finished loading its playlist.
                    // Every other type reads the playlist from the XimalayaFragment.
                    if (mFragmentType == 1) {
                        if (!mXiamiFragment.isGetPlayListFinished()) {
                            ToastUtil.show(mContext, R.string.a8_loading_playlist_tip);
                            mIsClick = false;
                            // Resets the guard before returning so the user can tap again once
                            // loading has finished.
                            return;
                        } else {
                            playList = mXiamiFragment.getCurrentPlayList();
                        }
                    } else {
                        playList = mXimalayaFragment.getCurrentPlayList();
                    }
                    LogUtil.d(TAG, "debug" + playList);
                    // When the screen was opened without a "title" extra, the album name becomes
                    // mTitle. For album "Road Songs", that name is both sent to addToPlayList and
                    // used later by the duplicate check.
                    if (TextUtils.isEmpty(mTitle) && playList != null) {
                        mTitle = playList.getAlbumName();
                    }
                    if (playList != null) {
                        LogUtil.e(TAG, "mTitle = " + mTitle);
                        MeizuA8Utils.addToPlayList(mContext, mCurrentSpeakrIP, mGson, mCurrentSpeakerMac, mTitle, playList, new RequestListener() {
                            @Override
                            public void onSuccess(String response) {

                                // On success the icon switches, choosing the black variant when
                                // setAddImageJudge set isBlack. Both fragments are told, so either
                                // one can reflect the added state.
                                ToastUtil.show(mContext, R.string.a8_add_playlist_success);
                                mIsAddToPlayList = true;
                                mIsClick = false;
                                if (!isBlack) {
                                    mIvAddToPlayList.setBackgroundResource(R.drawable.ic_add_to_playlist_success);
                                } else {
                                    mIvAddToPlayList.setBackgroundResource(R.drawable.ic_add_to_playlist_success_black);
                                }
                                if (mXiamiFragment != null) {
                                    mXiamiFragment.setIsAddToPlaylist(true);
                                }
                                if (mXimalayaFragment != null) {
                                    mXimalayaFragment.setIsAddToPlaylist(true);
                                }

                            }

                            @Override
                            public void onError(String error) {
                                // "empty_album" is the one error string with its own message;
                                // every other error shows the generic failure toast.
                                if (error.equals("empty_album")) {
                                    ToastUtil.show(mContext, R.string.a8_can_not_add_empty_album);
                                } else {
                                    ToastUtil.show(mContext, R.string.a8_add_playlist_fail);
                                }
                                mIsClick = false;
                            }
                        });
                    } else {
                        mIsClick = false;
                        ToastUtil.show(mContext, R.string.a8_can_not_add_empty_album);
                    }
                }
                break;
            case R.id.tv_search:
                hideKeyboard();
                showSearchResultPage();
                break;
            case R.id.rl_select_category:
                OnCategoryViewClicked();
                break;
            // Sends the dismiss message without delay so the handler closes the popup, whose
            // listener clears mDisplay. The config activity then starts with CONFIG_NEW set.
            case R.id.tv_a8_confirm:
                Log.w(TAG, "click tv_a8_confirm");
                //立即关闭弹窗
                mHandler.sendEmptyMessage(DISMISS_POP_UP_WINDOW);
                Intent i = new Intent(mContext, MeizuA8ConfigActivity.class);
                i.putExtra("CONFIG_NEW", true);
                startActivity(i);
                break;

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.d(TAG,"onKeyUp = "+keyCode);
        LogUtil.d(TAG,"mIsDismiss = "+mIsDismiss);

        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            startVolumeAction(true);
            mHandler.sendEmptyMessageDelayed(DISMISS_POP_UP_WINDOW,3000);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            startVolumeAction(false);
            mHandler.sendEmptyMessageDelayed(DISMISS_POP_UP_WINDOW,3000);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mHandler.removeMessages(DISMISS_POP_UP_WINDOW);
            mSpeakerVolumn += 4;
            if (mSpeakerVolumn > 100) {
                mSpeakerVolumn = 100;
            }
            if (mVolumePopupWindow != null && mVolumePopupWindow.isShowing()) {
                mSeekBar.setProgress(mSpeakerVolumn);
            } else {
                showVolumnPopUpwindow();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mHandler.removeMessages(DISMISS_POP_UP_WINDOW);
            mSpeakerVolumn -= 4;
            if (mSpeakerVolumn < 0) {
                mSpeakerVolumn = 0;
            }
            if (mVolumePopupWindow != null && mVolumePopupWindow.isShowing()) {
                mSeekBar.setProgress(mSpeakerVolumn);
            } else {
                showVolumnPopUpwindow();
            }
        } else {
            LogUtil.d(TAG, "未被拦截");
            // Every key other than volume up and down goes to the framework's default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void hideKeyboard() {
        // Uses the search field's window token because the keyboard only ever opens for that field
        // on this screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive()) {
            View view = getCurrentFocus();
            imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
        }
    }

    public void showVolumnPopUpwindow() {
        // Builds a new content view and seek bar on every call. Its maximum of 100 matches the
        // clamp used by the key handlers.
        View convertView = LayoutInflater.from(this).inflate(R.layout.layout_volumn_popup_window, null);
        mSeekBar = (SeekBar) convertView.findViewById(R.id.volume_seekbar);
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only updates the stored volume; the service hears about it once, when
                // the finger lifts.
                mSpeakerVolumn = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent();
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                intent.setPackage("com.meizu.lifekit.a8");
                // The seek bar reuses MSG 9, the code that volume-up keys send, and carries the
                // absolute value in "volumn_value".
                intent.putExtra("MSG", 9);
                LogUtil.e(TAG, "track mSpeakerVolumn = " + mSpeakerVolumn);
                intent.putExtra("volumn_value", mSpeakerVolumn);
                startService(intent);
            }
        });
        // The listener is already attached, so this setProgress call writes the same value back
        // into mSpeakerVolumn.
        mSeekBar.setProgress(mSpeakerVolumn);
        // A popup that is no longer showing is dropped so a new one is created around the new
        // content view.
        if (mVolumePopupWindow != null && !mVolumePopupWindow.isShowing()) {
            mVolumePopupWindow = null;
        }
        if (mVolumePopupWindow == null) {
            mVolumePopupWindow = new PopupWindow(convertView, mPopupWidth, mPopupHeight);
            mVolumePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        // Placed near the top of the screen, shifted 350 px down from the top edge.
        mVolumePopupWindow.showAtLocation(mRlA8CollectDetail, Gravity.TOP, 0, 350);
    }

    /**
     * Up and down send different MSG codes, 9 and 10, yet both carry the absolute volume already
     * clamped by onKeyDown, not a step.
     */
    public void startVolumeAction(boolean isUp) {
        if (isUp) {
            Intent intent = new Intent();
            intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
            intent.setPackage("com.meizu.lifekit.a8");
            intent.putExtra("MSG", 9);
            LogUtil.e(TAG, "提高音量 mSpeakerVolumn = " + mSpeakerVolumn);
            intent.putExtra("volumn_value", mSpeakerVolumn);
            this.startService(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
            intent.setPackage("com.meizu.lifekit.a8");
            intent.putExtra("MSG", 10);
            LogUtil.e(TAG, "降低音量 mSpeakerVolumn999 = " + mSpeakerVolumn);
            intent.putExtra("volumn_value", mSpeakerVolumn);
            this.startService(intent);
        }
    }

    public void initView() {
        mRlCollectBg = (RelativeLayout) findViewById(R.id.rl_collect_detail_bg);
        mRlA8CollectDetail = (RelativeLayout) findViewById(R.id.rl_a8_collect_detail);
        mRlCollect = (RelativeLayout) findViewById(R.id.rl_collect_song);
        mRlPlay = (RelativeLayout) findViewById(R.id.rl_music_play);
        mRlNext = (RelativeLayout) findViewById(R.id.rl_music_next);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mRlPlayControl = (RelativeLayout) findViewById(R.id.rl_play_control);
        mCvCollectSong = (CollectingView) findViewById(R.id.cv_collect_song);
        mTvSongName = (TextView) findViewById(R.id.tv_song_name);
        mTvArtist = (TextView) findViewById(R.id.tv_artist_name);
        mPlayBtn = (Button) findViewById(R.id.btn_play);
        mIvCover = (ImageView) findViewById(R.id.iv_song_cover);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mLlCategory = (LinearLayout) findViewById(R.id.rl_select_category);
        mIvCategory = (ImageView) findViewById(R.id.iv_category);
        mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        mTvMeizuMusic = (TextView) findViewById(R.id.tv_meizu_music);
        mIvAddToPlayList = (ImageView) findViewById(R.id.iv_add_to_playlist);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        // The title bar consumes every touch so touches on it never reach the views layered
        // beneath it.
        mRlTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Runs from both onCreate and onNewIntent, so every field set here is reset for each new
     * intent.
     */
    public void initData(Intent intent) {

        mContext = A8CollectDetailActivity.this;
        mTitle = intent.getStringExtra("title");
        LogUtil.e(TAG, "title = " + mTitle);
        mIsFromFlyme = intent.getBooleanExtra("from", false);
        mLoadUrl = intent.getStringExtra("loadUrl");
        LogUtil.e(TAG, "mloadUrl = " + mLoadUrl);
        // The title "search" switches the bar into search mode with a light background and dark
        // status-bar icons.
        if (mTitle != null && mTitle.equals("search")) {
            mRlSearch.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);
            mTvSearch.setVisibility(View.VISIBLE);
            mRlTitle.setBackgroundResource(R.color.speaker_info_param_bg_color);
            mIvBack.setImageResource(R.drawable.back);
            StatusbarColorUtils.setStatusBarDarkIcon(mContext, true);
        } else {
            mTvTitle.setText(mTitle);
            mRlSearch.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);
            mTvSearch.setVisibility(View.GONE);
            mIvBack.setImageResource(R.drawable.ic_back_white);
            // Pages whose URL contains lists.html, categories.html or radios.html get a white
            // title bar with dark icons. Every other URL gets a translucent black bar with light
            // icons.
            if (mLoadUrl.contains("lists.html") || mLoadUrl.contains("categories.html") || mLoadUrl.contains("radios.html")) {
                mIvBack.setImageResource(R.drawable.back);
                mTvTitle.setTextColor(getResources().getColor(R.color.title_color));
                mRlTitle.setBackgroundResource(R.color.default_white);
                StatusbarColorUtils.setStatusBarDarkIcon(mContext, true);
            } else {
                mRlTitle.setBackgroundResource(R.color.black_alpha_10);
                StatusbarColorUtils.setStatusBarDarkIcon(mContext, false);
            }
        }
        mTrackArtist = intent.getStringExtra("track_artist");
        mTrackCoverUrl = intent.getStringExtra("track_cover_url");
        mTrackName = intent.getStringExtra("track_name");
        // A fresh transaction on each call; replace swaps out any fragment an earlier intent put
        // into ll_content.
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mCurrentSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(this);
        // The IP is looked up only when a speaker MAC is stored; otherwise mCurrentSpeakrIP keeps
        // whatever value it had before.
        if (!TextUtils.isEmpty(mCurrentSpeakerMac)) {
            mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mCurrentSpeakerMac);
        }
        // The default of -1 still gets an XiamiFragment. showSearchResultPage and
        // OnCategoryViewClicked, however, act only on types 1 or 2, so with a missing extra search
        // and the category toggle do nothing.
        mFragmentType = intent.getIntExtra("fragment_type", -1);
        LogUtil.e(TAG, "mFragmentType = " + mFragmentType);
        if (mFragmentType == 2) {
            // Only type 2 decides the category button's visibility here. The Xiami path leaves it
            // unchanged until a SHOW_CATEGORYVIEW broadcast makes it visible.
            if (!intent.getBooleanExtra("displayCategoryView", false)) {
                mLlCategory.setVisibility(View.GONE);
            } else {
                mLlCategory.setVisibility(View.VISIBLE);
            }
            mXimalayaFragment = new XimalayaFragment();
            mXimalayaFragment.setLoadUrl(intent.getStringExtra("loadUrl"));
            // Passes the flag left over from any earlier intent; the background check below
            // overwrites it in both fragments.
            mXimalayaFragment.setIsAddToPlaylist(mIsAddToPlayList);
            mFragmentTransaction.replace(R.id.ll_content, mXimalayaFragment, "ximalaya");
        } else {
            mXiamiFragment = new XiamiFragment();
            mXiamiFragment.setLoadUrl(intent.getStringExtra("loadUrl"));
            mXiamiFragment.setFrom(mIsFromFlyme);
            mXiamiFragment.setIsAddToPlaylist(mIsAddToPlayList);
            mFragmentTransaction.replace(R.id.ll_content, mXiamiFragment, "xiami");
        }
        mFragmentTransaction.commit();
        // Covers are cached in memory and on disk, decoded as RGB_565 and drawn with corners of
        // radius 40.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(40)).build();
        mConfig = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(mOptions).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(mConfig);
        mGson = new Gson();
        // The check for whether this playlist title was already added for this speaker runs on a
        // worker thread. The result is applied on the main thread, so the icon can flip shortly
        // after the screen opens.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.e(TAG, "mTitle = " + mTitle);
                mIsAddToPlayList = MeizuA8Utils.checkIsAddToPlaylist(mCurrentSpeakerMac, mTitle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsAddToPlayList) {
                            mIvAddToPlayList.setBackgroundResource(R.drawable.ic_add_to_playlist_success);
                            if (mXiamiFragment != null) {
                                mXiamiFragment.setIsAddToPlaylist(true);
                            }
                            if (mXimalayaFragment != null) {
                                mXimalayaFragment.setIsAddToPlaylist(true);
                            }
                        } else {
                            if (mXiamiFragment != null) {
                                mXiamiFragment.setIsAddToPlaylist(false);
                            }
                            if (mXimalayaFragment != null) {
                                mXimalayaFragment.setIsAddToPlaylist(false);
                            }
                        }
                    }
                });
            }
        });
        mCvCollectSong.setCollectCallBack(new CollectingView.OnCollectCallBack() {
            @Override
            public void collectStartAnim() {
            }

            @Override
            public void cancleStartAnim() {
            }

            @Override
            public void collectEndAnim() {
            }

            @Override
            public void cancleEndAnim() {
            }
        });
        // With a screen 1080 wide and 2160 high, the width is 1080/12*11 = 990 and the height is
        // 216.
        int widthRate = 12;
        mPopupWidth = MeizuA8Utils.getScreenWidth(this) / widthRate * (widthRate - 1);
        mPopupHeight = MeizuA8Utils.getScreenHeight(this) / 10;
        // Created last and holds only a weak reference, so delayed dismiss messages do not keep a
        // finished activity alive.
        mHandler = new A8CollectDetailHandler(this);

    }

    public void addFavourite() {
        // Only tracks whose cp is "dlan_player" can be collected; any other track shows the
        // local-collect tip.
        if (!mIsFavourite) {
            Track track = getCurrentPlaySong();
            if (track != null && "dlan_player".equals(track.getCp())) {
                ArrayList<Track> trackList = new ArrayList<>();
                List<PlayList> songsList = DataSupport.findAll(PlayList.class, true);
                trackList.add(track);
                // The first stored PlayList, loaded eagerly with its tracks, is given a list
                // containing only this track, then both are saved.
                songsList.get(0).setTrackList(trackList);
                Track currentTrack = LocalMusicService.getCurrentTrack();
                if (currentTrack != null) {
                    // The track and artist IDs are copied from LocalMusicService's current track
                    // before saving. Without a current track the add fails with a toast.
                    track.setTrackID(currentTrack.getTrackID());
                    track.setArtistID(currentTrack.getArtistID());
                    if (track.save() && songsList.get(0).save()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Log.d(TAG, "收藏成功");
                                mIsFavourite = true;
                                mCvCollectSong.setState(CollectingView.Stage.CANCEL);
                                ToastUtil.show(mContext, R.string.a8_add_favourite_success);

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                            }
                        });
                    }
                } else {
                    ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                }
            } else {
                ToastUtil.show(this, getString(R.string.a8_local_collect_tips));
            }
        }
    }

    public void removeFavourite() {
        // Works only on "dlan_player" tracks. It loads the PlayList with id 1 and its tracks, then
        // deletes the first stored track that A8Util.compareTrace matches.
        Track track = getCurrentPlaySong();
        if (track != null && "dlan_player".equals(track.getCp())) {
            PlayList playList = DataSupport.find(PlayList.class, 1L, true);
            List<Track> trackList = playList.getTrackList();
            Track preTrack;
            Iterator<Track> iterator = trackList.iterator();
            while (iterator.hasNext()) {
                preTrack = iterator.next();
                if (A8Util.compareTrace(track, preTrack)) {
                    if (preTrack.delete() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCvCollectSong.setState(CollectingView.Stage.COLLECTED);
                                ToastUtil.show(mContext, R.string.a8_remove_favourite_success);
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
                    // The break stops after the first match, so at most one stored track is
                    // deleted per tap.
                    break;
                }
            }
        }
    }

    public void initUI() {
        // Shows the track passed in the intent only when all three extras are present; otherwise
        // the bar waits for broadcasts.
        if (mTrackCoverUrl != null && mTrackName != null && mTrackArtist != null) {
            mTvMeizuMusic.setVisibility(View.INVISIBLE);
            // Skips the image load when the cover URL equals the one last shown.
            if (!mTrackCoverUrl.equals(mImageLoaderUrl)) {
                mImageLoader.displayImage(mTrackCoverUrl, mIvCover);
                mImageLoaderUrl = new String(mTrackCoverUrl);
            }
            mTvSongName.setText(mTrackName);
            mTvArtist.setText(mTrackArtist);
        }
    }

    public void initEvent() {
        mIvAddToPlayList.setOnClickListener(this);
        mRlPlayControl.setOnClickListener(this);
        mRlCollect.setOnClickListener(this);
        mRlPlay.setOnClickListener(this);
        mRlNext.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mLlCategory.setOnClickListener(this);
        mIvCancel.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        // The dialog must exist before any CONNECT_TYPE broadcast can reach showDialog.
        dialog = new A8FinshDialog(A8CollectDetailActivity.this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit shows the cancel icon and installs a new click listener on it,
                // replacing the activity listener set a few lines above.
                findViewById(R.id.iv_cancel).setVisibility(View.VISIBLE);
                mTvSearch.setTextColor(getResources().getColor(R.color.title_color));
                findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text fires afterTextChanged again, which makes the icon
                        // visible. Hiding it must therefore come after setText, or the icon would
                        // stay on screen.
                        mEtSearch.setText("");
                        findViewById(R.id.iv_cancel).setVisibility(View.GONE);
                        // Whichever fragment is present returns to its hot-word page, and the
                        // Xiami one also restores its playlist.
                        XiamiFragment xiamiFragment = (XiamiFragment) getSupportFragmentManager().findFragmentByTag("xiami");
                        if (xiamiFragment != null) {
                            xiamiFragment.showHotWordSearchPage();
                            xiamiFragment.setXiamiPlaylist();
                            mTvSearch.setTextColor(Color.parseColor("#454d5e"));
                        }
                        XimalayaFragment ximalayaFragment = (XimalayaFragment) getSupportFragmentManager().findFragmentByTag("ximalaya");
                        if (ximalayaFragment != null) {
                            ximalayaFragment.showHotWordSearchPage();
                            mTvSearch.setTextColor(Color.parseColor("#454d5e"));
                        }
                    }
                });
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                LogUtil.e(TAG, "actionId == " + actionId);
                // Only editor action id 3 starts a search. Returning true consumes that action so
                // the editor does nothing further with it.
                if (actionId == 3) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    showSearchResultPage();
                    handled = true;
                }
                return handled;
            }
        });
        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the search field loses focus, focus moves to the search button and the
                // keyboard closes.
                if (!hasFocus) {
                    mTvSearch.requestFocus();
                    hideKeyboard();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling the connection-type dialog, such as with back, closes the screen just
                // as its finish button does.
                A8CollectDetailActivity.this.finish();
            }
        });
    }

    //将成对的英文双引号替换为中文引号
    private static String processQuotationMarks(String content) {
        // Each quoted run becomes a pair of Chinese quotes: He said "hi" to "you" turns into He
        // said “hi” to “you”. With an odd count, as in a "b" c", the unmatched last quote stays as
        // it is.
        String regex = "\"([^\"]*)\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        String reCT = content;
        String itemMatch = "";
        while (matcher.find()) {
            itemMatch = "“" + matcher.group(1) + "”";
            // String.replace changes every copy of the same quoted text in one pass, so a later
            // match of identical text finds nothing left to replace.
            reCT = reCT.replace("\"" + matcher.group(1) + "\"", itemMatch);
        }
        return reCT;
    }

    public void showSearchResultPage() {
        // The trimmed text, with quotes converted, goes to the fragment found by the tag set in
        // initData; an empty field is passed on as an empty string.
        String hotWord = mEtSearch.getText().toString().trim();
        hotWord = processQuotationMarks(hotWord);
        XiamiFragment xiamiFragment = (XiamiFragment) getSupportFragmentManager().findFragmentByTag("xiami");
        XimalayaFragment ximalayaFragment = (XimalayaFragment) getSupportFragmentManager().findFragmentByTag("ximalaya");
        if (mFragmentType == 1) {
            if (xiamiFragment != null) {
                xiamiFragment.startSearch(hotWord);
            }
        } else if (mFragmentType == 2) {
            if (ximalayaFragment != null) {
                ximalayaFragment.startSearch(hotWord);
            }
        }
    }

    @Override
    public void OnCategoryViewClicked() {
        XiamiFragment xiamiFragment = null;
        XimalayaFragment ximalayaFragment = null;
        if (mFragmentType == 1) {
            xiamiFragment = (XiamiFragment) getSupportFragmentManager().findFragmentByTag("xiami");
        } else if (mFragmentType == 2) {
            ximalayaFragment = (XimalayaFragment) getSupportFragmentManager().findFragmentByTag("ximalaya");
        }
        RotateAnimation rotateAnimation;
        if (!isAnimationStart) {
            // Pivot values are in pixels, taken from the icon's current size, so the arrow turns
            // about its own center.
            rotateAnimation = new RotateAnimation(0, 180, mIvCategory.getWidth() / 2, mIvCategory.getHeight() / 2);
            isAnimationStart = true;
            if (mFragmentType == 1) {
                if (xiamiFragment != null) {
                    xiamiFragment.displayCategoryinfo();
                }
            } else if (mFragmentType == 2) {
                if (ximalayaFragment != null) {
                    ximalayaFragment.displayCategoryinfo();
                }
            }
        } else {
            rotateAnimation = new RotateAnimation(180, 360, mIvCategory.getWidth() / 2, mIvCategory.getHeight() / 2);
            isAnimationStart = false;
            if (mFragmentType == 1) {
                if (xiamiFragment != null) {
                    xiamiFragment.closeCategoryinfo();
                }
            } else if (mFragmentType == 2) {
                if (ximalayaFragment != null) {
                    ximalayaFragment.closeCategoryinfo();
                }
            }
        }
        rotateAnimation.setFillAfter(true);//动画终止时停留在最后一帧~不然会回到初始位置
        rotateAnimation.setDuration(300L);
        mIvCategory.startAnimation(rotateAnimation);//开始动画
    }

    @Override
    public void setActivityTitle(String title) {
        // Fills the title only when it is empty or exactly two double-quote characters, so a title
        // from the intent extra wins over the one the page reports.
        if (mTvTitle.getText() != null && (mTvTitle.getText().equals("") || mTvTitle.getText().equals("\"\""))) {
            mTvTitle.setText(title);
        }
    }

    public void registerMusicStatusReceiver() {
        // Registered once in onCreate and removed in onDestroy. The action strings must match the
        // sending side character for character.
        mMusicStatusReceiver = new MusicStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.lifekit.play_start.action_china");
        intentFilter.addAction("com.meizu.ifekit.play_progress_change.action_china");
        intentFilter.addAction("com.meizu.lifekit.play_state_change.action_china");
        intentFilter.addAction("com.meizu.ifekit.update_play_status.action_china");
        intentFilter.addAction("SHOW_CATEGORYVIEW");
        intentFilter.addAction("CONNECT_TYPE");
        registerReceiver(mMusicStatusReceiver, intentFilter);
    }

    public void updatePlayStatus(List<Track> list, int index) {
        // Ignores a null list or an index outside it; for example, a list of size 3 with index 3
        // changes nothing.
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        Track track = list.get(index);
        if (track != null) {
            if (isWifiConType) {
                mTvMeizuMusic.setVisibility(View.INVISIBLE);
            }
            mTvSongName.setText(track.getTrackTitle());
            // Focus moves to the song name only when the user is not typing in the search field,
            // so a broadcast does not steal the keyboard.
            if (!mEtSearch.isFocused()) {
                mTvSongName.requestFocus();
            }
            if (TextUtils.isEmpty(track.getArtistName())) {
                mTvArtist.setText(R.string.a8_artist_name_unknown);
            } else {
                mTvArtist.setText(track.getArtistName());
            }
            LogUtil.e(TAG, "show pic = " + isWifiConType);
            // An empty URL or one containing "localsong_logo" shows the bundled cover instead of a
            // download.
            if (!TextUtils.isEmpty(track.getCoverUrl()) && !track.getCoverUrl().contains("localsong_logo")) {
                // Clears the oval background that isNotWifiPlayView sets, so only the downloaded
                // cover remains.
                mIvCover.setBackgroundDrawable(null);
                String url = track.getCoverUrl();
                if (!url.equals(mImageLoaderUrl)) {
                    mImageLoader.displayImage(url, mIvCover);
                    mImageLoaderUrl = new String(url);
                }
            } else {
                // Displaying a null URI first cancels any cover load still running for this view,
                // so a late image cannot replace the default.
                mImageLoader.displayImage(null, mIvCover);
                mIvCover.setImageResource(R.drawable.ic_song_play_activity_cover);
            }
            mIsOnline = true;
            // Syncs the index into the fragment only when the track has an ID, a playlist is known
            // and its album name is not the history literal. For trackID "12345" at index 3, the
            // fragment receives updateCollectTrackIndex(12345L, 3).
            if (track != null && !TextUtils.isEmpty(track.getTrackID()) && mPlayList != null && !"播放历史".equals(mPlayList.getAlbumName())) {
                try {
                    if (mFragmentType == 1) {
                        LogUtil.e(TAG,"updateCollectTrackIndex = "+track.getTrackID() + " " + index);
                        mXiamiFragment.updateCollectTrackIndex(Long.valueOf(track.getTrackID()), index);
                    } else if (mFragmentType == 2) {
                        mXimalayaFragment.updateCollectTrackIndex(Long.valueOf(list.get(index).getTrackID()), index);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "error = " + e.toString());
                }
            }
        }
    }

    public void updatePlayState(String state) {
        // Four state strings are recognised and anything else leaves the flags alone. BUFFERING
        // and ERROR change the flags but not the button image.
        if (!TextUtils.isEmpty(state)) {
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
            } else if (state.equals("ERROR")) {
                isBuffering = false;
                isPlaying = false;
                isPause = false;
            }
        }
    }

    public String getUrl(String ip, String port, String action) {
        String url = "http://" + ip + ":" + port + "/" + action;
        return url;
    }

    public void getStatus() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The MSG code travels in a Bundle added with putExtras, which the service reads the same
        // way as a direct putExtra.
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

    public Track getCurrentPlaySong() {
        // Returns null for a missing list or an index out of range; for example, index 3 in a list
        // of 3 gives null.
        if (mTrackList == null || mTrackIndex < 0 || mTrackIndex >= mTrackList.size()) {
            return null;
        }
        return mTrackList.get(mTrackIndex);
    }

    /**
     * Static so it holds no implicit reference to the activity; queued dismiss messages reach it
     * only through the weak reference.
     */
    private static class A8CollectDetailHandler extends Handler {
        private final WeakReference<A8CollectDetailActivity> mWeakReference;

        public A8CollectDetailHandler(A8CollectDetailActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            A8CollectDetailActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case DISMISS_POP_UP_WINDOW:
                        Log.w(TAG, "handle DISMISS_POP_UP_WINDOW");
                        // Dismisses whichever popup the shared field holds. When nothing is
                        // showing, it drops all remaining messages and callbacks, which also
                        // cancels any queued timeout.
                        if (activity.mVolumePopupWindow != null && activity.mVolumePopupWindow.isShowing()) {
                            activity.mVolumePopupWindow.dismiss();
                            activity.mVolumePopupWindow = null;
                        } else {
                            this.removeCallbacksAndMessages(null);
                        }
                        activity.mIsDismiss = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private boolean mIsDismiss = false;

    public class MusicStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The branches are independent ifs keyed on one action, so at most one does any work.
            // An early return only leaves that branch.
            String action = intent.getAction();
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                //每次开始播放时解析播放列表并查询连接状态
                String jsonMess = intent.getStringExtra("playList");
                mPlayStartMess = jsonMess;
                if (jsonMess == null) {
                    return;
                }
                // Only payloads containing the text "playList" are parsed; any other payload goes
                // straight to the connection query below.
                if (jsonMess.contains("playList")) {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject json = jsonParser.parse(jsonMess).getAsJsonObject();
                        JsonObject obj = json.getAsJsonObject("playList");
                        if (obj == null) {
                            return;
                        }
                        // The playlist is bound directly, and trackList is parsed again through a
                        // TypeToken to get a typed List of Track.
                        mPlayList = mGson.fromJson(obj, PlayList.class);
                        JsonArray array = obj.getAsJsonArray("trackList");
                        mTrackList = mGson.fromJson(array, new TypeToken<List<Track>>() {
                        }.getType());
                        if (mTrackList == null || mTrackList.isEmpty() || mTrackList.get(0) == null) {
                            return;
                        }
                        // getAsJsonPrimitive throws ClassCastException when the field is not a
                        // primitive, which the multi-catch below handles. A missing field keeps
                        // the previous index.
                        JsonElement indexElement = json.getAsJsonPrimitive("trackIndex");
                        if (indexElement != null && indexElement.isJsonPrimitive()) {
                            mTrackIndex = indexElement.getAsInt();
                        }
                        // The favourite state comes from the first track in the list, not from the
                        // one at mTrackIndex. Non-"dlan_player" lists always show the uncollected
                        // icon.
                        if ("dlan_player".equals(mTrackList.get(0).getCp())) {
                            mTrackList.get(0).getPlayUrl();
                            mIsFavourite = A8Util.isCollectionSong(mTrackList.get(0));
                            updateCollectView(mIsFavourite);
                        } else {
                            updateCollectView(false);
                        }
                        JsonElement playModeJsonElement = json.getAsJsonPrimitive("playMode");
                        if (playModeJsonElement != null && playModeJsonElement.isJsonPrimitive()) {
                            mPlayMode = playModeJsonElement.getAsInt();
                        }
                        updatePlayStatus(mTrackList, mTrackIndex);
                    } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
                        LogUtil.e(TAG, "error = " + e.toString());
                        return;
                    }

                }
                A8ServerWrapper.getInstance().queryConStatus(A8CollectDetailActivity.this, mCurrentSpeakrIP);
            }
            if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {
                String state = intent.getStringExtra("state");
                if (TextUtils.isEmpty(state)) {
                    return;
                }
                updatePlayState(state);
                // Every state change also queries the speaker's connection status, as the
                // play-start branch does.
                A8ServerWrapper.getInstance().queryConStatus(A8CollectDetailActivity.this, mCurrentSpeakrIP);
            }
            if (action.equals("CONNECT_TYPE")) {
                String type = intent.getStringExtra("Type");
                if (type != null && !type.isEmpty()) {
                    // Only "Wifi" keeps the bar usable. Any other type disables the controls,
                    // labels the source and shows the finish dialog with the type as prefix.
                    // BlueTooth and LineIn swap in display words first, and unknown types keep
                    // their raw text.
                    if (type.equals("Wifi")) {
                        isWifiPlayView();
                        isWifiConType = true;
                    } else {
                        isNotWifiPlayView();
                        isWifiConType = false;
                        //airplay bluetooth linein 弹框
                        if (type.equals("AirPlay")) {
                            mTvMeizuMusic.setText(R.string.airplay);
                        } else if (type.equals("BlueTooth")) {
                            LogUtil.e(TAG, "type = " + type);
                            mTvMeizuMusic.setText(R.string.bluetooth_play);
                            type = "蓝牙";
                        } else if (type.equals("LineIn")) {
                            mTvMeizuMusic.setText(R.string.linein_play);
                            type = "AUX";
                        }
                        showDialog(type);
                    }
                } else {
                    //未获取到连接类型时按Wifi处理
                    isWifiConType = true;
                    LogUtil.e(TAG, "type is null error ");
                }
            }
            if (action.equals("com.meizu.ifekit.play_progress_change.action_china")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // Missing keys read as 0 from the Bundle.
                mCurrentSongPosition = bundle.getInt("currentPosition");
                mCurrentSongDuration = bundle.getInt("currentDuration");
            }
            if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                mStatusMess = intent.getStringExtra("status");
                if (mStatusMess == null) {
                    return;
                }
                // Status parse errors return early. IllegalStateException covers a payload that is
                // valid JSON but not an object.
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject json = jsonParser.parse(mStatusMess).getAsJsonObject();
                    mStatus = mGson.fromJson(json, Status.class);
                } catch (JsonParseException | IllegalStateException e) {
                    LogUtil.e(TAG, "error = " + e.toString());
                    return;
                }
                if (mStatus == null || mStatus.getData() == null) {
                    return;
                }
                List<Track> statusTracks = mStatus.getData().getPlayList() != null
                        ? mStatus.getData().getPlayList().getTrackList() : null;
                if (statusTracks != null && !statusTracks.isEmpty() && statusTracks.get(0) != null
                        && "dlan_player".equals(statusTracks.get(0).getCp())) {
                    statusTracks.get(0).getPlayUrl();
                    mIsFavourite = A8Util.isCollectionSong(statusTracks.get(0));
                } else {
                    updateCollectView(false);
                }
                updateCollectView(mIsFavourite);
                // The play mode is taken even when the status has no playlist; the index, position
                // and state are applied only when a track list is present.
                mPlayMode = mStatus.getData().getPlayMode();
                mPlayList = mStatus.getData().getPlayList();
                if (mPlayList != null) {
                    mTrackList = mPlayList.getTrackList();
                    if (mTrackList != null) {
                        mTrackIndex = mStatus.getData().getTrackIndex();
                        mCurrentSongPosition = mStatus.getData().getElapsedTime();
                        String state = mStatus.getData().getStatus();
                        Log.d(TAG, "音箱状态为=" + state);
                        updatePlayState(state);
                        updatePlayStatus(mTrackList, mTrackIndex);
                    }
                }

            }
            if (action.equals("SHOW_CATEGORYVIEW")) {
                // The only way the category button appears on the Xiami path; nothing here hides
                // it again.
                mLlCategory.setVisibility(View.VISIBLE);
            }
        }
    }

    private void isWifiPlayView() {
        // Sticky, so a subscriber that registers later still receives the latest Wi-Fi state.
        EventBus.getDefault().postSticky(new A8Util.A8IsWifiEvent(true));
        mTvMeizuMusic.setVisibility(View.GONE);
        mTvSongName.setVisibility(View.VISIBLE);
        mTvArtist.setVisibility(View.VISIBLE);
        mRlPlayControl.setClickable(true);
        mRlCollect.setClickable(true);
        mRlPlay.setClickable(true);
        mRlNext.setClickable(true);
        // Redraws the current track, since isNotWifiPlayView hid the text views and cleared the
        // cover.
        updatePlayStatus(mTrackList, mTrackIndex);
    }

    private void isNotWifiPlayView() {
        EventBus.getDefault().postSticky(new A8Util.A8IsWifiEvent(false));
        mTvMeizuMusic.setVisibility(View.VISIBLE);
        mTvSongName.setVisibility(View.GONE);
        mTvArtist.setVisibility(View.GONE);
        //需要肯定为非正在播放状态
        mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
        // setClickable(false) comes after the click listeners were set, so these controls ignore
        // taps until isWifiPlayView turns them back on.
        mRlPlayControl.setClickable(false);
        mRlCollect.setClickable(false);
        mRlPlay.setClickable(false);
        mRlNext.setClickable(false);
        // Cancels any pending cover load before showing the default oval.
        mImageLoader.displayImage(null, mIvCover);
        mIvCover.setBackgroundResource(R.drawable.ic_default_oval);
    }

    public void showDialog(String type) {
        // Each call reuses the single dialog from initEvent and overwrites its message. It cannot
        // be dismissed by touching outside, leaving finish or back as the ways out.
        dialog.setMessage(type + getString(R.string.a8_not_wifi_play));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setFinishButton(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        A8CollectDetailActivity.this.finish();
                    }
                }
        );
        dialog.show();
    }

    public abstract class Callback implements HttpUtils.CallBack {
    }

    /**
     * Read-only access to the track extras, title and play mode captured by initData and the
     * receiver.
     */
    public String getTrackName() {
        return mTrackName;
    }

    public String getTrackArtist() {
        return mTrackArtist;
    }

    public String getTrackCoverUrl() {
        return mTrackCoverUrl;
    }

    public String getPlaylistTitle() {
        return mTitle;
    }

    public int getPlayMode() {
        return mPlayMode;
    }


    /**
     * Chooses the black success icon after an add to the playlist; setAddImageJudge sets it.
     */
    private boolean isBlack = false;

    public void setAddImageJudge(boolean isBlack) {
        this.isBlack = isBlack;
    }

}
