/*
 * Base activity for a speaker's playback screen: it finds the current speaker's MAC and IP, keeps
 * a small player view in step with broadcasts from the music service, and sends playback and
 * favourite commands back. onResume queries the speaker, starts or polls the music service, and
 * registers two receivers: MusicStatusReceiver for playback broadcasts and a Wi-Fi receiver for
 * network changes. onPause unregisters both, guarded by the matching tag flags. Incoming JSON
 * fills mTrackList, mTrackIndex, mIsFavourite and mPlayMode, which updatePlayStatus and
 * updatePlayState then render. When the speaker cannot be reached, an A8StatusEvent goes out on
 * EventBus and onEventBackground turns it into a centred popup that leads to the configuration
 * screen.
 */
package com.meizu.lifekit.a8.device.moting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.A8StatusEvent;
import com.meizu.lifekit.a8.device.PlayActivity;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.CollectingView;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

/**
 * The view fields such as mPlayBtn, mTvSongName, mIvCover, mTvMeizuMusic and the layouts are never
 * assigned in this class, so a subclass must bind them before any broadcast, click or popup
 * reaches this code. initView binds only the collect view.
 */
public class A8BaseReceiverActivity extends A8BaseVolumnActivity implements View.OnClickListener {
public static final String TAG = A8BaseReceiverActivity.class.getSimpleName();
    protected Context mContext;
    protected Gson mGson;
    private CollectingView mCvCollectSong;
    protected ImageView mIvCover;
    protected RelativeLayout mRlPlayControl;
    protected RelativeLayout mRlPlay;
    protected Button mPlayBtn;
    protected RelativeLayout mRlNext;
    protected TextView mTvArtist;
    protected TextView mTvSongName;
    protected BroadcastReceiver mReceiver;
    /**
     * This flag is true while mReceiver is registered. registerReceiver skips work when it is
     * already set, and onPause only unregisters when it is set, so neither step can run twice.
     */
    protected boolean mReceiverTag = false;
    protected String mUrl;
    protected String mDeviceMac;
    /**
     * This stays null when no current speaker MAC is stored, because onCreate only resolves the IP
     * for a non-empty MAC. The favourite methods check it before building a request URL.
     */
    protected String mCurrentSpeakrIP;
    private PopupWindow mPopupWindow;
    /**
     * This is true from the moment showPopupWindow runs until the popup's dismiss listener clears
     * it. While it is set, further "can not connect speaker" events do not show the popup again.
     */
    private boolean mDisplay;
    protected RelativeLayout mRlA8MusicHome;
    protected RelativeLayout mRlMusichomeBg;
    protected RelativeLayout mRlback;
    protected RelativeLayout mRlCvCollectSong;
    /**
     * Set to true the first time updatePlayStatus renders a track, and never cleared in this
     * class. Until then, opening the play screen and the favourite actions only show a
     * "synchronizing" toast.
     */
    protected boolean mIsOnline = false;
    /**
     * Only updatePlayState writes these three flags, and it sets exactly one of them to true.
     * Before the first known state all three are false, so the play button does nothing.
     */
    protected boolean isBuffering = false;
    protected boolean isPlaying = false;
    protected boolean isPause = false;
    protected MusicStatusReceiver mMusicStatusReceiver;
    private PlayList mPlayList;
    protected int mPlayMode;
    /**
     * The list and index are replaced wholesale by play-start and status broadcasts. The index is
     * not checked against the list when it is stored, so every reader bounds-checks it; see
     * getCurrentPlaySong and updatePlayStatus.
     */
    protected ArrayList<Track> mTrackList;
    protected int mTrackIndex;
    private Status mStatus;
    private String mStatusMess;
    private String mPlayStartMess;
    protected TextView mTvMeizuMusic;
    private boolean isWifiPlay;
    protected boolean mMusicStatusReceiverTag = false;
    private String mParams;
    /**
     * Decides whether a collect click adds or removes a favourite. Broadcasts overwrite it from
     * the speaker's isFavorite value, and addFavourite also sets it locally.
     */
    protected boolean mIsFavourite;
    private String mTrackCoverUrl;
    /**
     * Holds the SSID of the phone's current Wi-Fi network, or "" after a DISCONNECTED event. The
     * Wi-Fi check reads it on a pool thread.
     */
    private String mConnectSSID;

    @Override
    public void initTitleBar() {
        // This override hides the inherited title bar, because the subclass layouts provide their
        // own back control (rl_back in onClick).
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new Gson();
        // The MAC comes from the stored current speaker. The IP is only looked up for a non-empty
        // MAC, so with no speaker the IP stays null and getUrl receives null.
        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(this);
        if (!TextUtils.isEmpty(mDeviceMac)) {
            mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mDeviceMac);
        }
        mUrl = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "GetAllUserPlayList");
        // Held as a Context but cast back to Activity in the receivers, for isFinishing and
        // runOnUiThread.
        mContext = this;
    }

    protected void initView() {
        // Only the collect view is bound here. Its animation callbacks only log; the favourite
        // state itself is changed by addFavourite and removeFavourite.
        mCvCollectSong = (CollectingView) findViewById(R.id.cv_collect_song);
        mCvCollectSong.setCollectCallBack(new CollectingView.OnCollectCallBack() {
            @Override public void collectStartAnim() {
            }
            @Override public void cancleStartAnim() {

            }
            @Override public void collectEndAnim() {
                Log.d(TAG, "收藏音乐");
            }

            @Override public void cancleEndAnim() {
                Log.d(TAG, "取消收藏");
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // The speaker is queried on every resume. A non-empty reply for a known MAC starts the
        // music service with that IP and MAC, and errors are only logged.
        A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(mDeviceMac)) {
                    startMusicService(mCurrentSpeakrIP, mDeviceMac);
                }
            }

            @Override
            public void onError(String error) {
                LogUtil.e(TAG, "error = " + error);
            }
        });
        // Both receivers are registered on each resume to match the unregistration in onPause. The
        // tag flags make a repeated call a no-op.
        registerMusicStatusReceiver();
        registerReceiver();
        List<SpeakerDevice> deviceList = null;
        // A LitePal lookup of the SpeakerDevice rows for this MAC. A DataSupportException leaves
        // the list null, which is handled the same as "no device".
        try {
            deviceList = DataSupport.where("devicemac=?", mDeviceMac).find(SpeakerDevice.class);
        } catch (DataSupportException e) {
            Log.e(TAG, e == null ? "" : e.getMessage());
        }
        // With a stored device record, the service is asked for status (MSG 11). Without one, a
        // dialog appears on every resume: the positive button finishes the activity, and the
        // negative button opens the configuration activity.
        if (deviceList != null && !deviceList.isEmpty()) {
            getStatus();
            Log.d(TAG, "onResume");
        } else {
            final LifeKitAlertDialog alertDialog = new LifeKitAlertDialog(this);
            alertDialog.setMessage(R.string.a8_confirm_to_finish);
            alertDialog.setPositiveButton(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
            alertDialog.setNegativeButton(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startActivity(new Intent(mContext, MeizuA8ConfigActivity.class));
                }
            });
            alertDialog.show();
        }
    }

    @Override protected void onPause() {
        LogUtil.d(TAG, "onPause()");
        // Each tag is cleared before its unregisterReceiver call, so a second onPause without a
        // resume in between skips both calls.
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
     * No threadMode is given, so EventBus uses its default POSTING mode and calls this on whatever
     * thread posted the event, which can be the Wi-Fi check's pool thread. The popup is therefore
     * shown through runOnUiThread. "change_volume" only copies the volume into the inherited
     * mSpeakerVolumn field.
     */
    @Subscribe @Override
    public void onEventBackground(A8StatusEvent event) {
        LogUtil.e(TAG, "onEventBackground event = " + event.getMsg());
        switch (event.getMsg()) {
            case "change_volume":
                mSpeakerVolumn = event.getVolume();
                LogUtil.e(TAG, "CHANGE_VOULE mSpeakerVolumn = " + mSpeakerVolumn);
                break;
            case "can not connect speaker":
                LogUtil.e(TAG, "CAN_NOT_CONNECT_SPEAKER");
                // While the popup is already displayed, repeated connection-failure events are
                // dropped. The isFinishing check stops a popup from being shown on an activity
                // that is closing.
                if (!mDisplay) {
                    LogUtil.e(TAG, "Display");
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (mContext != null && !((Activity) mContext).isFinishing()) {
                                showPopupWindow();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * A new MusicStatusReceiver is created on each registration and listens for play start,
     * play-state change, status update and CONNECT_TYPE. MusicStatusReceiver.onReceive branches on
     * these same action strings, so a changed string must be changed in both places.
     */
    public void registerMusicStatusReceiver() {
        if (!mMusicStatusReceiverTag) {
            mMusicStatusReceiverTag = true;
            mMusicStatusReceiver = new MusicStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meizu.lifekit.play_start.action_china");
            intentFilter.addAction("com.meizu.lifekit.play_state_change.action_china");
            intentFilter.addAction("com.meizu.ifekit.update_play_status.action_china");
            intentFilter.addAction("CONNECT_TYPE");
            registerReceiver(mMusicStatusReceiver, intentFilter);
        }
    }

    /**
     * Three Wi-Fi actions are subscribed, but only NETWORK_STATE_CHANGED_ACTION is acted on; the
     * others are only logged.
     */
    public void registerReceiver() {
        if (!mReceiverTag) {
            mReceiverTag = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    String action = intent.getAction();
                    LogUtil.e(TAG, "action = " + action);
                    if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // Only DISCONNECTED and CONNECTED are handled. Intermediate states such as
                        // connecting leave mConnectSSID as it was.
                        if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            mConnectSSID = "";
                        } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                            // The SSID is read on the receiver's thread, while the LitePal lookup
                            // of the speaker's stored DeviceSsid runs on the thread pool, away
                            // from the main thread.
                            mConnectSSID = WifiUtil.getWifiSsid(mContext);
                            LogUtil.e(TAG, "mConnectSSid = " + mConnectSSID);
                            ThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<DeviceSsid> list = DataSupport.where("devicemac=?", mDeviceMac)
                                            .find(DeviceSsid.class);
                                    // With no stored SSID nothing happens. For example, with
                                    // stored "Home" and current "Guest", the speaker is probed
                                    // when Wi-Fi is up, and only a failed probe posts the "can not
                                    // connect speaker" event; without Wi-Fi the event is posted at
                                    // once. When the SSIDs match, any open popup is dismissed and
                                    // nulled on the UI thread.
                                    if (!list.isEmpty()) {
                                        if (!mConnectSSID.equals(list.get(0).getSsid())) {
                                            LogUtil.e(TAG, "list.get(0).getSsid() = " + list.get(0).getSsid());
                                            if (AppUtil.isWifiConnected(getApplication())) {
                                                A8ServerWrapper.getInstance().queryStatus(mCurrentSpeakrIP, new RequestListener() {
                                                    @Override
                                                    public void onSuccess(String json) {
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
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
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
     * Empty hook, called after a new play list or status has been stored, so that subclasses can
     * refresh their lists.
     */
    protected void notifyAdapter() { }

    /**
     * Only "STARTED", "PAUSED" and "BUFFERING" are recognised; any other string leaves the flags
     * and icon unchanged. BUFFERING changes no icon, and state must not be null because equals is
     * called on it.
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
     * Returns without touching the UI when the list is null or the index is out of range. For
     * example, with a list of size 3, an index of 3 or -1 keeps the previous title, artist and
     * cover.
     */
    public void updatePlayStatus(List<Track> trackList, int trackIndex) {
        if (trackList == null || trackIndex >= trackList.size() || trackIndex < 0) {
            return;
        }
        final Track track = trackList.get(trackIndex);
        mTvSongName.setText(track.getTrackTitle());
        mTvSongName.requestFocus();
        if (TextUtils.isEmpty(track.getArtistName())) {
            mTvArtist.setText(R.string.a8_artist_name_unknown);
        } else {
            mTvArtist.setText(track.getArtistName());
        }
        mTrackCoverUrl = track.getCoverUrl();
        LogUtil.e(TAG, "track.getCoverUrl() = " + track.getCoverUrl());
        // An empty cover URL, or one containing "localsong_logo", shows the bundled cover. Any
        // other URL goes through Glide with the application context, using the same bundled image
        // on error, and dontAnimate avoids a crossfade over the previous cover.
        if (TextUtils.isEmpty(track.getCoverUrl()) ||
                track.getCoverUrl().contains("localsong_logo")) {
            mIvCover.setImageResource(R.drawable.ic_song_play_activity_cover);
        } else {
            // Clears the oval background that isNotWifiPlayView may have set, so it does not show
            // behind the loaded cover.
            mIvCover.setBackgroundDrawable(null);
            String url = track.getCoverUrl();
            Glide.with(getApplicationContext()).load(url).dontAnimate()
                    .error(R.drawable.ic_song_play_activity_cover).into(mIvCover);
        }
        // Rendering any track marks the speaker as online and closes a "can not connect" popup
        // that is still open.
        mTvMeizuMusic.setVisibility(View.INVISIBLE);
        mIsOnline = true;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * For non-Wi-Fi sources (AirPlay, Bluetooth, line-in), the title and artist are replaced by
     * the source label and the controls stop accepting clicks. An A8IsWifiEvent(false) is posted
     * for other listeners.
     */
    private void isNotWifiPlayView() {
        EventBus.getDefault().post(new A8Util.A8IsWifiEvent(false));
        mTvMeizuMusic.setVisibility(View.VISIBLE);
        mTvSongName.setVisibility(View.GONE);
        mTvArtist.setVisibility(View.GONE);
        mRlPlayControl.setClickable(false);
        mRlCvCollectSong.setClickable(false);
        mRlPlay.setClickable(false);
        mRlNext.setClickable(false);
        mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
        mIvCover.setBackgroundResource(R.drawable.ic_default_oval);
    }

    /**
     * Restores the Wi-Fi layout, posts A8IsWifiEvent(true) and re-renders the stored track,
     * because the title and artist were hidden while another source was active.
     */
    private void isWifiPlayView() {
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
     * The intent names both an action and this app's package, so startService targets that one
     * package's service. The IP and MSG 13 go in the bundle, and the MAC is added as a separate
     * "deviceMac" extra.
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

    /**
     * Same service target as startMusicService, but it carries only MSG 11, with no IP or MAC.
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

    /**
     * The popup is created on first use and reused while mPopupWindow is non-null; the dismiss
     * paths null it, so the next show builds a new one. The size uses integer division first: a
     * screen 1080 wide gives 1080/8*7 = 945, and a height of 1920 gives 960.
     */
    private void showPopupWindow() {
        mDisplay = true;
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_a8_can_not_connect, null);
            int width = MeizuA8Utils.getScreenWidth(this) / 8 * 7;
            int height = (int) (MeizuA8Utils.getScreenHeight(this) * 0.5);
            mPopupWindow = new PopupWindow(contentView, width, height);
            TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_a8_confirm);
            tvConfirm.setOnClickListener(this);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRlMusichomeBg.setVisibility(View.GONE);
                    mDisplay = false;
                }
            });
        }
        // The dimming layer is shown before the popup, and the popup's dismiss listener hides it
        // again. showAtLocation needs mRlA8MusicHome to be bound by the subclass.
        if (mRlMusichomeBg != null) {
            mRlMusichomeBg.setVisibility(View.VISIBLE);
        }
        mPopupWindow.showAtLocation(mRlA8MusicHome, Gravity.CENTER, 0, 0);
        LogUtil.e(TAG, "mLockPopupWindow is not null");
    }

    /**
     * One listener serves every clickable id. The shared intent is only filled and sent by the
     * play and next branches.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Closing the popup here opens the configuration activity with CONFIG_NEW set to true.
            case R.id.tv_a8_confirm:
                Log.w(TAG, "click tv_a8_confirm");
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                Intent confirmIntent = new Intent(mContext, MeizuA8ConfigActivity.class);
                confirmIntent.putExtra("CONFIG_NEW", true);
                startActivity(confirmIntent);
                break;
            // Tracks whose cp is "dlan_player" open PlayActivity; everything else, including a
            // null current track, opens MotingPlayActivity. The play mode and favourite flag are
            // passed along.
            case R.id.rl_play_control:
                if (mIsOnline) {
                    Intent playIntent;
                    Track currentTrack = getCurrentPlaySong();
                    if (currentTrack != null && "dlan_player".equals(currentTrack.getCp())) {
                        playIntent = new Intent(this, PlayActivity.class);
                    } else {
                        playIntent = new Intent(this, MotingPlayActivity.class);
                    }
                    playIntent.putExtra("playMode", mPlayMode);
                    playIntent.putExtra("isFavourite", mIsFavourite);
                    startActivity(playIntent);
                } else {
                    ToastUtil.show(mContext, R.string.a8_tracks_synchronize_track_info);
                }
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
            // The icon flips as soon as the command is sent (MSG 2 while playing, MSG 15 while
            // paused), and a later play-state broadcast sets it again through updatePlayState.
            // While buffering, or before any state is known, the click sends nothing.
            case R.id.rl_music_play:
                if (isPlaying && !isBuffering) {//播放状态，暂停
                    Log.d(TAG, "pause cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 2);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                } else if (isPause && !isBuffering) {//暂停状态 播放
                    Log.d(TAG, "play cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_pause_a8);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 15);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                }
                break;
            // Next is sent as MSG 6 whatever the current play state is.
            case R.id.rl_music_next:
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                intent.putExtra("MSG", 6);
                intent.setPackage("com.meizu.lifekit.a8");
                startService(intent);
                break;
            default:
                break;
        }
    }

    //add to fav
    public void addFavourite() {
        // Only acts when the track is not already a favourite. A play URL containing ".m3u8" is
        // refused with a tip toast, and a null track or null IP shows a failure toast and resets
        // the white icon.
        if (!mIsFavourite) {
            Track track = getCurrentPlaySong();
            if (track != null && track.getPlayUrl() != null && track.getPlayUrl().contains(".m3u8")) {
                ToastUtil.show(A8BaseReceiverActivity.this, getString(R.string.a8_collect_tips));
            } else {
                // The request body is Gson JSON of the form {"trackList":[track]}, and the URL is
                // built with the "AddFavourite" command. Reply handling is wrapped in
                // runOnUiThread, so the toasts and view changes run on the main thread whichever
                // thread the listener calls back on.
                ArrayList<Track> trackList = new ArrayList<Track>();
                if (track != null) {
                    trackList.add(track);
                    if (mCurrentSpeakrIP != null) {
                        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766",
                                "AddFavourite");
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("trackList", trackList);
                        mParams = mGson.toJson(data);
                        MeizuA8Utils.addFavourite(new RequestListener() {
                            @Override
                            public void onSuccess(String json) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "收藏成功");
                                        mCvCollectSong.setState(CollectingView.Stage.CANCEL);
                                        ToastUtil.show(mContext, R.string.a8_add_favourite_success);
                                        updateMyMusicFragmentUI();
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                Log.d(TAG, "收藏失败");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                                    }
                                });
                            }
                        }, url, mParams);
                        // mIsFavourite becomes true once the request is sent, before any reply
                        // arrives. The next status broadcast replaces it with the speaker's
                        // isFavorite value.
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
     * Unlike addFavourite, this does not check mIsFavourite, and it clears the flag only on
     * success, on the UI thread. When the IP is null, no request is made and no toast is shown.
     */
    public void removeFavourite() {
        Track track = getCurrentPlaySong();
        ArrayList<Track> trackList = new ArrayList<Track>();
        if (track != null) {
            trackList.add(track);
            if (mCurrentSpeakrIP != null) {
                String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766",
                        "RemoveFavourite");
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("trackList", trackList);
                mParams = mGson.toJson(data);
                MeizuA8Utils.removeFavourite(new RequestListener() {
                    @Override
                    public void onSuccess(String json) {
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
                    public void onError(String error) {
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
     * Returns null for a missing list or an out-of-range index. For example, an index of 5 with 5
     * tracks yields null, and the click and favourite code handle that case.
     */
    public Track getCurrentPlaySong() {
        if (mTrackList == null || mTrackIndex < 0 || mTrackIndex >= mTrackList.size()) {
            return null;
        }
        return mTrackList.get(mTrackIndex);
    }

    /**
     * Finds the fragment by the tag "mymotingfragment". If it is not attached, nothing is
     * refreshed; otherwise its data, speakers and collects views are reloaded.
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
     * Only the background drawable changes here (red for a favourite, white otherwise); the
     * CollectingView stage is set separately by the favourite callbacks.
     */
    public void updateCollectView(boolean isCollection) {
        if (isCollection) {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_red);
        } else {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
        }
    }
    /**
     * An inner class, so it writes the activity's fields directly. Registered without a Handler,
     * it runs on the main thread. The four actions are tested with separate ifs, so each intent is
     * compared against every branch.
     */
    public class MusicStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "MusicStatusReceiver:action " + action);
            if (action == null) return;
            // The raw string is kept in mPlayStartMess even when it is null. The parse only runs
            // if the text contains "playList". The track list sits under playList.trackList, while
            // trackIndex, isFavorite and playMode are optional top-level primitives.
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                String jsonMess = bundle.getString("playList");
                mPlayStartMess = jsonMess;
                if (jsonMess == null) return;
                if (jsonMess.contains("playList")) {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject json = jsonParser.parse(jsonMess).getAsJsonObject();

                        JsonObject obj = json.getAsJsonObject("playList");
                        if (obj == null) return;
                        mPlayList = mGson.fromJson(obj, PlayList.class);
                        JsonArray array = obj.getAsJsonArray("trackList");
                        mTrackList = mGson.fromJson(array, new TypeToken<List<Track>>() {
                        }.getType());
                        // For example,
                        // {"playList":{"trackList":[a,b,c]},"trackIndex":2,"isFavorite":1,"playMode":0}
                        // gives track c, a red collect icon and play mode 0. A missing key keeps
                        // the previous value.
                        JsonElement indexElement = json.getAsJsonPrimitive("trackIndex");
                        if (indexElement != null && indexElement.isJsonPrimitive()) {
                            mTrackIndex = indexElement.getAsInt();
                        }
                        JsonElement isFavoriteElement = json.getAsJsonPrimitive("isFavorite");
                        if (isFavoriteElement != null && isFavoriteElement.isJsonPrimitive()) {
                            mIsFavourite = isFavoriteElement.getAsInt() == 1;
                            updateCollectView(mIsFavourite);
                        }
                        JsonElement playModeJsonElement = json.getAsJsonPrimitive("playMode");
                        if (playModeJsonElement != null && playModeJsonElement.isJsonPrimitive()) {
                            mPlayMode = playModeJsonElement.getAsInt();
                        }
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "playList parse error = " + e.getMessage());
                        return;
                    }
                    updatePlayStatus(mTrackList, mTrackIndex);
                }
                // These run even when the payload text lacks "playList", so the adapter hook and
                // the connection-status query still follow every play-start broadcast that carries
                // a non-null playList string.
                notifyAdapter();
                A8ServerWrapper.getInstance().queryConStatus(mContext, mCurrentSpeakrIP);
            }
            // A null state skips updatePlayState but still triggers the connection-status query.
            if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                String state = bundle.getString("state");
                if (state != null) {
                    updatePlayState(state);
                }
                A8ServerWrapper.getInstance().queryConStatus(mContext, mCurrentSpeakrIP);
            }
            // "Wifi" restores the normal view. Any other non-empty type switches to the source
            // label, with text set only for AirPlay, BlueTooth and LineIn; other types keep the
            // previous label text. A null or empty type sets isWifiPlay only and changes no view.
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
                            mTvMeizuMusic.setText(R.string.bluetooth_play);
                        } else if (type.equals("LineIn")) {
                            mTvMeizuMusic.setText(R.string.linein_play);
                        }
                    }
                }
            }
            // Carries a full Status JSON. A parse failure, or a missing data object, stops
            // processing. Otherwise the favourite flag (1 means true), play mode, play list and EQ
            // mode are taken from it.
            if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                mStatusMess = bundle.getString("status");
                if (mStatusMess == null) return;
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject json = jsonParser.parse(mStatusMess).getAsJsonObject();
                    mStatus = mGson.fromJson(json, Status.class);
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "status parse error = " + e.getMessage());
                    return;
                }
                if (mStatus == null || mStatus.getData() == null) return;
                mStatus.getData().getInputSource();
                mIsFavourite = mStatus.getData().getIsFavorite() == 1;
                updateCollectView(mIsFavourite);
                LogUtil.e(TAG, "mStatus = " + mGson.toJson(mStatus.getData()));
                mPlayMode = mStatus.getData().getPlayMode();
                mPlayList = mStatus.getData().getPlayList();
                MeizuA8Utils.saveOrUpdateEqmode(mContext, mStatus.getData().getEQMode());
                // The track list, index and play state are only applied when both the play list
                // and its track list are present; otherwise the previous tracks stay on screen,
                // although mPlayList itself has already been replaced.
                if (mPlayList != null) {
                    mTrackList = mPlayList.getTrackList();
                    if (mTrackList != null) {
                        mTrackIndex = mStatus.getData().getTrackIndex();
                        String state = mStatus.getData().getStatus();
                        Log.d(TAG, "音箱状态为=" + state);
                        if (state != null) {
                            updatePlayState(state);
                        }
                        notifyAdapter();
                        updatePlayStatus(mTrackList, mTrackIndex);
                    }
                }
            }
        }
    }
}
