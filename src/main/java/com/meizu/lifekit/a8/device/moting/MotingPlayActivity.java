/*
 * Runs the now-playing screen for a networked speaker: it shows the current track, progress, play
 * mode and favourite state, and sends playback commands as intents to the app's music service,
 * each marked by an integer "MSG" code. The service reports back through broadcasts, and the inner
 * receiver writes what they carry into mPlayList, mTrackList, mTrackIndex and the play flags, then
 * redraws the screen from those fields. Favourites, user playlists, the sleep timer and the
 * speaker's queue are changed by HTTP calls to the speaker's IP on port 7766, and their callbacks
 * reach the UI through mUIHandler or runOnUiThread. Four popups hang below the control bar or
 * device name: play list, sleep timer, add-to-playlist and speaker switch. They share the
 * mRlPlayActivity backdrop and the display flags, and dismissPopupWindown keeps the first three
 * apart. Deleting tracks first snapshots the list into mOldPlayList/mOldTrackIndex, so
 * updateTrackIndex can choose the next track once the server has answered.
 */
package com.meizu.lifekit.a8.device.moting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.StatusbarColorUtils;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.SearchSpeakerByIpActivity;
import com.meizu.lifekit.a8.device.adapter.PlayListAdapter;
import com.meizu.lifekit.a8.device.adapter.RingtoneAdapter;
import com.meizu.lifekit.a8.device.adapter.SpeakerSwitchAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.CollectingView;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.device.util.SeekCircle;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.EditDialog;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.AppUtil;
import com.meizu.lifekit.utils.common.CharacterLengthUtil;
import com.meizu.lifekit.utils.common.DensityUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.server.RequestListener;
import com.meizu.lifekit.utils.widget.CircleImageView;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MotingPlayActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    public static final String TAG = MotingPlayActivity.class.getSimpleName();
    /**
     * Codes for the what field of messages to mUIHandler. The five values run on from one base, so
     * no two are equal.
     */
    public static final int UPDATE_PLAY_LIST_SUCCESS = 17459;
    public static final int UPDATE_PLAY_LIST_FAILE = UPDATE_PLAY_LIST_SUCCESS + 1;
    private static final int ADD_CURRENT_SONG_TO_PLAYLIST = UPDATE_PLAY_LIST_SUCCESS + 2;
    private static final int ADD_SONGS_TO_PLAYLIST = UPDATE_PLAY_LIST_SUCCESS + 3;
    private static final int ENABLE_DEVICE_NAME_CLICK = UPDATE_PLAY_LIST_SUCCESS + 4;
    /**
     * Mirrors the speaker state from the last STARTED/PAUSED report or from the last play-button
     * tap. When both isPlaying and isPause are false, for example before any state arrives, the
     * play button does nothing.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    private boolean isBuffering = false;
    /**
     * Play mode from 0 to 3, matching the icons in updatePlayMode. onClick steps through it in
     * that order.
     */
    private int mCurrentPlayMode = 0;
    private String mAlbumName;
    /**
     * Position of the current track in mTrackList and in mPlayList's track list.
     * getCurrentPlaySong indexes with it directly, so it is expected to lie inside the list.
     */
    private int mTrackIndex = 0;
    private PopupWindow mPlayListPopupWindow = null;
    private PopupWindow mSpeakerSwitchPopupWindow = null;
    private PopupWindow mShutdownPopupWindow;
    /**
     * Each flag records whether its popup was last opened by its toolbar button. The dismiss
     * listeners reset them, so a second tap knows whether to close or open.
     */
    private boolean isPlayListDisplay = false;
    private boolean isSpeakerListDisplay = false;
    private boolean isShutdownDisplay = false;
    private boolean isAddSongsPopDisplay = false;
    /**
     * True when the add-to-playlist popup was opened from the add button, so the current song is
     * added. The multi-select "add" action sets it false, and mChosenTrackList is added instead.
     */
    private boolean isAddCurrentSong = true;
    private boolean mIsFavourite = false;
    private WindowManager mWindowManager;
    private RelativeLayout mRlPlayActivity;
    private TextView mTvDeviceName;
    private View mRlback;
    private Activity mContext;

    /**
     * Sleep-timer minutes chosen on the dial. mOldProgrss holds the minutes the speaker reported
     * when the popup opened, and the dismiss listener compares the two.
     */
    private int mProgress = 0;
    private int mOldProgrss = 0;
    /**
     * isTimerEnable is true while the speaker is known to have an active timer. isTimerClosed
     * marks that the user cancelled it in this popup, so the dismiss listener must not send the
     * dial value again.
     */
    private boolean isTimerEnable = true;
    private boolean isTimerClosed = false;
    private int mPlayListCount = 0;
    private boolean isPopupWindownDisplay = false;

    /**
     * isRemoveCurrentSong is set when a deletion removed the playing track. isRemoveSonging is
     * true from the start of a deletion until the playlist request ends, and while it is true the
     * receiver ignores play-start broadcasts so the edited list is not overwritten.
     */
    private boolean isRemoveCurrentSong = false;
    private boolean isRemoveSonging = false;
    /**
     * Snapshot taken before a removal: the old index and a copy of the old track list, which
     * updateTrackIndex walks.
     */
    private int mOldTrackIndex;
    private PlayList mOldPlayList;
    /**
     * Set once the user playlists have loaded. Later openings of the add popup then skip the
     * loading indicator.
     */
    private boolean isSongsListShow = false;

    private MusicPlayDetailStatusReceiver mMusicPlayDetailStatusReceiver;
    private TextView mTvSongName;
    private TextView mTvArtistName;
    private ImageButton mImgBtnPreSong;
    private ImageButton mImgBtnNextSong;
    private ImageButton mImgBtnPlay;
    private ImageButton mImgBtnPlayMode;
    private ImageButton mImgBtnPlayList;
    private ImageButton mImgBtnClock;
    private CollectingView mCvCollectSong;
    private SeekBar mProgressSeekBar;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private ListView mLvPlayList;
    private ListView mLvSpeakerList;
    private RelativeLayout mRlPlayListOperation;
    private PlayListAdapter mPlayListAdapter;
    private TextView mTvCancelSelect;
    private TextView mTvSelectALL;
    private TextView mTvPlayList;
    private View mLlBottom;
    private View mLlDeleteSongs;
    private View mLlAddSongs;
    private PlayList mPlayList;
    /**
     * Duration and elapsed position from the progress broadcast, in the unit that formatTime shows
     * as minutes and seconds. The favourite toggle treats a position of 0 as "nothing playing
     * yet".
     */
    private int mCurrentSongDuration;
    private int mCurrentSongPosition;
    /**
     * Tracks picked in multi-select mode, in list order, for adding or deleting.
     */
    private ArrayList<Track> mChosenTrackList;
    private ImageButton mImgBtnCreate;
    private List<Track> mTrackList;
    /**
     * Row maps built by getDataAdapter for PlayListAdapter. They are rebuilt whenever the list or
     * current index changes.
     */
    private List<HashMap<String, Object>> mDataAdapter;
    private String mCurrentSpeakerMac;
    private String mCurrentSpeakrIP;
    private Callback mGetPlayListCallback;
    private Gson mGson;
    private String mParams;
    private Handler mUIHandler;
    private PopupWindow mAddSongsPopupWindow;
    private SpeakerSwitchAdapter mSpeakerListAdapter;
    ListView mLvPlayListName;
    private RingtoneAdapter mRingtoneAdapter;
    /**
     * User playlists fetched from GetAllUserPlayList. They feed the add-to-playlist list and the
     * duplicate-name check.
     */
    List<PlayList> mSongsList;
    private View mAddSongsView;
    /**
     * Playlist names from the last fetch. isContainAbumName checks new names against them.
     */
    private List<String> mAbumNameList;
    private ImageView mIvSongCover;
    private CircleImageView mCircleImageView;
    private ImageLoaderConfiguration mConfig;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * URL of the cover last given to Glide, so the same cover is not loaded again on every status
     * broadcast.
     */
    private String mImageLoaderUrl;
    private View mScanProgressView;

    /**
     * The base class title bar is hidden because this layout draws its own header with the device
     * name.
     */
    @Override
    public void initTitleBar() {
        mTitleBarLayout.setVisibility(View.GONE);
    }

    /**
     * initView must run before initData, which sets up views such as the play-mode button and the
     * collect view. The receiver is registered after initData because initData creates it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        initData();
        initEvent();
        registerMusicPlayDetailStatusReceiver();
        StatusbarColorUtils.setStatusBarDarkIcon(mContext, false);
    }

    /**
     * Asks the service for a fresh status each time the screen returns, so state changed while the
     * screen was away is redrawn when the reply broadcast arrives.
     */
    @Override
    protected void onResume() {
        getStatus();
        super.onResume();
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMusicPlayDetailStatusReceiver);
    }


    public void initView() {
        mRlPlayActivity = (RelativeLayout) findViewById(R.id.rl_bg_cover);
        mTvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mRlback = findViewById(R.id.rl_back);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mTvSongName = (TextView) findViewById(R.id.tv_music_name);
        mTvArtistName = (TextView) findViewById(R.id.tv_singer);
        mImgBtnPreSong = (ImageButton) findViewById(R.id.img_btn_pre);
        mImgBtnNextSong = (ImageButton) findViewById(R.id.img_btn_next);
        mImgBtnPlay = (ImageButton) findViewById(R.id.img_btn_operation);
        mImgBtnPlayMode = (ImageButton) findViewById(R.id.img_btn_play_mode);
        mImgBtnPlayList = (ImageButton) findViewById(R.id.img_btn_play_list);
        mImgBtnClock = (ImageButton) findViewById(R.id.img_btn_clock);
        mCvCollectSong = (CollectingView) findViewById(R.id.cv_collect_song);
        mImgBtnCreate = (ImageButton) findViewById(R.id.img_btn_add);
        mProgressSeekBar = (SeekBar) findViewById(R.id.seekbar_progress);
        mRlPlayListOperation = (RelativeLayout) findViewById(R.id.rl_play_control);

        mLlBottom = findViewById(R.id.ll_bottom);
        mLlAddSongs = findViewById(R.id.ll_add_song);
        mLlDeleteSongs = findViewById(R.id.ll_delete_song);
        mIvSongCover  = (ImageView) findViewById(R.id.iv_song_cover);
        mCircleImageView = (CircleImageView) findViewById(R.id.iv_song_cover1);
    }

    /**
     * Loads the current speaker and the initial UI state, builds the image loader and creates
     * mUIHandler. The IP is looked up only when a MAC is stored; otherwise it stays null, and the
     * favourite actions check for that.
     */
    public void initData() {
        mContext = this;
        mCurrentSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(this);

        if(!TextUtils.isEmpty(mCurrentSpeakerMac)){
            mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mCurrentSpeakerMac);
        }
        mIvBack.setImageDrawable(getResources().getDrawable(R.drawable.back));
        Intent intent = getIntent();
        // Play mode and favourite state come from the launching intent until the first broadcast
        // replaces them. Both default to 0/false.
        mCurrentPlayMode = intent.getIntExtra("playMode", 0);
        updatePlayMode(mCurrentPlayMode);
        mIsFavourite = intent.getBooleanExtra("isFavourite", false);
        updateCollectView(mIsFavourite);

        SpeakerDevice speakerDevice = MeizuA8Utils.findCurrentSpeaker(this);
        if (speakerDevice != null) {
            mTvDeviceName.setText(speakerDevice.getDeviceName());
        }
        mGson = new Gson();
        mMusicPlayDetailStatusReceiver = new MusicPlayDetailStatusReceiver();
        // Cover images for list rows are cached in memory and on disk as RGB_565 with rounded
        // corners. The shared ImageLoader instance is initialised with this config and later
        // handed to PlayListAdapter.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(40))
                .build();
        mConfig = new ImageLoaderConfiguration
                .Builder(this)
                .defaultDisplayImageOptions(mOptions)
                .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(mConfig);
        mWindowManager = getWindowManager();
        // Created on the main thread in onCreate, so messages posted from HTTP callbacks run their
        // toasts, popup changes and new requests on the UI thread.
        mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_PLAY_LIST_SUCCESS:
                        ToastUtil.show(mContext, R.string.a8_update_song_list_success);
                        if (mAddSongsPopupWindow != null && mAddSongsPopupWindow.isShowing()) {
                            dismissAddSongsPopupWindow();
                        }
                        break;
                    case UPDATE_PLAY_LIST_FAILE:
                        ToastUtil.show(getApplicationContext(), R.string.a8_update_song_list_failed);
                        if (mAddSongsPopupWindow != null && mAddSongsPopupWindow.isShowing()) {
                            dismissAddSongsPopupWindow();
                        }
                        break;
                    // Builds a new playlist named mAlbumName that holds only the current track and
                    // posts it to AddUserPlayList. The reply comes back as
                    // UPDATE_PLAY_LIST_SUCCESS or UPDATE_PLAY_LIST_FAILE.
                    case ADD_CURRENT_SONG_TO_PLAYLIST:
                        PlayList playList = new PlayList();
                        playList.setAlbumName(mAlbumName);
                        ArrayList<Track> trackList = new ArrayList<Track>();
                        trackList.add(getCurrentPlaySong());
                        playList.setTrackList(trackList);
                        Map<String, PlayList> params = new HashMap<String, PlayList>();
                        params.put("playList", playList);
                        String param = mGson.toJson(params);
                        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "AddUserPlayList");
                        updateUserPlayList(url, param);
                        break;
                    // Same as above, but with the tracks picked in multi-select. The cover comes
                    // from the first chosen track, so the list must not be empty; the ll_add_song
                    // path opens the popup only when it is not.
                    case ADD_SONGS_TO_PLAYLIST:
                        PlayList playLists = new PlayList();
                        playLists.setAlbumName(mAlbumName);
                        playLists.setAlbumCoverUrl(mChosenTrackList.get(0).getCoverUrl());
                        playLists.setAlbumId("null");
                        playLists.setArtistName("null");
                        playLists.setArtistName("null");
                        playLists.setTrackList(mChosenTrackList);
                        Map<String, Object> param1 = new HashMap<String, Object>();
                        param1.put("playList", playLists);
                        String param2 = mGson.toJson(param1);
                        String url1 = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "AddUserPlayList");
                        updateUserPlayList(url1, param2);
                        break;
                    // Shows the device name as clickable again once the speaker popup has been
                    // gone for 200 ms. The delay is set by that popup's dismiss listener.
                    case ENABLE_DEVICE_NAME_CLICK:
                        findViewById(R.id.tv_device_name).setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        };
        // Reads the speaker volume off the main thread into the inherited mSpeakerVolumn field.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSpeakerVolumn = MeizuA8Utils.getSpeakerVolume(mCurrentSpeakerMac);
            }
        });
        mCvCollectSong.setBackgroundResId(R.drawable.mz_collect_red,R.drawable.mz_collect_white);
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
    }

    /**
     * Adds the current track to the speaker's favourites with an AddFavourite POST. A track whose
     * play URL contains ".m3u8" is refused with a tip. Without an IP only a failure toast appears.
     * mIsFavourite turns true as soon as the request is sent, before the reply, so the next tap
     * takes the remove path.
     */
    public void addFavourite() {
        if (!mIsFavourite) {
            Track track = getCurrentPlaySong();
            ArrayList<Track> trackList = new ArrayList<Track>();
            if (track != null) {
                if(track.getPlayUrl() != null && track.getPlayUrl().contains(".m3u8")){
                    ToastUtil.show(this,getString(R.string.a8_collect_tips));
                    return;
                }
                trackList.add(track);

                if(mCurrentSpeakrIP != null){
                    String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "AddFavourite");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("trackList", trackList);
                    mParams = mGson.toJson(params);
                    MeizuA8Utils.addFavourite(new RequestListener() {
                        @Override
                        public void onSuccess(String response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCvCollectSong.setState(CollectingView.Stage.CANCEL);
                                    ToastUtil.show(MotingPlayActivity.this, R.string.a8_add_favourite_success);
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(MotingPlayActivity.this, R.string.a8_add_favourite_fail);
                                }
                            });
                        }
                    }, url, mParams);
                    mIsFavourite = true;
                }else{
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                        }
                    });
                }
            }

        }
    }

    /**
     * Removes the current track from favourites with a RemoveFavourite POST and sets mIsFavourite
     * false once the request is sent. If the success reply arrives while the current album name
     * equals the favourites literal, the track also leaves the local list and playback moves on,
     * because that list is the favourites list.
     */
    public void removeFavourite() {
        final Track track = getCurrentPlaySong();
        ArrayList<Track> trackList = new ArrayList<Track>();
        if (track != null) {
            trackList.add(track);
            if(mCurrentSpeakrIP != null){
                String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "RemoveFavourite");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("trackList", trackList);
                mParams = mGson.toJson(params);
                MeizuA8Utils.removeFavourite(new RequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCvCollectSong.setState(CollectingView.Stage.COLLECTED);
                                ToastUtil.show(MotingPlayActivity.this, R.string.a8_remove_favourite_success);
                                // The snapshot has to be taken before the removal, because
                                // updateTrackIndex walks the old list from mOldTrackIndex to find
                                // the next surviving track. startPlayMusic then sends the
                                // shortened list.
                                if("我的收藏".equals(mPlayList.getAlbumName())){
                                    mOldTrackIndex = mTrackIndex;
                                    mOldPlayList = new PlayList();
                                    ArrayList<Track> trackArrayList = new ArrayList<Track>();
                                    trackArrayList.addAll(mPlayList.getTrackList());
                                    mOldPlayList.setTrackList(trackArrayList);
                                    for(int i=0;i<mPlayList.getTrackList().size();i++){
                                        if(track.getTrackID().equals(mPlayList.getTrackList().get(i).getTrackID())){
                                            mPlayList.getTrackList().remove(i);
                                            break;
                                        }
                                    }
                                    updateTrackIndex();
                                    startPlayMusic();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(MotingPlayActivity.this, R.string.a8_remove_favourite_fail);
                            }
                        });
                    }
                }, url, mParams);
                mIsFavourite = false;
            }else{
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(mContext, R.string.a8_remove_favourite_fail);
                    }
                });
            }

        }
    }

    /**
     * Sends the header, transport, toolbar and multi-select bar views to onClick. Calling
     * setOnClickListener twice on the same view just replaces the same listener. The seek bar's
     * drag end is handled by SeekBarChangeListener.
     */
    public void initEvent() {
        mTvDeviceName.setOnClickListener(this);
        mRlback.setOnClickListener(this);
        mProgressSeekBar.setOnClickListener(this);
        mImgBtnPreSong.setOnClickListener(this);
        mImgBtnPreSong.setOnClickListener(this);
        mImgBtnNextSong.setOnClickListener(this);
        mImgBtnPlay.setOnClickListener(this);
        mImgBtnPlayMode.setOnClickListener(this);
        mImgBtnPlayList.setOnClickListener(this);
        mImgBtnClock.setOnClickListener(this);
        mCvCollectSong.setOnClickListener(this);
        mImgBtnCreate.setOnClickListener(this);
        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
        mTvDeviceName.setOnClickListener(this);
        mLlBottom.setOnClickListener(this);
        mLlAddSongs.setOnClickListener(this);
        mLlDeleteSongs.setOnClickListener(this);
        mTvDeviceName.setOnClickListener(this);
    }

    /**
     * Listens for play start, progress, state change, full status and connection type, all handled
     * by MusicPlayDetailStatusReceiver.
     */
    public void registerMusicPlayDetailStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.lifekit.play_start.action_china");
        intentFilter.addAction("com.meizu.ifekit.play_progress_change.action_china");
        intentFilter.addAction("com.meizu.lifekit.play_state_change.action_china");
        intentFilter.addAction("com.meizu.ifekit.update_play_status.action_china");
        intentFilter.addAction("CONNECT_TYPE");
        registerReceiver(mMusicPlayDetailStatusReceiver, intentFilter);
    }

    /**
     * Hands the current MAC and IP back to the caller, which can differ from the ones at launch if
     * a speaker was picked in the switch popup.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        LogUtil.e(TAG, "onBackPress mDeviceMac== " + mCurrentSpeakerMac);
        intent.putExtra("deviceMac", mCurrentSpeakerMac);
        intent.putExtra("IP", mCurrentSpeakrIP);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * One switch serves the screen's views and the views inside the popups, which register this
     * activity as their listener.
     */
    @Override
    public void onClick(View v) {
        LogUtil.e(TAG, "onClick ");
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.cv_collect_song:
                // An elapsed position of 0 counts as no track playing, so favouriting is refused
                // until a progress broadcast reports a later position.
                if (mCurrentSongPosition == 0) {
                    ToastUtil.show(this,R.string.a8_add_favourite_fail);
                    return;
                }
                if (mIsFavourite) {
                    removeFavourite();
                } else {
                    addFavourite();
                }
                break;
            case R.id.tv_cancel:
                exitChoiceMode();
                break;
            case R.id.popup_mask_layer:
                LogUtil.e(TAG, "onClick popup_mask_layer");
                dismissPopupWindown();
                break;
            case R.id.tv_find_device:
                Intent searchByIpIntent = new Intent(MotingPlayActivity.this, SearchSpeakerByIpActivity.class);
                startActivity(searchByIpIntent);
                mSpeakerSwitchPopupWindow.dismiss();
                break;
            case R.id.tv_device_name:
                if (mSpeakerSwitchPopupWindow != null)
                    LogUtil.e(TAG, "mSpeakerSwitchPopupWindow.isShowing() = " + mSpeakerSwitchPopupWindow.isShowing());
                if (mSpeakerSwitchPopupWindow != null && mSpeakerSwitchPopupWindow.isShowing()) {
                    LogUtil.e(TAG, "dismiss() = ");
                    mSpeakerSwitchPopupWindow.dismiss();
                } else {
                    LogUtil.e(TAG, "show() = ");
                    showSpeakerSwitchPopupWindow();
                }
                break;
            // Every transport command is an intent with the MUSIC_SERVICE action aimed at the app
            // package. The "MSG" extra picks the command; code 5 is sent for the previous button.
            case R.id.img_btn_pre:
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                intent.putExtra("MSG", 5);
                intent.setPackage("com.meizu.lifekit.a8");
                startService(intent);
                break;
            // The icon and flags change at once, before the service confirms. A later
            // play_state_change broadcast sets them again through updatePlayState.
            case R.id.img_btn_operation:
                if (isPlaying) {
                    Log.d(TAG, "pause cmd");
                    mImgBtnPlay.setBackgroundResource(R.drawable.ic_start_play);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 2);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                    isPlaying = false;
                    isPause = true;
                } else if (isPause) {
                    Log.d(TAG, "play cmd");
                    mImgBtnPlay.setBackgroundResource(R.drawable.ic_pause_normal);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 15);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                    isPause = false;
                    isPlaying = true;
                }
                break;
            case R.id.img_btn_next:
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                intent.putExtra("MSG", 6);
                intent.setPackage("com.meizu.lifekit.a8");
                startService(intent);
                break;
            // Steps the mode 0 → 1 → 2 → 3 → 0 and sets the matching icon, then sends the new mode
            // with code 17. For example, mode 2 (repeat all) becomes 3 (single repeat).
            case R.id.img_btn_play_mode:
                if (mCurrentPlayMode == 0) {
                    mCurrentPlayMode = 1;
                    mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_random_normal);
                } else if (mCurrentPlayMode == 1) {
                    mCurrentPlayMode = 2;
                    mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_repeat_all_normal);
                } else if (mCurrentPlayMode == 2) {
                    mCurrentPlayMode = 3;
                    mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_single_repeat_normal);
                } else if (mCurrentPlayMode == 3) {
                    mCurrentPlayMode = 0;
                    mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_repeat_order);
                }
                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                intent.putExtra("MSG", 17);
                intent.setPackage("com.meizu.lifekit.a8");
                intent.putExtra("currentPlayMode", mCurrentPlayMode);
                startService(intent);
                break;
            // dismissPopupWindown closes whichever popup is showing and reports which one. A
            // result of 0 means the play list itself was open, so the tap only closes it. Any
            // other result, such as 1 when the timer popup was open, lets the play list open in
            // the same tap.
            case R.id.img_btn_play_list:
                if (dismissPopupWindown() != 0) {
                    if (!isPlayListDisplay) {
                        showPlayListPopupWindow();
                        mImgBtnPlayList.setBackgroundResource(R.drawable.ic_play_list_close);
                        isPlayListDisplay = true;
                    } else {
                        isPlayListDisplay = false;
                        mPlayListPopupWindow.dismiss();
                    }
                }
                break;
            // Same pattern for the timer popup, which dismissPopupWindown reports as 1.
            case R.id.img_btn_clock:
                if (dismissPopupWindown() != 1) {
                    if (!isShutdownDisplay) {
                        showShutdownPopupWindow();
                        mImgBtnClock.setBackgroundResource(R.drawable.ic_play_list_close);
                        isShutdownDisplay = true;
                    } else {
                        isShutdownDisplay = false;
                        mShutdownPopupWindow.dismiss();
                    }
                }
                break;
            // Same pattern for the add popup, which is reported as 2. A current track streamed
            // from an ".m3u8" URL cannot be added, so the popup is not opened for it.
            case R.id.img_btn_add:
                if (dismissPopupWindown() != 2) {
                    Track currentTrack = getCurrentPlaySong();
                    if(currentTrack != null && currentTrack.getPlayUrl() != null && currentTrack.getPlayUrl().contains(".m3u8")){
                        ToastUtil.show(this,getString(R.string.a8_adding_songs_tip));
                        return;
                    }

                    if (!isAddSongsPopDisplay) {
                        Log.d(TAG, "show AddSongsPopDisplay");
                        showAddSongPopupWindow();
                        mImgBtnCreate.setBackgroundResource(R.drawable.ic_play_list_close);
                        isAddSongsPopDisplay = true;
                        isAddCurrentSong = true;
                    } else {
                        Log.d(TAG, "close AddSongsPopDisplay");
                        isAddSongsPopDisplay = false;
                        if (mAddSongsPopupWindow != null && mAddSongsPopupWindow.isShowing()) {
                            mAddSongsPopupWindow.dismiss();
                        }
                    }
                }
                break;
            // Collects the checked rows by position from mTrackList. This relies on the adapter
            // rows being in mTrackList order, as getDataAdapter builds them. An empty pick or any
            // ".m3u8" track stops here. Otherwise the play list closes and the add popup opens
            // with isAddCurrentSong false.
            case R.id.ll_add_song:
                isAddCurrentSong = false;
                mChosenTrackList = new ArrayList<Track>();
                for (int i = 0; i < mPlayListAdapter.getCount(); i++) {
                    if (mLvPlayList.isItemChecked(i)) {
                        mChosenTrackList.add(mTrackList.get(i));
                    }
                }
                if (mChosenTrackList == null || mChosenTrackList.isEmpty()) {
                    ToastUtil.show(this, R.string.a8_select_songs_tips);
                } else {
                    for (int i = 0; i < mChosenTrackList.size(); i++) {
                        if (mChosenTrackList.get(i).getPlayUrl() != null && mChosenTrackList.get(i).getPlayUrl().contains(".m3u8")) {
                            ToastUtil.show(this, getString(R.string.a8_adding_songs_tip));
                            return;
                        }
                    }
                    mPlayListPopupWindow.dismiss();
                    isPlayListDisplay = false;
                    mLlBottom.setVisibility(View.GONE);
                    mRlPlayListOperation.setVisibility(View.VISIBLE);
                    mImgBtnPlayList.setBackgroundResource(R.drawable.ic_list_select);
                    showAddSongPopupWindow();
                }
                break;
            // Deletes the checked tracks locally, then syncs with the speaker. The snapshot of the
            // old list and index is taken first, for updateTrackIndex.
            case R.id.ll_delete_song:
                mOldTrackIndex = mTrackIndex;
                mOldPlayList = new PlayList();
                ArrayList<Track> trackArrayList = new ArrayList<Track>();
                trackArrayList.addAll(mPlayList.getTrackList());
                mOldPlayList.setTrackList(trackArrayList);
                mChosenTrackList = new ArrayList<Track>();
                for (int i = 0; i < mPlayListAdapter.getCount(); i++) {
                    if (mLvPlayList.isItemChecked(i)) {
                        mChosenTrackList.add(mTrackList.get(i));
                    }
                }
                final Track track = getCurrentPlaySong();
                if (!mChosenTrackList.isEmpty()) {
                    // Each chosen track removes the first entry with the same track ID from
                    // mPlayList.
                    isRemoveSonging = true;
                    for (int i = 0; i < mChosenTrackList.size(); i++) {
                        for (int j = 0; j < mPlayList.getTrackList().size(); j++) {
                            if (mPlayList.getTrackList().get(j).getTrackID().equals(mChosenTrackList.get(i).getTrackID())) {
                                mPlayList.getTrackList().remove(j);
                                break;
                            }
                        }
                    }
                    // Finds where the current track now sits. For example, with A,B,C,D, C playing
                    // at index 2 and B deleted, the list is A,C,D: i=0 sets 0 and true, then i=1
                    // matches C, giving index 1 and false. If C itself was deleted, every step
                    // sets 0 and true.
                    for (int i = 0; i < mPlayList.getTrackList().size(); i++) {
                        Log.d(TAG, mPlayList.getTrackList().get(i).getTrackID());
                        if (mPlayList.getTrackList().get(i).getTrackID().equals(track.getTrackID())) {
                            mTrackIndex = i;
                            isRemoveCurrentSong = false;
                            break;
                        } else {
                            mTrackIndex = 0;
                            isRemoveCurrentSong = true;
                        }
                    }

                    // Fetches all user playlists. If the edited list's album ID matches a stored
                    // one, the whole edited list is posted to UpdateUserPlayList. If the album ID
                    // equals the favourites literal, the chosen tracks go to the service's
                    // remove-favourite command instead. A null reply or a non-zero status ends the
                    // deletion state with a failure toast.
                    final String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "GetAllUserPlayList");
                    HttpUtils.doGetAsyn(url, new Callback() {
                        @Override
                        public void onRequestComplete(String result) {
                            if (result == null) {
                                LogUtil.e(TAG, "request error");
                                isRemoveSonging = false;
                                ToastUtil.show(getApplication(), getString(R.string.a8_update_song_list_failed));
                            } else {
                                JsonParser parser = new JsonParser();
                                JsonObject object = parser.parse(result).getAsJsonObject();
                                JsonElement statusElement = object.getAsJsonPrimitive("status");
                                int status = -1;
                                if (statusElement.isJsonPrimitive()) {
                                    status = statusElement.getAsInt();
                                }
                                if (status == 0) {
                                    JsonObject data = object.getAsJsonObject("data");
                                    JsonArray songArray = data.getAsJsonArray("playList");
                                    mSongsList = mGson.fromJson(songArray, new TypeToken<List<PlayList>>() {
                                    }.getType());
                                    if (!"我的收藏".equals(mPlayList.getAlbumId())) {
                                        // 更新歌单
                                        for (int i = 0; i < mSongsList.size(); i++) {
                                            if (mSongsList.get(i).getAlbumId().equals(mPlayList.getAlbumId())) {
                                                String updatePlaylistUrl = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdateUserPlayList");

                                                HashMap<String, Object> params = new HashMap<String, Object>();
                                                params.put("playList", mPlayList);
                                                updateUserPlayList(updatePlaylistUrl, mGson.toJson(params));
                                                break;
                                            }
                                        }
                                        setAbumNameList(mSongsList);
                                    } else {
                                        // 更新收藏
                                        if (mChosenTrackList != null) {
                                            removeFavourite(mChosenTrackList);
                                        }
                                    }
                                    // When the playing track was deleted, updateTrackIndex picks
                                    // the next surviving track after the old position and playback
                                    // restarts there. Otherwise only the speaker's queue is
                                    // replaced through UpdatePlayList, so the current song keeps
                                    // playing.
                                    if (isRemoveCurrentSong) {
                                        mTrackIndex = updateTrackIndex();
                                        startPlayMusic();
                                    } else {
                                        updateSpeakerPlayList();
                                    }
                                    isRemoveSonging = false;
                                    // The list view and adapter are refreshed through
                                    // runOnUiThread so the new rows and highlight index are
                                    // applied on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTrackList = mPlayList.getTrackList();
                                            mDataAdapter = getDataAdapter(mPlayList.getTrackList(), mTrackIndex);
                                            mPlayListAdapter.setItems(mDataAdapter);
                                            mPlayListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    LogUtil.e(TAG, "get all user play list error");
                                    isRemoveSonging = false;
                                    ToastUtil.show(getApplication(), getString(R.string.a8_update_song_list_failed));
                                }
                            }
                        }

                        @Override
                        public void onRequestFail(Request request, IOException e) {
                            LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                            isRemoveSonging = false;
                        }
                    });

                }
                // Choice mode ends whether or not anything was picked.
                mLlBottom.setVisibility(View.GONE);
                mRlPlayListOperation.setVisibility(View.VISIBLE);
                updateSelectedCount();
                exitChoiceMode();
                break;
            case R.id.tv_add_device:
                // After the user confirms, the speaker popup closes, the configuration screen
                // opens in new-device mode and this screen finishes.
                final LifeKitAlertDialog alertDialog = new LifeKitAlertDialog(this);
                alertDialog.setMessage(R.string.a8_confirm_to_unbind);
                alertDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpeakerSwitchPopupWindow.dismiss();
                        Intent addDeviceIntent = new Intent(MotingPlayActivity.this, MeizuA8ConfigActivity.class);
                        addDeviceIntent.putExtra("CONFIG_NEW", true);
                        startActivity(addDeviceIntent);
                        finish();
                    }
                });
                alertDialog.show();
                break;
            // Opens a name dialog for a new playlist. A name is refused if it is blank once spaces
            // are removed, if it exactly matches a name from the last playlist fetch, or if
            // CharacterLengthUtil counts it longer than 24. A valid name goes to mAlbumName, and a
            // handler message then builds the playlist from the current song or from the picked
            // tracks.
            case R.id.btn_create_playlist:
                dismissAddSongsPopupWindow();
                final EditDialog editDialog = new EditDialog(this, new EditDialog.OnEditDialogInterface() {
                    @Override
                    public void onConfirm(String string) {
                        if (TextUtils.isEmpty(string.replaceAll(" ", ""))) {
                            ToastUtil.show(MotingPlayActivity.this, R.string.play_list_cannot_be_empty);
                            return;
                        }
                        if (isContainAbumName(string)) {
                            ToastUtil.show(mContext, R.string.play_list_cannot_be_repeat);
                            return;
                        }
                        if (CharacterLengthUtil.length(string) > 24) {
                            ToastUtil.show(MotingPlayActivity.this, R.string.a8_play_list_name_too_long);
                            return;
                        }
                        mAlbumName = string;
                        if (isAddCurrentSong) {
                            mUIHandler.sendEmptyMessage(ADD_CURRENT_SONG_TO_PLAYLIST);
                        } else {
                            mUIHandler.sendEmptyMessage(ADD_SONGS_TO_PLAYLIST);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                editDialog.setTitle(R.string.a8_new_song_list);
                // The suggested name is a fixed prefix plus mPlayListCount + 1. mPlayListCount is
                // set when the add popup loads the playlists.
                editDialog.setText("歌单" + (mPlayListCount + 1));
                editDialog.show();
                break;

            // Toggles between checking every row and clearing all checks, depending on whether
            // every row is already checked.
            case R.id.tv_select_all:
                if (mLvPlayList.getCheckedItemCount() == mPlayListAdapter.getCount()) {
                    unSelectedAll();
                } else {
                    selectedAll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same result-setting path as onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void updateCollectView(boolean isFavourite) {
        if (isFavourite) {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_red);
        } else {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
        }
    }

    /**
     * Only "STARTED" and "PAUSED" change the flags and icon; any other state leaves them as they
     * were. The state string must not be null, since equals is called on it.
     */
    public void updatePlayState(String state){
        if (state.equals("STARTED")) {
            isBuffering = false;
            isPlaying = true;
            isPause = false;
            mImgBtnPlay.setBackgroundResource(R.drawable.ic_pause_normal);
        } else if (state.equals("PAUSED")) {
            isBuffering = false;
            isPlaying = false;
            isPause = true;
            mImgBtnPlay.setBackgroundResource(R.drawable.ic_start_play);
        }
    }

    public void updatePlayMode(int playMode) {
        switch (playMode) {
            case 0://列表播放到最后结束
                mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_repeat_order);
                break;
            case 1://随机播放
                mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_random_normal);
                break;
            case 2://列表循环
                mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_repeat_all_normal);
                break;
            case 3://单曲循环
                mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_single_repeat_normal);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the track at index. Nothing happens for a null or empty list or an index past the end.
     * The subtitle is the artist, or a placeholder when empty, followed by a full-width dash and
     * the album unless the album is empty or the literal "null". If that subtitle is longer than
     * 20 by CharacterLengthUtil it falls back to the bare artist name; for example, a short artist
     * with a long album name shows only the artist.
     */
    public void updatePlayStatus(List<Track> tracks, int index, String albumName) {
        if (tracks != null && !tracks.isEmpty() && index < tracks.size()) {
            Track track = tracks.get(index);
            mTvSongName.setText(track.getTrackTitle());
            String artistName;
            if (TextUtils.isEmpty(track.getArtistName())) {
                artistName = getString(R.string.a8_artist_name_unknown);
            } else {
                artistName = track.getArtistName();
            }
            if (!TextUtils.isEmpty(albumName) && !albumName.equals("null")) {
                artistName = artistName + "－" + albumName;
            }
            if (CharacterLengthUtil.length(artistName) > 20) {
                artistName = track.getArtistName();
            }
            mTvArtistName.setText(artistName);
            LogUtil.e(TAG, "track " + track.toString());

            // A cover URL that is empty or contains "localsong_logo" counts as having no cover:
            // the default image is shown and the round cover is hidden. A URL equal to the one
            // loaded last is skipped, so repeated broadcasts do not reload the same image.
            String url = track.getCoverUrl();
            LogUtil.e(TAG, "url is not null " + url);
            mCircleImageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url) && !url.contains("localsong_logo")) {
                if(!url.equals(mImageLoaderUrl)) {
                    Glide.with(getApplicationContext())
                            .load(url)
                            .dontAnimate()
                            .error(R.drawable.ic_song_play_activity_cover)
                            .into(mIvSongCover);
                    Glide.with(getApplicationContext())
                            .load(url)
                            .dontAnimate()
                            .into(mCircleImageView);
                    mImageLoaderUrl = new String(url);
                }

            } else {
                LogUtil.e(TAG, "url is not null");
                mIvSongCover.setImageResource(R.drawable.ic_song_play_activity_cover);
                mCircleImageView.setVisibility(View.GONE);
            }

        }
    }

    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            mIvSongCover.setImageBitmap(resource);
        }
    };
    /**
     * Asks the service, with code 11, to report the current status. onResume uses it to refresh
     * the screen.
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
     * Sends the whole playlist, track index and play mode to the service as one JSON string under
     * "playList" with code 14. Each local edit that changes the current track ends here.
     */
    public void startPlayMusic() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("trackIndex", mTrackIndex);
        params.put("playMode", mCurrentPlayMode);
        params.put("playList", mPlayList);

        Intent intent = new Intent();
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        Bundle bundle = new Bundle();
        bundle.putInt("MSG", 14);
        bundle.putString("playList", mGson.toJson(params));
        intent.putExtras(bundle);
        intent.setPackage("com.meizu.lifekit.a8");
        LogUtil.e(TAG, "播放歌曲为==" + mGson.toJson(params));
        startService(intent);
    }

    /**
     * Unlike the no-argument addFavourite, which posts to the speaker directly, this overload
     * hands the tracks to the service as {"trackList": [...]} with code 21.
     */
    public void addFavourite(ArrayList<Track> trackArrayList) {
        Intent intent = new Intent();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("trackList", trackArrayList);
        String paramsString = mGson.toJson(params);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.putExtra("MSG", 21);
        intent.putExtra("trackList", paramsString);
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    /**
     * The service-side counterpart of the overload above, sent with code 22. The delete flow uses
     * it when the edited list is the favourites list.
     */
    public void removeFavourite(ArrayList<Track> trackArrayList) {
        Intent intent = new Intent();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("trackList", trackArrayList);
        String paramsString = mGson.toJson(params);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.putExtra("MSG", 22);
        intent.putExtra("trackList", paramsString);
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    /**
     * Seeks to position, in the same unit as mCurrentSongDuration, with code 7.
     */
    public void audioTrackChange(int position) {
        Intent intent = new Intent();
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.putExtra("currentPosition", position);
        intent.putExtra("MSG", 7);
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    /**
     * Builds the sleep-timer popup. GetSuspend returns seconds, which are divided by 60 into whole
     * minutes; for example, 1800 becomes 30. A value of 0 or more than 120 is shown as the default
     * of 20 and the timer is marked off; a value from 1 to 120 is shown as is and the button
     * offers to cancel the timer.
     */
    public void showShutdownPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_a8_timing_shutdown, null);
        final SeekCircle seekCircle = (SeekCircle) layout.findViewById(R.id.sc_seek_circle);
        final TextView tvProgress = (TextView) layout.findViewById(R.id.tv_progress);
        final Button startTimingBtn = (Button) layout.findViewById(R.id.btn_confirm);


        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "GetSuspend");
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    LogUtil.e(TAG, "Shutdown result =" + result);
                    try {
                        JSONObject all = new JSONObject(result);
                        int status = all.getInt("status");
                        if (status == 0) {
                            JSONObject data = all.getJSONObject("data");
                            mProgress = data.getInt("suspendTime")/60;
                            mOldProgrss = mProgress;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgress <=0 || mProgress>120){
                                    seekCircle.setProgress(20);
                                    tvProgress.setText("20");
                                    isTimerEnable = false;
                                }
                                else{
                                    seekCircle.setProgress(mProgress);
                                    tvProgress.setText("" + mProgress);
                                    startTimingBtn.setText(getString(R.string.a8_off_timer));
                                    isTimerEnable = true;
                                    isTimerClosed = false;
                                }
                            }
                        });

                    } catch (JSONException e) {
                        LogUtil.e(TAG, "JSONException =" + e.getMessage());
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
            }
        });

        // Dragging the dial to 0 disables the button and marks the timer off. Any other value
        // enables the button.
        seekCircle.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
            @Override
            public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
                tvProgress.setText("" + progress);
                mProgress = progress;
                if (mProgress == 0) {
                    startTimingBtn.setEnabled(false);
                    startTimingBtn.setSelected(false);
                    startTimingBtn.setText(getString(R.string.a8_start_timer));
                    isTimerEnable = false;
                    startTimingBtn.setTextColor(getResources().getColor(R.color.sub_title_color));
                } else {
                    startTimingBtn.setEnabled(true);
                    startTimingBtn.setSelected(true);
                    startTimingBtn.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekCircle seekCircle) {

            }

            @Override
            public void onStopTrackingTouch(SeekCircle seekCircle) {

            }
        });
        // With the timer off and a non-zero dial, the tap starts a timer for the dial minutes.
        // With the timer on, it cancels the timer by sending 0 and sets isTimerClosed so the
        // dismiss listener does not send the dial value again.
        startTimingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShutdownDisplay = false;
                mImgBtnClock.setBackgroundResource(R.drawable.ic_clock_normal);
                Log.d(TAG, "isShutdownDisplay=" + isTimerEnable);
                if (!isTimerEnable && mProgress != 0) {
                    Log.d(TAG, "开始计时");
                    setSuspendTime(mProgress);
                } else if (isTimerEnable) {
                    Log.d(TAG, "关闭计时");
                    isTimerClosed = true;
                    setSuspendTime(0);
                }
                mShutdownPopupWindow.dismiss();
            }
        });
        // The popup takes 60% of the screen height and drops below the control bar.
        // mRlPlayActivity is shown behind it and hidden again on dismiss.
        int height = (int)(MeizuA8Utils.getScreenHeight(mContext) * 0.6);
        mShutdownPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height);
        mShutdownPopupWindow.showAsDropDown(mRlPlayListOperation);
        mRlPlayActivity.setVisibility(View.VISIBLE);
        mShutdownPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShutdownDisplay = false;
                mImgBtnClock.setBackgroundResource(R.drawable.ic_clock_normal);
                if (isTimerEnable && !isTimerClosed && (mOldProgrss != mProgress)) {
                    setSuspendTime(mProgress);
                }
                mRlPlayActivity.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter over mDataAdapter on every opening and scrolls to the current track.
     * Row taps play or toggle a row, and a long press enters multi-select. The popup is full
     * display width and 454 dp tall.
     */
    public void showPlayListPopupWindow() {
        Log.d(TAG, "showPlayListPopupWindow");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View playQueueLayout = inflater.inflate(R.layout.layout_a8_play_list, (ViewGroup) findViewById(R.id.lv_play_list));
        mTvCancelSelect = (TextView) playQueueLayout.findViewById(R.id.tv_cancel);
        mTvSelectALL = (TextView) playQueueLayout.findViewById(R.id.tv_select_all);
        mTvPlayList = (TextView) playQueueLayout.findViewById(R.id.tv_play_list);
        mLvPlayList = (ListView) playQueueLayout.findViewById(R.id.lv_play_list);

        mPlayListAdapter = new PlayListAdapter(this,mImageLoader, mDataAdapter, mLvPlayList);
        ListView playListView = mLvPlayList;
        playListView.setAdapter(mPlayListAdapter);
        playListView.setSelection(mTrackIndex);

        ListClickListener l = new ListClickListener();
        playListView.setOnItemClickListener(l);
        playListView.setOnItemLongClickListener(new ListOnLongItemClickListener());
        mPlayListPopupWindow = new PopupWindow(playQueueLayout, mWindowManager.getDefaultDisplay().getWidth(), DensityUtil.dip2px(getApplicationContext(), 454));
        mPlayListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the toolbar icon and flag are reset. If the multi-select bottom bar
                // was still showing, it is swapped back for the control bar.
                mImgBtnPlayList.setBackgroundResource(R.drawable.ic_list_select);
                isPlayListDisplay = false;
                if (mLlBottom != null && mLlBottom.isShown()) {
                    mLlBottom.setVisibility(View.GONE);
                    mRlPlayListOperation.setVisibility(View.VISIBLE);
                }
                mRlPlayActivity.setVisibility(View.GONE);
            }
        });

        mPlayListPopupWindow.showAsDropDown(mRlPlayListOperation);
        mRlPlayActivity.setVisibility(View.VISIBLE);
    }

    /**
     * Lists every stored SpeakerDevice and pre-checks the one whose MAC equals the stored current
     * MAC, or row 0 if none does. Picking a row updates the shown name, MAC and IP and asks the
     * service, with code 13, to connect to that IP. With no stored speakers the list gets no
     * adapter.
     */
    public void showSpeakerSwitchPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View switchSpeakerListLayout = inflater.inflate(R.layout.layout_meuzu_a8_switch_speaker, (ViewGroup) findViewById(R.id.lv_speaker_list));
        TextView tvFindDevice = (TextView) switchSpeakerListLayout.findViewById(R.id.tv_find_device);
        TextView tvAddDevice = (TextView) switchSpeakerListLayout.findViewById(R.id.tv_add_device);
        tvFindDevice.setOnClickListener(this);
        tvAddDevice.setOnClickListener(this);
        mLvSpeakerList = (ListView) switchSpeakerListLayout.findViewById(R.id.lv_speaker_list);
        final List<SpeakerDevice> speakerList = DataSupport.findAll(SpeakerDevice.class);
        int currentSelectSpeaker = 0;
        if (!speakerList.isEmpty()) {
            mSpeakerListAdapter = new SpeakerSwitchAdapter(this, speakerList, false, false);
            String mac = MeizuA8Utils.getCurrentSpeakerMac(this);
            for (int i = 0; i < speakerList.size(); i++) {
                SpeakerDevice speakerDevice = speakerList.get(i);
                String deviceMac = speakerDevice.getDeviceMac();
                if (deviceMac.equals(mac)) {
                    currentSelectSpeaker = i;
                    break;
                }
            }
            mLvSpeakerList.setAdapter(mSpeakerListAdapter);
            mSpeakerListAdapter.setItemChecked(currentSelectSpeaker);
            mLvSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSpeakerListAdapter.setItemChecked(position);
                    SpeakerDevice speakerDevice = (SpeakerDevice) mSpeakerListAdapter.getItem(position);
                    String ip = speakerDevice.getIp();
                    String speakerName = speakerDevice.getDeviceName();
                    mTvDeviceName.setText(speakerName);
                    mCurrentSpeakerMac = speakerDevice.getDeviceMac();
                    mCurrentSpeakrIP = ip;
                    startMusicService(ip, mCurrentSpeakerMac);
                }
            });

        }

        mLvSpeakerList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key pressed on the speaker list closes the popup.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mSpeakerSwitchPopupWindow.dismiss();
                    isPlayListDisplay = false;
                }
                return false;
            }
        });
        // The popup is not focusable but is outside-touchable with a background drawable, so a tap
        // outside dismisses it. The device name is made unclickable while the popup shows, and the
        // dismiss listener makes it clickable again after 200 ms.
        mSpeakerSwitchPopupWindow = new PopupWindow(switchSpeakerListLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSpeakerSwitchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isSpeakerListDisplay = false;
                findViewById(R.id.vw_mask_layer).setVisibility(View.GONE);
                mUIHandler.sendEmptyMessageDelayed(ENABLE_DEVICE_NAME_CLICK, 200);
            }
        });

        mSpeakerSwitchPopupWindow.setFocusable(false);
        mSpeakerSwitchPopupWindow.setOutsideTouchable(true);
        mSpeakerSwitchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mSpeakerSwitchPopupWindow.showAsDropDown(findViewById(R.id.rl_device_name));
        findViewById(R.id.tv_device_name).setClickable(false);
        findViewById(R.id.vw_mask_layer).setVisibility(View.VISIBLE);
    }

    /**
     * In multi-select the ListView toggles the row's check itself, so only the count label and
     * rows are refreshed. Otherwise the tapped row becomes the current track, the highlight moves,
     * and the whole list is sent to play from that index.
     */
    private class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mLvPlayList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                updateSelectedCount();
                mPlayListAdapter.notifyDataSetChanged();
            } else {
                Log.d(TAG, "isClicked" + position);
                mTrackIndex = position;
                List<HashMap<String, Object>> items = getDataAdapter(mTrackList, mTrackIndex);
                mPlayListAdapter.setItems(items);
                mPlayListAdapter.notifyDataSetChanged();
                startPlayMusic();
            }
        }
    }

    /**
     * Sends the timer to the speaker's Suspend endpoint in seconds; for example, 45 minutes
     * becomes {"time": 2700}. A value of 0 is what the cancel path sends. A null reply or a
     * non-zero status shows a failure toast.
     */
    public void setSuspendTime(final int timeProgress) {
        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "Suspend");
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("time", timeProgress * 60);
            HttpUtils.doPostAsyn(url, obj.toString(), new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if (result == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(getApplication(), "Suspend setup failed");
                            }
                        });
                    } else {
                        try {
                            JSONObject all;
                            all = new JSONObject(result);
                            int status = all.getInt("status");

                            if (status != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(getApplication(), "Suspend setup failed");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "JSONException =" + e.getMessage());
                        }
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSONException =" + e.getMessage());
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception =" + e.getMessage());
        }

    }

    /**
     * Checks the play list, then the timer popup, then the add popup, and closes only the first
     * one found showing. It returns 0, 1 or 2 for that popup, or 3 when none of them was showing.
     * The speaker popup is not covered.
     */
    public int dismissPopupWindown() {
        int ret = 3;//其他
        if (mPlayListPopupWindow != null && mPlayListPopupWindow.isShowing()) {
            mPlayListPopupWindow.dismiss();
            ret = 0;
        } else if (mShutdownPopupWindow != null && mShutdownPopupWindow.isShowing()) {
            mShutdownPopupWindow.dismiss();
            ret = 1;
        } else if (mAddSongsPopupWindow != null && mAddSongsPopupWindow.isShowing()) {
            mAddSongsPopupWindow.dismiss();
            ret = 2;
        }
        return ret;
    }

    /**
     * Code 13, with the IP in the bundle and the MAC as a separate extra.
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
     * Replaces the speaker's queue with the local mPlayList through UpdatePlayList. The outcome is
     * only logged.
     */
    public void updateSpeakerPlayList() {
        String updatePlaylistUrl = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdatePlayList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("playList", mPlayList);
        Log.d(TAG, "新的播放列表为：" + mGson.toJson(params));
        try {
            HttpUtils.doPostAsyn(updatePlaylistUrl, mGson.toJson(params), new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if (result == null) {
                        LogUtil.e(TAG, "更新播放列表失败");
                    } else {
                        try {
                            JSONObject all;
                            all = new JSONObject(result);
                            int status = all.getInt("status");
                            if (status == 0) {
                                LogUtil.e(TAG, "更新播放列表成功");
                            } else {
                                LogUtil.e(TAG, "更新播放列表失败");
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "JSONException=" + e.getMessage());
                        }
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Seeks only when the drag ends. The receiver keeps the bar in percent, so the position is
     * percent × duration / 100 in integer math; for example, 40 with a duration of 250 seeks to
     * 100.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        //拖动条停止拖动的时执行
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.seekbar_progress:
                    audioTrackChange(seekBar.getProgress() * mCurrentSongDuration / 100);
                    break;
            }
        }

        //拖动条开始拖动的时执行
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        //拖动条进度改变的时执行
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

    }

    /**
     * A long press on any row switches the list into multi-select.
     */
    private class ListOnLongItemClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            enterChoiceMode();
            return true;
        }

    }

    /**
     * Builds one row map per track, in list order. "isClicked" marks the row at trackIndex.
     * "number" is 1-based: a zero-padded String for the first nine rows ("01" to "09"), and an
     * Integer from 10 on.
     */
    public List<HashMap<String, Object>> getDataAdapter(List<Track> trackList, int trackIndex) {
        List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

        int index = 0;
        for (Track track : trackList) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("trackTitle", track.getTrackTitle());
            item.put("coverUrl", track.getCoverUrl());
            item.put("duration", "" + track.getDuration());
            if (TextUtils.isEmpty(track.getArtistName())) {
                item.put("artistName", getString(R.string.a8_artist_name_unknown));
            } else {
                item.put("artistName", track.getArtistName());
            }
            if (index == trackIndex) {
                item.put("isClicked", true);
            } else {
                item.put("isClicked", false);
            }
            if (index < 9) {
                item.put("number", "0" + (index + 1));
            } else {
                item.put("number", (index + 1));
            }
            datas.add(item);
            index++;
        }
        return datas;
    }

    /**
     * Splits a count of seconds into minutes and seconds, padding each to two digits. Minutes are
     * not wrapped into hours; for example, 3725 gives "62:05" and 5 gives "00:05".
     */
    public static String formatTime(long time) {
        String min = time / 60 + "";
        min = min.trim();
        if (min.length() < 2) {
            min = "0" + min;
        }
        String sec = time % 60 + "";
        sec = sec.trim();
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        return min + ":" + sec;
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly. The action checks are separate ifs, but each intent has a single action, so at
     * most one branch runs.
     */
    public class MusicPlayDetailStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The bar shows progress in percent; for example, position 90 of 240 gives 37. The
            // duration of 0 reported before a track is ready is skipped, so there is no division
            // by zero.
            if (action.equals("com.meizu.ifekit.play_progress_change.action_china")) {
                Bundle bundle = intent.getExtras();
                mCurrentSongPosition = bundle.getInt("currentPosition");
                mCurrentSongDuration = bundle.getInt("currentDuration");
                mTvStartTime.setText(formatTime(mCurrentSongPosition));
                mTvEndTime.setText(formatTime(mCurrentSongDuration));
                if (mCurrentSongDuration != 0) {
                    mProgressSeekBar.setProgress((mCurrentSongPosition * 100) / mCurrentSongDuration);
                }
            }
            // Carries the JSON that startPlayMusic sends: playList, trackIndex, playMode and
            // isFavorite, where 1 means favourite. It is ignored while a deletion is pending.
            // mPlayList and mTrackList are parsed separately from the same JSON, so they are two
            // lists with the same contents.
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                Bundle bundle = intent.getExtras();
                String jsonMess = bundle.getString("playList");
                if (jsonMess == null) {
                    return;
                }
                if (jsonMess.contains("playList")) {
                    if (isRemoveSonging) {
                        return;
                    }
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(jsonMess).getAsJsonObject();
                    JsonObject playlist = object.getAsJsonObject("playList");
                    mPlayList = mGson.fromJson(playlist, PlayList.class);
                    JsonArray songArray = playlist.getAsJsonArray("trackList");
                    mTrackList = mGson.fromJson(songArray, new TypeToken<List<Track>>() {
                    }.getType());
                    Log.d(TAG, "Playlist=" + jsonMess);
                    JsonElement jindex = object.getAsJsonPrimitive("trackIndex");
                    if (jindex.isJsonPrimitive()) {
                        mTrackIndex = jindex.getAsInt();
                    }
                    if (mPlayList.getTrackList().size() > mTrackIndex) {
                        updatePlayStatus(mTrackList, mTrackIndex, mPlayList.getTrackList().get(mTrackIndex).getAlbumName());
                    }
                    JsonElement mode = object.getAsJsonPrimitive("playMode");
                    if (mode.isJsonPrimitive()) {
                        mCurrentPlayMode = mode.getAsInt();
                    }
                    JsonElement favourite = object.getAsJsonPrimitive("isFavorite");
                    if (favourite.isJsonPrimitive()) {
                        mIsFavourite = favourite.getAsInt() == 1;
                        updateCollectView(mIsFavourite);
                    }
                    mDataAdapter = getDataAdapter(mTrackList, mTrackIndex);
                    if (mPlayListPopupWindow != null && mPlayListPopupWindow.isShowing()) {
                        mPlayListAdapter.setItems(mDataAdapter);
                        mPlayListAdapter.notifyDataSetChanged();
                    }
                }
            }
            // After applying the new state, the speaker's connection status is queried for the
            // current IP.
            if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {
                Bundle bundle = intent.getExtras();
                String state = bundle.getString("state");
                updatePlayState(state);
                A8ServerWrapper.getInstance().queryConStatus(MotingPlayActivity.this, mCurrentSpeakrIP);
            }
            // Wi-Fi needs no notice. Bluetooth and line-in are mapped to display labels, and any
            // other type is shown as received.
            if (action.equals("CONNECT_TYPE")) {
                String type = intent.getStringExtra("Type");
                if (type == null || type.isEmpty()){
                    LogUtil.e(TAG, "type is null error ");
                    return;
                }
                if (type.equals("Wifi")) {
                    return;
                } else if (type.equals("BlueTooth")) {
                    type = "蓝牙";
                } else if (type.equals("LineIn")) {
                    type = "AUX";
                }
                showDialog(type);
            }
            // A full status report. When data is present it replaces the playlist, elapsed time,
            // favourite flag, play state, mode and current index, then redraws the title and rows.
            if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                Bundle bundle = intent.getExtras();
                String statusMess = bundle.getString("status");
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(statusMess).getAsJsonObject();
                Status status = mGson.fromJson(object, Status.class);
                if (status.getData() != null) {
                    mPlayList = status.getData().getPlayList();
                    mCurrentSongPosition = status.getData().getElapsedTime();
                    mIsFavourite = status.getData().getIsFavorite() == 1;
                    updateCollectView(mIsFavourite);
                    String state = status.getData().getStatus();
                    Log.d(TAG, "UPDATE_PLAY_STATUS_ACTION=" + state);
                    updatePlayState(state);
                    mCurrentPlayMode = status.getData().getPlayMode();
                    updatePlayMode(mCurrentPlayMode);
                    if (mPlayList != null && mPlayList.getTrackList() != null) {
                        mTrackList = mPlayList.getTrackList();
                        mTrackIndex = status.getData().getTrackIndex();
                        // As in the play-start branch, the status text is only refreshed when the
                        // index is inside the list.
                        if (mTrackList.size() > mTrackIndex) {
                            updatePlayStatus(mTrackList, mTrackIndex, mPlayList.getTrackList().get(mTrackIndex).getAlbumName());
                        }
                        mDataAdapter = getDataAdapter(mTrackList, mTrackIndex);
                        if (mPlayListPopupWindow != null && mPlayListPopupWindow.isShowing()) {
                            mPlayListAdapter.setItems(mDataAdapter);
                            mPlayListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the multi-select header and bottom bar before switching the list mode, then redraws
     * the rows so they show their check state.
     */
    private void enterChoiceMode() {

        updateChoiceUi();
        updateSelectedCount();
        mLvPlayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mPlayListAdapter.notifyDataSetChanged();
    }

    private void updateChoiceUi() {
        mTvSelectALL.setVisibility(View.VISIBLE);
        mTvCancelSelect.setVisibility(View.VISIBLE);
        mTvPlayList.setText(String.format(getResources().getString(R.string.scene_choice_mode_title), 0));
        mLlBottom.setVisibility(View.VISIBLE);
        mRlPlayListOperation.setVisibility(View.GONE);
        mTvSelectALL.setOnClickListener(this);
        mTvCancelSelect.setOnClickListener(this);
    }

    /**
     * Clears all checks before leaving multi-select. exitChoiceUi then shows the play-list popup
     * again, anchored to the play-list button.
     */
    private void exitChoiceMode() {
        mLvPlayList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mLvPlayList.clearChoices();
        exitChoiceUi();
        mPlayListAdapter.notifyDataSetChanged();
    }


    private void selectedAll() {
        for (int i = 0; i < mPlayListAdapter.getCount(); i++) {
            mLvPlayList.setItemChecked(i, true);
        }
        mPlayListAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void unSelectedAll() {
        mLvPlayList.clearChoices();
        mPlayListAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * Shows the checked count in the title. The select-all label flips to "choose nothing" once
     * every row is checked.
     */
    private void updateSelectedCount() {
        mTvPlayList.setText(String.format(getResources().getString(R.string.scene_choice_mode_title), mLvPlayList.getCheckedItemCount()));
        if (mLvPlayList.getCheckedItemCount() == mPlayListAdapter.getCount()) {
            mTvSelectALL.setText(R.string.choose_nothing);
        } else {
            mTvSelectALL.setText(R.string.choose_all);
        }
    }

    private void exitChoiceUi() {
        mTvSelectALL.setVisibility(View.GONE);
        mTvCancelSelect.setVisibility(View.GONE);
        mLlBottom.setVisibility(View.GONE);
        mPlayListPopupWindow.showAsDropDown(mImgBtnPlayList);
        mRlPlayListOperation.setVisibility(View.VISIBLE);
        mTvPlayList.setText(R.string.a8_playlist);
    }

    /**
     * Returns null when no list has been received or the list is empty.
     */
    public Track getCurrentPlaySong() {
        return mTrackList != null && !mTrackList.isEmpty() ? mTrackList.get(mTrackIndex) : null;
    }

    /**
     * Walks the old list from the entry after mOldTrackIndex and returns the index, in the new
     * list, of the first of those tracks that still exists. For example, with old A,B,C,D, B
     * playing and B and C deleted, C is not found and D is found at index 1. It returns 0 when no
     * later track survives, such as when the last track was playing.
     */
    public int updateTrackIndex() {
        for (int i = mOldTrackIndex; i < mOldPlayList.getTrackList().size() - 1; i++) {
            Track nextTrack = mOldPlayList.getTrackList().get(i + 1);
            for (int j = 0; j < mPlayList.getTrackList().size(); j++) {
                if (nextTrack != null && nextTrack.getTrackID().equals(mPlayList.getTrackList().get(j).getTrackID())) {
                    mTrackIndex = j;
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Expects the add popup to exist; the handler calls it only after checking that it is showing.
     */
    public void dismissAddSongsPopupWindow() {
        mAddSongsPopupWindow.dismiss();
        isAddSongsPopDisplay = false;
        mImgBtnCreate.setBackgroundResource(R.drawable.ic_add_normal);
    }

    /**
     * Lets the anonymous callbacks in this activity implement HttpUtils.CallBack under a shorter
     * name.
     */
    public abstract class Callback implements HttpUtils.CallBack {

    }

    /**
     * Posts a playlist change and reports the result to mUIHandler: success for status 0, failure
     * for a null reply, another status or a transport error. A reply that is not valid JSON is
     * only logged, so no message is sent and the add popup stays open.
     */
    public void updateUserPlayList(String url, String param) {
        try {
            HttpUtils.doPostAsyn(url, param, new Callback() {
                @Override
                public void onRequestComplete(String result) {
                    LogUtil.e(TAG, "1111111result == " + result);
                    if (result == null) {
                        mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_FAILE);
                    } else {
                        try {
                            JSONObject all = new JSONObject(result);
                            int status = all.getInt("status");
                            if (status == 0) {
                                mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_SUCCESS);
                            } else {
                                mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_FAILE);
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "JSONException" + e.getMessage());
                        }
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                    mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_FAILE);
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception==" + e.getMessage());
        }

    }

    /**
     * Rebuilds the list of names from scratch, so names from an earlier fetch do not remain. A
     * null or empty list gives an empty name list.
     */
    public void setAbumNameList(List<PlayList> list) {
        mAbumNameList = null;
        mAbumNameList = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (PlayList playList : list) {
                mAbumNameList.add(playList.getAlbumName());
            }
        }
    }

    /**
     * Exact, case-sensitive match. It returns false before any fetch has filled the names.
     */
    public boolean isContainAbumName(String albumName) {
        boolean ret = false;
        if (albumName != null && mAbumNameList != null) {
            ret = mAbumNameList.contains(albumName);
        }
        return ret;
    }

    /**
     * Builds the add-to-playlist popup and loads the user playlists into it. Without an IP it
     * returns before the popup window is created, so nothing is shown. The loading indicator
     * appears only until the first successful load.
     */
    public void showAddSongPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        mAddSongsView = inflater.inflate(R.layout.layout_a8_add_song_to_playlist, (ViewGroup) findViewById(R.id.lv_playlist_name));
        Button btnCreatePlayList = (Button) mAddSongsView.findViewById(R.id.btn_create_playlist);
        btnCreatePlayList.setOnClickListener(this);
        mLvPlayListName = (ListView) mAddSongsView.findViewById(R.id.lv_playlist_name);
        mScanProgressView = mAddSongsView.findViewById(R.id.scan_progress_view);
        if(TextUtils.isEmpty(mCurrentSpeakrIP)){
            Log.e(TAG,"mCurrentSpeakrIP isEmpty");
            return;
        }
        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "GetAllUserPlayList");
        if(!isSongsListShow){
            showProgressView();
        }
        HttpUtils.doGetAsyn(url, new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if(result != null){
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(result).getAsJsonObject();
                    JsonObject data = object.getAsJsonObject("data");
                    if(data != null){
                        JsonArray songArray = data.getAsJsonArray("playList");
                        mSongsList = mGson.fromJson(songArray, new TypeToken<List<PlayList>>() {
                        }.getType());
                    }

                    // The entry whose album ID equals the play-history literal is removed, so it
                    // is never offered as a target.
                    if(mSongsList != null){
                        for(int i=0;i<mSongsList.size();i++){
                            if(mSongsList.get(i).getAlbumId().equals("播放历史")){
                                mSongsList.remove(i);
                                break;
                            }
                        }
                    }

                    // mPlayListCount is one less than the remaining entries; for example, 4
                    // entries give 3, and the suggested new name ends in 4.
                    if(mSongsList != null){
                        mPlayListCount = mSongsList.size() - 1;
                        setAbumNameList(mSongsList);
                        if(mSongsList != null && !mSongsList.isEmpty()){
                            MotingPlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRingtoneAdapter = new RingtoneAdapter(getApplication(),mSongsList);
                                    mLvPlayListName.setAdapter(mRingtoneAdapter);
                                    mRingtoneAdapter.notifyDataSetChanged();
                                    isSongsListShow = true;
                                    cancelProgressView();
                                }
                            });

                        }
                    }
                }

            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                MotingPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtil.isWifiConnected(getApplication()))
                            ToastUtil.show(mContext, R.string.a8_load_track_playlist_fail);
                    }
                });
            }
        });
        // The popup is 368 dp tall. Until the request completes it shows whatever mSongsList held
        // from the previous load, which can be null on the first opening.
        mAddSongsPopupWindow = new PopupWindow(mAddSongsView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 368));
        mAddSongsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isAddSongsPopDisplay = false;
                mImgBtnCreate.setBackgroundResource(R.drawable.ic_add_normal);
                mRlPlayActivity.setVisibility(View.GONE);
            }
        });
        mRingtoneAdapter = new RingtoneAdapter(getApplication(),mSongsList);
        mLvPlayListName.setAdapter(mRingtoneAdapter);
        mAddSongsPopupWindow.showAsDropDown(mRlPlayListOperation);
        mRlPlayActivity.setVisibility(View.VISIBLE);
        // A tapped playlist gains the current song or the picked tracks. A list with no tracks
        // starts from an empty one. The size is checked before adding, so a list with 99 tracks
        // still accepts a whole selection. The favourites album goes through the service's
        // add-favourite command and is marked favourite at once; any other list is sent to
        // UpdateUserPlayList.
        mLvPlayListName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayList playList = (PlayList) mRingtoneAdapter.getItem(position);
                String url = "";
                Map<String, PlayList> params = new HashMap<String, PlayList>();
                if (playList.getTrackList() == null) {
                    ArrayList<Track> trackList = new ArrayList<Track>();
                    playList.setTrackList(trackList);
                }
                if (playList.getTrackList().size() < 100) {
                    if (isAddCurrentSong) {
                        playList.getTrackList().add(getCurrentPlaySong());
                    } else {
                        playList.getTrackList().addAll(mChosenTrackList);
                    }
                    params.put("playList", playList);
                    String param = mGson.toJson(params);

                    url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdateUserPlayList");
                    if (playList.getAlbumId().equals("我的收藏")) {
                        addFavourite(playList.getTrackList());
                        mIsFavourite = true;
                        updateCollectView(mIsFavourite);
                        mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_SUCCESS);
                    } else {
                        updateUserPlayList(url, param);
                    }
                } else {
                    ToastUtil.show(MotingPlayActivity.this, "歌单内已有100首歌曲");
                }
            }
        });
    }

    /**
     * Shows the loading indicator with its tip text inside the add popup. cancelProgressView hides
     * it once the playlists arrive.
     */
    private void showProgressView() {
        TextView tvLoading = ((TextView) mScanProgressView.findViewById(R.id.tv_progress_tips));
        tvLoading.setText(R.string.scan_progress_tips);
        mScanProgressView.setVisibility(View.VISIBLE);
    }

    private void cancelProgressView() {
        mScanProgressView.setVisibility(View.GONE);
    }
}
