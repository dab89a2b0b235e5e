/*
 * Drives the now-playing screen for a networked speaker: it shows the playing track, cover,
 * progress and play state, and turns taps into commands for the app's music service or for
 * LocalMusicService. Playback state comes in through broadcasts that MusicPlayDetailStatusReceiver
 * parses into mPlayList, mTrackList and mTrackIndex, and the controls read the current song back
 * as mTrackList at mTrackIndex. Popups for the play queue, a sleep timer, speaker switching and
 * adding songs to user play lists open below the control row, and dismissPopupWindown closes one
 * of them at a time. Play-list edits are stored with LitePal or posted over HTTP to the speaker,
 * and their outcome reaches the UI thread as mUIHandler messages. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.meizu.lifekit.a8.device;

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
import android.widget.AbsListView;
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
import com.meizu.lifekit.a8.device.adapter.PlayListAdapter;
import com.meizu.lifekit.a8.device.adapter.RingtoneAdapter;
import com.meizu.lifekit.a8.device.adapter.SpeakerSwitchAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.CollectingView;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.device.util.SeekCircle;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.EditDialog;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.CharacterLengthUtil;
import com.meizu.lifekit.utils.common.DensityUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.widget.CircleImageView;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;
import com.ixderex.utils.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Now-playing activity that is also its own click listener, so one onClick switch serves the fixed
 * controls and the views inflated into its popups, which register this activity as well.
 */
public class PlayActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    public final static String TAG = PlayActivity.class.getSimpleName();
    /**
     * Message codes for mUIHandler: a play-list save or update posts SUCCESS or FAILE, and the
     * handler shows a toast and closes the add-songs popup if it is showing.
     */
    public static final int UPDATE_PLAY_LIST_SUCCESS = 17459;
    public static final int UPDATE_PLAY_LIST_FAILE = 17460;

    private ImageButton mImgBtnPreSong, mImgBtnNextSong, mImgBtnPlay,
            mImgBtnPlayMode, mImgBtnPlayList, mImgBtnClock, mImgBtnCreate;
    /**
     * isPlaying and isPause are set together, by updatePlayState from broadcasts and by the play
     * button itself; while both are false, as right after start-up, the play button does nothing.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    private boolean isBuffering = false;
    private ListView mLvSpeakerList;
    private TextView mTvDeviceName, mTvStartTime, mTvEndTime, mTvSongName,
            mTvArtistName, mTvCancelSelect, mTvSelectALL, mTvPlayList;
    /**
     * Play mode code from 4 to 7: the mode button cycles 4, 5, 6, 7 and back to 4, and
     * updatePlayMode maps each code to its icon.
     */
    private int mCurrentPlayMode = 4;
    private WindowManager mWindowManager;
    private PopupWindow mPlayListPopupWindow = null;
    private PopupWindow mSpeakerSwitchPopupWindow = null;
    /**
     * Toggle flags for the popups; each popup's dismiss listener clears its own flag, so closing
     * by an outside tap or by dismissPopupWindown keeps the flags in step with what is on screen.
     */
    private boolean isPlayListDisplay = false;
    private boolean isSpeakerListDisplay = false;
    private boolean isShutdownDisplay = false;
    private boolean isAddSongsPopDisplay = false;
    /**
     * Chooses what the add-songs popup and the new-list dialog add: true for the playing song, set
     * by the add button; false for the songs checked in the queue, set by the add entry of the
     * choice-mode bottom bar.
     */
    private boolean isAddCurrentSong = true;
    private PopupWindow mShutdownPopupWindow;
    private PopupWindow mAddSongsPopupWindow;
    private View mAddSongsView;
    private CollectingView mCvCollectSong;
    /**
     * Whether the playing track is among the favourites; it picks the heart image and whether a
     * heart tap removes or adds.
     */
    private boolean mIsFavourite = false;
    /**
     * Play list last reported by a broadcast or rebuilt by a delete; startPlayMusic and
     * updateSpeakerPlayList send it as it stands.
     */
    private PlayList mPlayList;
    /**
     * Tracks shown in the queue popup, row for row, so a checked row index is also an index into
     * this list; for local playback it may be the service's own list.
     */
    private List<Track> mTrackList;
    /**
     * Tracks checked in the queue, collected when the add or delete entry of the bottom bar is
     * tapped.
     */
    private ArrayList<Track> mChosenTrackList;
    /**
     * Row maps built by getDataAdapter from mTrackList; rebuilt on each play-start or status
     * broadcast and pushed to the adapter only while the queue popup is showing.
     */
    private List<HashMap<String, Object>> mDataAdapter;
    private SpeakerSwitchAdapter mSpeakerListAdapter;
    private PlayListAdapter mPlayListAdapter;
    private RingtoneAdapter mRingtoneAdapter;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private ImageLoaderConfiguration mConfig;
    private Gson mGson;
    /**
     * MAC and IP of the speaker being controlled; switching speakers replaces both, onBackPressed
     * returns them to the caller, and every URL this class builds uses the IP.
     */
    private String mCurrentSpeakerMac;
    private String mCurrentSpeakrIP;
    private Activity mContext;
    private ListView mLvPlayList;
    /**
     * Sleep-timer minutes: mProgress follows the circle, mOldProgrss keeps the value the speaker
     * reported, and the timer popup's dismiss listener compares them to decide whether to send a
     * new time.
     */
    private int mProgress = 0;
    private int mOldProgrss = 0;
    private MusicPlayDetailStatusReceiver mMusicPlayDetailStatusReceiver;
    private SeekBar mProgressSeekBar;
    private String mParams;
    /**
     * Position and length of the song from the progress broadcast; formatTime reads them as
     * seconds, and the seek bar scales between them and its 0 to 100 range.
     */
    private int mCurrentSongDuration;
    /**
     * isTimerEnable is true while the speaker reports a running timer when the timer popup opens;
     * isTimerClosed is set when the user turns it off, so the dismiss listener does not send the
     * old time again.
     */
    private boolean isTimerEnable = true;
    private boolean isTimerClosed = false;
    ListView mLvPlayListName;
    private RelativeLayout mRlPlayListOperation;
    /**
     * Snapshot of the list and index taken before songs are removed; updateTrackIndex walks it to
     * find the song that should play next.
     */
    private PlayList mOldPlayList;
    private int mOldTrackIndex;
    /**
     * Position of the playing song in mTrackList; getCurrentPlaySong and the current-track checks
     * in onClick index with it, so a value at or past the list size makes get throw.
     */
    private int mTrackIndex = 0;
    private int mCurrentSongPosition;
    private View mScanProgressView;
    /**
     * User play lists, loaded from LitePal for the add-songs popup or parsed from the speaker's
     * reply during a delete.
     */
    List<PlayList> mSongsList;
    private Handler mUIHandler;
    private RelativeLayout mRlPlayActivity;
    /**
     * Stored play-list count minus one, set when the add-songs popup opens; the new-list dialog
     * suggests a default name ending in this count plus one.
     */
    private int mPlayListCount = 0;
    private boolean isPopupWindownDisplay = false;
    /**
     * Set by the delete flow when the playing track was among the removed ones, so the reply
     * handler restarts playback from the next surviving track instead of keeping the position.
     */
    private boolean isRemoveCurrentSong = false;
    private boolean isRemoveSonging = false;
    private boolean isSongsListShow = false;

    /**
     * Names of the user play lists, refreshed by setAbumNameList; the new-list dialog rejects a
     * name already in it.
     */
    private List<String> mAbumNameList;
    private View mLlBottom;
    private View mLlAddSongs;
    private View mLlDeleteSongs;
    /**
     * Name typed in the new-list dialog, read by the handler when it builds the new PlayList.
     */
    private String mAlbumName;
    /**
     * Private handler codes: the first two create a new play list from the current song or from
     * the chosen songs, the third makes the device name clickable again after the speaker popup
     * closes.
     */
    private static final int ADD_CURRENT_SONG_TO_PLAYLIST = 17461;
    private static final int ADD_SONGS_TO_PLAYLIST = 17462;
    private static final int ENABLE_DEVICE_NAME_CLICK = 17463;
    private ImageView mIvSongCover;
    /**
     * Last cover URL handed to Glide; updatePlayStatus skips the load when a broadcast repeats it,
     * so frequent status updates do not reload the same image.
     */
    private String mImageLoaderUrl;
    private CircleImageView mCircleImageView;

    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            mIvSongCover.setImageBitmap(resource);
        }
    };
    private RelativeLayout mRlback;

    /**
     * Hides the inherited title bar; this screen uses its own rl_back area and device-name row
     * instead.
     */
    @Override
    public void initTitleBar() {
        mTitleBarLayout.setVisibility(View.GONE);
    }

    /**
     * Order matters: initView finds the views before initData fills them and creates the receiver,
     * and initEvent and the registration come after because they use those views and that receiver
     * object.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_play);
        // Lets the layout draw behind a translucent status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        initData();
        initEvent();
        registerMusicPlayDetailStatusReceiver();
        StatusbarColorUtils.setStatusBarDarkIcon(mContext, false);
    }

    /**
     * Sends the status request, MSG 11, each time the screen comes back, so the receiver can
     * refresh list, index and play state after time spent elsewhere.
     */
    @Override
    protected void onResume() {
        getStatus();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws, so the two must stay one-to-one.
        unregisterReceiver(mMusicPlayDetailStatusReceiver);
    }

    /**
     * Only looks up the fixed views; the queue, timer, speaker and add-songs views are found later
     * in their inflated popup layouts.
     */
    public void initView() {
        mRlPlayActivity = (RelativeLayout) findViewById(R.id.rl_bg_cover);
        mTvDeviceName = (TextView) findViewById(R.id.tv_device_name);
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
        mIvSongCover = (ImageView) findViewById(R.id.iv_song_cover);
        mCircleImageView = (CircleImageView) findViewById(R.id.iv_song_cover1);
        mRlback = (RelativeLayout) findViewById(R.id.rl_back);
    }

    /**
     * Reads the speaker, play mode and favourite flag, builds the shared helpers and mUIHandler,
     * and starts the volume fetch on the thread pool.
     */
    public void initData() {
        mContext = this;
        // The IP is looked up only when a MAC is stored; with none, mCurrentSpeakrIP stays null.
        mCurrentSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(this);
        if (!TextUtils.isEmpty(mCurrentSpeakerMac)) {
            mCurrentSpeakrIP = MeizuA8Utils.getDeviceIp(mCurrentSpeakerMac);
        }
        mIvBack.setImageDrawable(getResources().getDrawable(R.drawable.back));
        Intent intent = getIntent();
        // The play mode comes from the SetPlayMode preferences under playMode, with 4 when nothing
        // is stored, and its icon is set at once.
        mCurrentPlayMode = getSharedPreferences("SetPlayMode", MODE_PRIVATE).getInt("playMode", 4);
        updatePlayMode(mCurrentPlayMode);
        //初始化收藏图标
        mIsFavourite = intent.getBooleanExtra("isFavourite", false);

        // The favourite flag starts from the launching intent's isFavourite extra and is replaced
        // once a broadcast names the playing track.
        updateCollectView(mIsFavourite);
        SpeakerDevice currentSpeaker = MeizuA8Utils.findCurrentSpeaker(this);
        if (currentSpeaker != null) {
            mTvDeviceName.setText(currentSpeaker.getDeviceName());
        }
        mGson = new Gson();
        mMusicPlayDetailStatusReceiver = new MusicPlayDetailStatusReceiver();

        //加载网络图片
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(40)).build();
        // Universal Image Loader is set up with in-memory and disk caching, integer subsampling,
        // RGB_565 bitmaps and 40-pixel rounded corners; the loader is handed to PlayListAdapter
        // for the queue's covers.
        mConfig = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(mOptions).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(mConfig);

        mWindowManager = getWindowManager();
        // Created on the main thread in onCreate, so its messages run on the UI thread; callbacks
        // from any thread post here to show toasts and close the add-songs popup.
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
                    // Builds a one-track list from the current song. Only local tracks, cp
                    // dlan_player, can be stored, and they take their track and artist IDs from
                    // the service's current track; anything else gets only the tip toast.
                    case ADD_CURRENT_SONG_TO_PLAYLIST:
                        PlayList playList = new PlayList();
                        playList.setAlbumName(mAlbumName);
                        ArrayList<Track> trackList = new ArrayList<>();
                        Track track = new Track();
                        track.setPlayUrl(getCurrentPlaySong().getPlayUrl());
                        track.setCp(getCurrentPlaySong().getCp());
                        track.setTrackTitle(getCurrentPlaySong().getTrackTitle());
                        track.setDuration(getCurrentPlaySong().getDuration());
                        if (track.getCp().equals("dlan_player")) {
                            Track curTrack = LocalMusicService.getCurrentTrack();

                            if (curTrack != null) {
                                track.setTrackID(curTrack.getTrackID());
                                track.setArtistID(curTrack.getArtistID());
                                trackList.add(track);
                                playList.setTrackList(trackList);
                                updateUserPlayList(playList, track, true);
                            } else {
                                ToastUtil.show(getApplicationContext(),
                                        R.string.a8_update_song_list_failed);
                            }
                        } else {
                            ToastUtil.show(getApplicationContext(),
                                    getString(R.string.a8_local_collect_tips));
                        }
                        break;
                    // Uses the first chosen track's cover for the new list and fills album ID and
                    // artist with the text null, then saves the list and each chosen track through
                    // updateUserPlayList.
                    case ADD_SONGS_TO_PLAYLIST:
                        PlayList list = new PlayList();
                        list.setAlbumName(mAlbumName);
                        list.setAlbumCoverUrl(mChosenTrackList.get(0).getCoverUrl());
                        list.setAlbumId("null");
                        list.setArtistName("null");
                        list.setArtistName("null");
                        list.setTrackList(mChosenTrackList);
                        updateUserPlayList(list, mChosenTrackList, true);
                        break;
                    // Posted 200 ms after the speaker popup closes, undoing the
                    // setClickable(false) made when it opened.
                    case ENABLE_DEVICE_NAME_CLICK:
                        findViewById(R.id.tv_device_name).setClickable(true);
                        break;
                }
            }
        };

        // The volume is fetched off the main thread and written into the inherited mSpeakerVolumn
        // when the call returns.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSpeakerVolumn = MeizuA8Utils.getSpeakerVolume(mCurrentSpeakerMac);
            }
        });

        //收藏
        mCvCollectSong.setBackgroundResId(R.drawable.mz_collect_red, R.drawable.mz_collect_white);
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
     * Stores the playing local track as a favourite in the first stored play list. Nothing happens
     * when it already is one; a track that is not local gets only the tip toast.
     */
    public void addFavourite() {
        if (!mIsFavourite) {
            Track track = getCurrentPlaySong();
            if (track.getCp().equals("dlan_player")) {
                ArrayList<Track> trackList = new ArrayList<>();
                // The true flag asks LitePal to load each list's associated tracks eagerly.
                List<PlayList> songsList = DataSupport.findAll(PlayList.class, true);
                trackList.add(track);
                // The first stored list gets a new track list holding just this track before both
                // are saved; the removal path reads favourites from the list with id 1.
                songsList.get(0).setTrackList(trackList);
                Track curTrack = LocalMusicService.getCurrentTrack();

                if (curTrack != null) {
                    track.setTrackID(curTrack.getTrackID());
                    track.setArtistID(curTrack.getArtistID());
                    track.setCoverUrl(curTrack.getCoverUrl());
                    // With the && order the list is saved only after the track saved; success
                    // needs both, and then the heart switches to its remove state and mIsFavourite
                    // is set on the UI thread.
                    if (track.save() && songsList.get(0).save()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCvCollectSong.setState(CollectingView.Stage.CANCEL);
                                ToastUtil.show(PlayActivity.this, R.string.a8_add_favourite_success);
                                mIsFavourite = true;
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(PlayActivity.this, R.string.a8_add_favourite_fail);
                            }
                        });
                    }
                } else {
                    ToastUtil.show(mContext, R.string.a8_add_favourite_fail);
                }
            } else {
                ToastUtil.show(PlayActivity.this, getString(R.string.a8_local_collect_tips));
            }
        }
    }

    /**
     * Deletes the playing local track from the stored favourites list, id 1, comparing with
     * compareTrace and stopping at the first match. When the favourites album is also what is
     * playing, the track leaves mPlayList and playback restarts at the next surviving song; a
     * non-local track or no match does nothing.
     */
    public void removeFavourite() {
        final Track track = getCurrentPlaySong();
        if (track.getCp().equals("dlan_player")) {
            PlayList playList = DataSupport.find(PlayList.class, 1L, true);
            List<Track> trackList = playList.getTrackList();
            for (Track collectTrack : trackList) {
                if (A8Util.compareTrace(track, collectTrack)) {
                    if (collectTrack.delete() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCvCollectSong.setState(CollectingView.Stage.COLLECTED);
                                ToastUtil.show(PlayActivity.this, R.string.a8_remove_favourite_success);
                                // The snapshot lets updateTrackIndex find the old successor after
                                // removal; e.g. removing B from A, B, C while index 1 plays gives
                                // the new list A, C and restarts at C, index 1.
                                if ("我的收藏".equals(mPlayList.getAlbumName())) {
                                    mOldTrackIndex = mTrackIndex;
                                    mOldPlayList = new PlayList();
                                    ArrayList<Track> trackArrayList = new ArrayList<Track>();
                                    trackArrayList.addAll(mPlayList.getTrackList());
                                    mOldPlayList.setTrackList(trackArrayList);
                                    // Removes only the first entry with the same track ID.
                                    for (int i = 0; i < mPlayList.getTrackList().size(); i++) {
                                        if (track.getTrackID().equals(mPlayList.getTrackList().get(i).getTrackID())) {
                                            mPlayList.getTrackList().remove(i);
                                            break;
                                        }
                                    }
                                    updateTrackIndex();
                                    startPlayMusic();
                                }
                                mIsFavourite = false;
                            }
                        });
                        return;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_remove_favourite_fail);
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    // 设置各种监听
    public void initEvent() {
        // Popup views get their listeners when each popup is built; here only the fixed views get
        // this activity as listener, and the seek bar gets SeekBarChangeListener for seeking.
        mTvDeviceName.setOnClickListener(this);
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
        mRlback.setOnClickListener(this);
    }

    /**
     * Registers for five broadcasts: play start, progress, play-state change, status update and
     * connection type, each handled in its own branch of MusicPlayDetailStatusReceiver.
     */
    public void registerMusicPlayDetailStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meizu.lifekit.play_start.action_china");
        filter.addAction("com.meizu.ifekit.play_progress_change.action_china");
        filter.addAction("com.meizu.lifekit.play_state_change.action_china");
        filter.addAction("com.meizu.ifekit.update_play_status.action_china");
        filter.addAction("CONNECT_TYPE");
        registerReceiver(mMusicPlayDetailStatusReceiver, filter);
    }

    /**
     * Puts the speaker's MAC and IP in the result, so the calling screen learns of a speaker
     * picked in the switch popup.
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
     * One switch for the fixed controls and for views in the popups. Several song controls first
     * check that the service's current track has the same play URL as mTrackList at mTrackIndex,
     * and otherwise show not_loacal_music.
     */
    @Override
    public void onClick(final View v) {
        LogUtil.e(TAG, "onClick ");
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.cv_collect_song:
                // Both the service track and the shown track must match by play URL before the
                // heart acts; mIsFavourite then picks removal or adding.
                if (LocalMusicService.getCurrentTrack() != null && LocalMusicService.getCurrentTrack().getPlayUrl().equals(mTrackList.get(mTrackIndex).getPlayUrl())) {
                    if (mIsFavourite) {
                        removeFavourite();
                    } else {
                        addFavourite();
                    }
                } else {
                    ToastUtil.show(this, R.string.not_loacal_music);
                }
                break;
            case R.id.tv_cancel:
                exitChoiceMode();
                break;
            case R.id.popup_mask_layer:
                LogUtil.e(TAG, "onClick popup_mask_layer");
                dismissPopupWindown();
                break;
            // Opens the search-by-IP screen and closes the speaker popup this view belongs to.
            case R.id.tv_find_device:
                Intent intent1 = new Intent(this, SearchSpeakerByIpActivity.class);
                startActivity(intent1);
                mSpeakerSwitchPopupWindow.dismiss();
                break;
            case R.id.tv_device_name:
                // A tap on the device name toggles the speaker popup.
                if (mSpeakerSwitchPopupWindow != null) {
                    LogUtil.e(TAG, "mSpeakerSwitchPopupWindow.isShowing() = " + mSpeakerSwitchPopupWindow.isShowing());
                }
                if (mSpeakerSwitchPopupWindow != null && mSpeakerSwitchPopupWindow.isShowing()) {
                    LogUtil.e(TAG, "dismiss() = ");
                    mSpeakerSwitchPopupWindow.dismiss();
                } else {
                    LogUtil.e(TAG, "show() = ");
                    showSpeakerSwitchPopupWindow();
                }
                break;

            case R.id.img_btn_pre:
                // The first track's cp picks the route: a local list goes straight to
                // LocalMusicService with key_command 2, any other list sends MSG 5 to the music
                // service.
                if (LocalMusicService.getCurrentTrack() != null && LocalMusicService.getCurrentTrack().getPlayUrl().equals(mTrackList.get(mTrackIndex).getPlayUrl())) {
                    if (mTrackList.get(0).getCp().equals("dlan_player")) {
                        Intent preIntent = new Intent(this,
                                LocalMusicService.class);
                        preIntent.putExtra("key_command", 2);
                        startService(preIntent);
                    } else {
                        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                        intent.putExtra("MSG", 5);
                        intent.setPackage("com.meizu.lifekit.a8");
                        startService(intent);
                    }
                } else {
                    ToastUtil.show(this, R.string.not_loacal_music);
                }
                break;
            case R.id.img_btn_operation:
                // Icon and flags flip before the service confirms, and the next play-state
                // broadcast sets them again through updatePlayState. Pausing sends MSG 2, resuming
                // sends MSG 15.
                if (isPlaying) {
                    Log.d(TAG, "pause cmd");
                    mImgBtnPlay
                            .setBackgroundResource(R.drawable.ic_start_play);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 2);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                    isPlaying = false;
                    isPause = true;
                } else if (isPause) {
                    Log.d(TAG, "play cmd");
                    mImgBtnPlay
                            .setBackgroundResource(R.drawable.ic_pause_normal);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 15);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                    isPause = false;
                    isPlaying = true;
                }
                break;
            case R.id.img_btn_next:
                // Next checks the current-track match only for local lists; other lists send MSG 6
                // straight away.
                if (mTrackList.get(0).getCp().equals("dlan_player")) {
                    if (LocalMusicService.getCurrentTrack() != null && LocalMusicService.getCurrentTrack().getPlayUrl().equals(mTrackList.get(mTrackIndex).getPlayUrl())) {
                        Intent preIntent = new Intent(this,
                                LocalMusicService.class);
                        preIntent.putExtra("key_command", 1);
                        startService(preIntent);
                    } else {
                        ToastUtil.show(this, R.string.not_loacal_music);
                    }
                } else {
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 6);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                }
                break;
            case R.id.img_btn_play_mode:
                if (LocalMusicService.getCurrentTrack() != null && LocalMusicService.getCurrentTrack().getPlayUrl().equals(mTrackList.get(mTrackIndex).getPlayUrl())) {
                    if (!mTrackList.isEmpty() && mTrackList.get(0).getCp().equals("dlan_player")) {
                        Intent playModeIntent = new Intent(this, LocalMusicService.class);
                        playModeIntent.putExtra("key_command", 3);
                        // Cycles 4 to 5 to 6 to 7 and back to 4, sets the icon for the new mode
                        // and sends it as key_change_mode with key_command 3; e.g. mode 6,
                        // repeat-all icon, becomes 7, single-repeat icon.
                        if (mCurrentPlayMode == 4) {
                            mCurrentPlayMode = 5;
                            mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_random_normal);
                            playModeIntent.putExtra("key_change_mode", 5);
                        } else if (mCurrentPlayMode == 5) {
                            mCurrentPlayMode = 6;
                            mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_repeat_all_normal);
                            playModeIntent.putExtra("key_change_mode", 6);
                        } else if (mCurrentPlayMode == 6) {
                            mCurrentPlayMode = 7;
                            mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_single_repeat_normal);
                            playModeIntent.putExtra("key_change_mode", 7);
                        } else if (mCurrentPlayMode == 7) {
                            mCurrentPlayMode = 4;
                            mImgBtnPlayMode.setBackgroundResource(R.drawable.ic_repeat_order);
                            playModeIntent.putExtra("key_change_mode", 4);
                        }
                        startService(playModeIntent);
                    } else {
                        ToastUtil.show(mContext, R.string.a8_local_collect_tips);
                    }
                } else {
                    ToastUtil.show(this, R.string.not_loacal_music);
                }
                break;
            case R.id.img_btn_play_list:
                // dismissPopupWindown returns 0 when it has just closed the queue popup, so a tap
                // on the queue button then only closes it; if another popup was open, that one
                // closes and the queue opens.
                if (dismissPopupWindown() == 0) {
                    return;
                }
                if (!isPlayListDisplay) {
                    showPlayListPopupWindow();
                    mImgBtnPlayList
                            .setBackgroundResource(R.drawable.ic_play_list_close);
                    isPlayListDisplay = true;
                } else {
                    isPlayListDisplay = false;
                    mPlayListPopupWindow.dismiss();
                }
                break;
            case R.id.img_btn_clock:
                if (LocalMusicService.getCurrentTrack() != null && LocalMusicService.getCurrentTrack().getPlayUrl().equals(mTrackList.get(mTrackIndex).getPlayUrl())) {
                    // Same toggle for the timer: a return of 1 means this tap has just closed the
                    // timer popup.
                    if (dismissPopupWindown() == 1) {
                        return;
                    }
                    if (!isShutdownDisplay) {
                        showShutdownPopupWindow();
                        mImgBtnClock
                                .setBackgroundResource(R.drawable.ic_play_list_close);
                        isShutdownDisplay = true;
                    } else {
                        isShutdownDisplay = false;
                        mShutdownPopupWindow.dismiss();
                    }
                } else {
                    ToastUtil.show(this, R.string.not_loacal_music);
                }
                break;
            case R.id.img_btn_add:
                if (LocalMusicService.getCurrentTrack() != null && LocalMusicService.getCurrentTrack().getPlayUrl().equals(mTrackList.get(mTrackIndex).getPlayUrl())) {
                    // A return of 2 means this tap has just closed the add-songs popup.
                    if (dismissPopupWindown() == 2) {
                        return;
                    }
                    Track currentTrack = getCurrentPlaySong();
                    // A playing track whose URL contains .m3u8 cannot be added to a list; the tip
                    // toast is shown instead.
                    if (currentTrack != null && currentTrack.getPlayUrl() != null && currentTrack.getPlayUrl().contains(".m3u8")) {
                        ToastUtil.show(this, getString(R.string.a8_adding_songs_tip));
                        return;
                    }
                    if (!isAddSongsPopDisplay) {
                        Log.d(TAG, "show AddSongsPopDisplay");
                        showAddSongPopupWindow();
                        mImgBtnCreate
                                .setBackgroundResource(R.drawable.ic_play_list_close);
                        isAddSongsPopDisplay = true;
                        isAddCurrentSong = true;
                    } else {
                        Log.d(TAG, "close AddSongsPopDisplay");
                        isAddSongsPopDisplay = false;
                        if (mAddSongsPopupWindow != null && mAddSongsPopupWindow.isShowing()) {
                            mAddSongsPopupWindow.dismiss();
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.not_loacal_music);
                }
                break;
            case R.id.ll_add_song:
                // Collects the checked queue rows; the rows were built from mTrackList in order,
                // so row i is mTrackList at i.
                isAddCurrentSong = false;
                mChosenTrackList = new ArrayList<>();
                for (int i = 0; i < mPlayListAdapter.getCount(); i++) {
                    if (mLvPlayList.isItemChecked(i)) {
                        mChosenTrackList.add(mTrackList.get(i));
                    }
                }
                // An empty selection, or any chosen track with an .m3u8 URL, stops here with a
                // toast and keeps choice mode open.
                if (mChosenTrackList == null || mChosenTrackList.isEmpty()) {
                    ToastUtil.show(this, R.string.a8_select_songs_tips);
                    return;
                } else {
                    for (int i = 0; i < mChosenTrackList.size(); i++) {
                        if (mChosenTrackList.get(i).getPlayUrl() != null && mChosenTrackList.get(i).getPlayUrl().contains(".m3u8")) {
                            ToastUtil.show(this, getString(R.string.a8_adding_songs_tip));
                            return;
                        }
                    }
                }
                // Closes the queue, brings back the control row and opens the add-songs popup for
                // the chosen songs.
                mPlayListPopupWindow.dismiss();
                isPlayListDisplay = false;
                mLlBottom.setVisibility(View.GONE);
                mRlPlayListOperation.setVisibility(View.VISIBLE);
                mImgBtnPlayList.setBackgroundResource(R.drawable.ic_list_select);
                showAddSongPopupWindow();
                break;
            case R.id.ll_delete_song:
                // A local list: the popup shows LocalMusicService's tracks, so the songs are
                // removed from a copy of that list (the local music tab shows the list itself),
                // which the service then plays from and keeps its place in.
                final boolean isLocalList = mTrackList.get(0).getCp().equals("dlan_player")
                        && !CollectionUtil.isEmpty(LocalMusicService.trackList);
                if (isLocalList) {
                    mPlayList = new PlayList();
                    mPlayList.setTrackList(new ArrayList<Track>(LocalMusicService.trackList));
                }
                // The snapshot is taken after the local-list copy, so updateTrackIndex compares
                // against the same list that is edited below.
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
                // The playing track is read before any removal so that its new position can be
                // found afterwards.
                Track track = getCurrentPlaySong();
                if (!mChosenTrackList.isEmpty()) {
                    // Set while the delete request is pending, so play_start broadcasts do not
                    // overwrite mPlayList in the meantime. It is cleared by every answer: either
                    // status, no result or a failed request.
                    isRemoveSonging = true;
                    // Each chosen track removes the first entry with its track ID from mPlayList,
                    // then the inner loop stops.
                    for (int j = 0; j < mChosenTrackList.size(); j++) {
                        for (int i = 0; i < mPlayList.getTrackList().size(); i++) {
                            if (mPlayList.getTrackList().get(i).getTrackID().equals(mChosenTrackList.get(j).getTrackID())) {
                                mPlayList.getTrackList().remove(i);
                                break;
                            }
                        }
                    }

                    // If the playing track survives, mTrackIndex becomes its new position and
                    // isRemoveCurrentSong false; if not, the loop ends with index 0 and the flag
                    // true. E.g. removing B from A, B, C while B plays leaves index 0 and the flag
                    // set.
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
                    // The speaker's user play lists are fetched with GetAllUserPlayList before
                    // deciding where the edited list is saved.
                    String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "GetAllUserPlayList");
                    HttpUtils.doGetAsyn(url, new Callback() {
                        @Override
                        public void onRequestComplete(String result) {
                            if (result == null) {
                                LogUtil.e(TAG, "request error");
                                isRemoveSonging = false;
                                ToastUtil.show(PlayActivity.this.getApplication(), getString(R.string.a8_update_song_list_failed));
                            } else {
                                JsonParser jsonParser = new JsonParser();
                                JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                                int status = -1;
                                // status stays -1 unless the reply carries a primitive status, and
                                // only 0 counts as success.
                                JsonElement statusElement = jsonObject.getAsJsonPrimitive("status");
                                if (statusElement.isJsonPrimitive()) {
                                    status = statusElement.getAsInt();
                                }
                                if (status == 0) {
                                    JsonArray array = jsonObject.getAsJsonObject("data").getAsJsonArray("playList");
                                    mSongsList = mGson.fromJson(array, new TypeToken<List<PlayList>>() {
                                    }.getType());
                                    // When the album ID is not the favourites name, the edited
                                    // list is posted with UpdateUserPlayList only if the speaker
                                    // has a list with the same album ID, and the names are
                                    // refreshed either way; otherwise the removed tracks go to the
                                    // service as MSG 22.
                                    if (!"我的收藏".equals(mPlayList.getAlbumId())) {
                                        for (int i = 0; i < mSongsList.size(); i++) {
                                            if (mSongsList.get(i).getAlbumId().equals(mPlayList.getAlbumId())) {
                                                String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdateUserPlayList");
                                                HashMap<String, Object> updataPlayListMap = new HashMap<>();
                                                updataPlayListMap.put("playList", mPlayList);
                                                updateUserPlayList(url, mGson.toJson(updataPlayListMap));
                                                break;
                                            }
                                        }
                                        setAbumNameList(mSongsList);
                                    } else {
                                        if (mChosenTrackList != null) {
                                            removeFavourite(mChosenTrackList);
                                        }
                                    }
                                    // If the playing song was removed, playback restarts at the
                                    // next surviving track. Otherwise the local service takes the
                                    // song's new position, or the speaker's queue is replaced, so
                                    // the current song keeps playing.
                                    if (isLocalList) {
                                        LocalMusicService.trackList = mPlayList.getTrackList();
                                    }
                                    if (isRemoveCurrentSong) {
                                        mTrackIndex = updateTrackIndex();
                                        startPlayMusic();
                                    } else if (isLocalList) {
                                        Intent position = new Intent(PlayActivity.this, LocalMusicService.class);
                                        position.putExtra("key_command", LocalMusicService.VALUE_COMMAND_CHANGE_POSITION);
                                        position.putExtra("key_postiont", mTrackIndex);
                                        startService(position);
                                    } else {
                                        updateSpeakerPlayList();
                                    }
                                    // Cleared before the UI refresh is posted, so later play-start
                                    // broadcasts can update mPlayList again.
                                    isRemoveSonging = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The queue rows are rebuilt on the UI thread from the
                                            // edited list so their order matches mTrackList again.
                                            mTrackList = mPlayList.getTrackList();
                                            mDataAdapter = PlayActivity.this.getDataAdapter(mPlayList.getTrackList(), mTrackIndex);
                                            mPlayListAdapter.setItems(mDataAdapter);
                                            mPlayListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    LogUtil.e(TAG, "get all user play list error");
                                    isRemoveSonging = false;
                                    ToastUtil.show(PlayActivity.this.getApplication(), getString(R.string.a8_update_song_list_failed));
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
                // These run as soon as the request is sent, not after its reply, so the bottom bar
                // hides and choice mode ends at once.
                mLlBottom.setVisibility(View.GONE);
                mRlPlayListOperation.setVisibility(View.VISIBLE);
                updateSelectedCount();
                exitChoiceMode();
                break;

            case R.id.tv_add_device:
                // Asks for confirmation, then starts setup of a new speaker with CONFIG_NEW and
                // finishes this screen.
                LifeKitAlertDialog alertDialog = new LifeKitAlertDialog(this);
                alertDialog.setMessage(R.string.a8_confirm_to_unbind);
                alertDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpeakerSwitchPopupWindow.dismiss();
                        Intent addDeviceIntent = new Intent(PlayActivity.this, MeizuA8ConfigActivity.class);
                        addDeviceIntent.putExtra("CONFIG_NEW", true);
                        startActivity(addDeviceIntent);
                        finish();
                    }
                });
                alertDialog.show();
                break;
            case R.id.btn_create_playlist:
                dismissAddSongsPopupWindow();
                EditDialog editDialog = new EditDialog(PlayActivity.this, new EditDialog.OnEditDialogInterface() {
                    @Override
                    public void onConfirm(String name) {
                        // Name checks in order: blank once spaces are removed, already among the
                        // user list names, longer than 24 by CharacterLengthUtil. A name passing
                        // all three is kept and the handler gets the message that isAddCurrentSong
                        // selects.
                        if (TextUtils.isEmpty(name.replaceAll(" ", ""))) {
                            ToastUtil.show(PlayActivity.this, R.string.play_list_cannot_be_empty);
                        } else if (isContainAbumName(name)) {
                            ToastUtil.show(mContext, R.string.play_list_cannot_be_repeat);
                        } else if (CharacterLengthUtil.length(name) > 24) {
                            ToastUtil.show(PlayActivity.this, R.string.a8_play_list_name_too_long);
                        } else {
                            mAlbumName = name;
                            if (isAddCurrentSong) {
                                mUIHandler.sendEmptyMessage(ADD_CURRENT_SONG_TO_PLAYLIST);
                            } else {
                                mUIHandler.sendEmptyMessage(ADD_SONGS_TO_PLAYLIST);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                editDialog.setTitle(R.string.a8_new_song_list);
                // The default name is the fixed prefix plus mPlayListCount + 1; with three stored
                // lists the count is 2, so the suffix is 3.
                editDialog.setText("歌单" + (mPlayListCount + 1));
                editDialog.show();
                break;
            case R.id.tv_select_all:
                // Select-all toggles: with every row checked it clears them, otherwise it checks
                // them all.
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

    /**
     * Back runs onBackPressed to set the result and then finish; the key event still goes on to
     * super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets only the background image, red for a favourite and white otherwise, not the
     * CollectingView stage that addFavourite and removeFavourite change.
     */
    public void updateCollectView(final boolean isFavourite) {
        if (isFavourite) {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_red);
        } else {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
        }
    }

    // 更新播放状态按键
    public void updatePlayState(String state) {
        // Only STARTED and PAUSED change anything; any other state leaves the flags and the icon
        // as they were.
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

    // 更新列表模式图标
    public void updatePlayMode(int playMode) {
        // Codes outside 4 to 7 leave the icon as it was.
        switch (playMode) {
            case 4:
                mImgBtnPlayMode
                        .setBackgroundResource(R.drawable.ic_repeat_order);
                break;
            case 5:
                mImgBtnPlayMode
                        .setBackgroundResource(R.drawable.ic_random_normal);
                break;
            case 6:
                mImgBtnPlayMode
                        .setBackgroundResource(R.drawable.ic_repeat_all_normal);
                break;
            case 7:
                mImgBtnPlayMode
                        .setBackgroundResource(R.drawable.ic_single_repeat_normal);
                break;

        }
    }

    /**
     * Fills title, artist line and cover for trackList at trackIndex; an empty list, or an index
     * at or past the size, changes nothing.
     */
    public void updatePlayStatus(List<Track> trackList, int trackIndex,
                                 String albumName) {
        if (trackList == null || trackList.isEmpty()) {
            return;
        } else {
            if (trackIndex < trackList.size()) {
                Track mTrack = trackList.get(trackIndex);
                mTvSongName.setText(mTrack.getTrackTitle());
                String artistName;
                if (TextUtils.isEmpty(mTrack.getArtistName())) {
                    artistName = getString(R.string.a8_artist_name_unknown);
                } else {
                    artistName = mTrack.getArtistName();
                }
                // The artist line is artist, a full-width dash and the album, unless the album is
                // empty or the text null; longer than 20 by CharacterLengthUtil, it falls back to
                // the bare artist name.
                if (!TextUtils.isEmpty(albumName) && !albumName.equals("null")) {
                    artistName += "－" + albumName;
                }
                if (CharacterLengthUtil.length(artistName) > 20) {
                    artistName = mTrack.getArtistName();
                }
                mTvArtistName.setText(artistName);
                LogUtil.e(TAG, "track " + mTrack.toString());
                // For local tracks the cover comes from the service's current track, when the
                // service has a list and a position other than -1.
                if (mTrack.getCp().equals("dlan_player") && !CollectionUtil.isEmpty(LocalMusicService.trackList) && LocalMusicService.curpositon != -1) {
                    mTrack.setCoverUrl(LocalMusicService.getCurrentTrack().getCoverUrl());
                }

                String url = "";
                if (!TextUtils.isEmpty(mTrack.getCoverUrl())) {
                    url = mTrack.getCoverUrl();
                }
                LogUtil.e(TAG, "url is not null " + url);
                mCircleImageView.setVisibility(View.VISIBLE);
                // Glide loads a real cover into both the background image and the round view, but
                // only when the URL differs from the last one loaded; on error only the background
                // falls back to the default cover.
                if (!TextUtils.isEmpty(url) && !url.contains("localsong_logo")) {
                    if (!url.equals(mImageLoaderUrl)) {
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
                    // Without a usable URL, a local track with no cover URL has its cover read
                    // from its play URL by fetchBitmapAsyncCache; other tracks show the default
                    // cover and hide the round view.
                    if (mTrack.getCp().equals("dlan_player") && TextUtils.isEmpty(mTrack.getCoverUrl())) {
                        LocalMusicUtil.fetchBitmapAsyncCache(mContext, mTrack.getPlayUrl(), mIvSongCover);
                    } else {
                        mIvSongCover.setImageResource(R.drawable.ic_song_play_activity_cover);
                        mCircleImageView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * Sends MSG 11 to the music service; setPackage narrows the implicit action to the app's
     * package, which Android 5.0 and later require for startService.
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
     * Plays mTrackIndex: a local list with a non-empty service list goes to LocalMusicService as
     * key_command 0 with key_postiont; otherwise the music service gets MSG 14 with JSON holding
     * trackIndex, playMode and the whole mPlayList.
     */
    public void startPlayMusic() {
        if (mTrackList.get(0).getCp().equals("dlan_player") && !LocalMusicService.trackList.isEmpty()) {

            Intent intent = new Intent(this, LocalMusicService.class);
            intent.putExtra("key_command", 0);
            intent.putExtra("key_postiont", mTrackIndex);
            startService(intent);
        } else {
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
    }

    /**
     * Sends MSG 21 with the given tracks as JSON under trackList.
     */
    public void addFavourite(ArrayList<Track> trackList) {
        Intent intent = new Intent();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("trackList", trackList);
        String playList = mGson.toJson(params);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.putExtra("MSG", 21);
        intent.putExtra("trackList", playList);
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    /**
     * Sends MSG 22 with the given tracks as JSON under trackList; the delete flow uses it when the
     * edited album ID is the favourites name.
     */
    public void removeFavourite(ArrayList<Track> trackList) {
        Intent intent = new Intent();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("trackList", trackList);
        String playList = mGson.toJson(params);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.putExtra("MSG", 22);
        intent.putExtra("trackList", playList);
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    /**
     * Sends MSG 7 with the target position, which SeekBarChangeListener computes from the bar.
     */
    public void audioTrackChange(int currentPosition) {
        Intent intent = new Intent();
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.putExtra("currentPosition", currentPosition);
        intent.putExtra("MSG", 7);
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    /**
     * Builds the sleep-timer popup: reads the speaker's current timer, lets the circle pick
     * minutes, and sends changes with setSuspendTime from the button or on dismiss.
     */
    public void showShutdownPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shutdownLayout = inflater.inflate(
                R.layout.layout_a8_timing_shutdown,
                null);
        final SeekCircle seekCircle = (SeekCircle) shutdownLayout.findViewById(R.id.sc_seek_circle);
        final TextView tvProgress = (TextView) shutdownLayout.findViewById(R.id.tv_progress);
        final Button startTimingBtn = (Button) shutdownLayout.findViewById(R.id.btn_confirm);
        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP,
                "7766", "GetSuspend");
        // The reply gives suspendTime in seconds, e.g. 1800 becomes 30 minutes in both mProgress
        // and mOldProgrss; a non-zero status leaves both as they were.
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    LogUtil.e(TAG, "Shutdown result =" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            JSONObject jsonObjectData = jsonObject
                                    .getJSONObject("data");
                            int time = jsonObjectData.getInt("suspendTime");
                            mProgress = time / 60;
                            mOldProgrss = mProgress;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A timer of 1 to 120 minutes shows as running with the off label;
                                // anything else shows the default 20 and marks the timer as not
                                // running.
                                if (mProgress > 0 && mProgress <= 120) {
                                    seekCircle.setProgress(mProgress);
                                    tvProgress.setText("" + mProgress);
                                    startTimingBtn.setText(getString(R.string.a8_off_timer));
                                    isTimerEnable = true;
                                    isTimerClosed = false;
                                } else {
                                    //初始化时显示默认值20
                                    seekCircle.setProgress(20);
                                    tvProgress.setText("20");
                                    isTimerEnable = false;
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
        seekCircle.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
            @Override
            public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
                tvProgress.setText("" + progress);
                mProgress = progress;
                // Zero minutes disables the button and marks the timer off, so neither the button
                // nor the dismiss check sends a time.
                if (progress == 0) {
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

        startTimingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShutdownDisplay = false;
                mImgBtnClock.setBackgroundResource(R.drawable.ic_clock_normal);
                Log.d(TAG, "isShutdownDisplay=" + isTimerEnable);
                // Not running with non-zero minutes starts a timer; running turns it off with 0
                // and sets isTimerClosed. The dismiss that follows sends nothing more:
                // isTimerEnable is still false after a start, and isTimerClosed blocks it after a
                // stop.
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
        // The popup is 60% of the screen height, e.g. 1152 pixels on a 1920-pixel screen, and
        // drops below the control row.
        int height = (int) (MeizuA8Utils.getScreenHeight(mContext) * 0.6);
        mShutdownPopupWindow = new PopupWindow(shutdownLayout, ViewGroup.LayoutParams.MATCH_PARENT, height);
        mShutdownPopupWindow.showAsDropDown(mRlPlayListOperation);
        mRlPlayActivity.setVisibility(View.VISIBLE);
        mShutdownPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isShutdownDisplay = false;
                        mImgBtnClock
                                .setBackgroundResource(R.drawable.ic_clock_normal);
                        // Closing without the button while a timer runs sends the new minutes if
                        // the circle moved; e.g. 30 reported, dragged to 45, then dismissed posts
                        // time 2700.
                        if (isTimerEnable && !isTimerClosed) {
                            if (mOldProgrss != mProgress) {
                                setSuspendTime(mProgress);
                            }
                        }
                        mRlPlayActivity.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds a new queue popup on each opening, with a new PlayListAdapter over mDataAdapter
     * scrolled to the playing row.
     */
    public void showPlayListPopupWindow() {
        Log.d(TAG, "showPlayListPopupWindow");
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View playQueueLayout = inflater.inflate(
                R.layout.layout_a8_play_list,
                (ViewGroup) findViewById(R.id.lv_play_list));

        mTvCancelSelect = (TextView) playQueueLayout.findViewById(R.id.tv_cancel);
        mTvSelectALL = (TextView) playQueueLayout.findViewById(R.id.tv_select_all);
        mTvPlayList = (TextView) playQueueLayout.findViewById(R.id.tv_play_list);
        //播放列表
        mLvPlayList = (ListView) playQueueLayout.findViewById(R.id.lv_play_list);
        mPlayListAdapter = new PlayListAdapter(this,
                mImageLoader, mDataAdapter, mLvPlayList);
        mLvPlayList.setAdapter(mPlayListAdapter);
        mLvPlayList.setSelection(mTrackIndex);
        ListClickListener listener = new ListClickListener();
        // ListClickListener plays a tapped row, or in choice mode only refreshes the count.
        mLvPlayList.setOnItemClickListener(listener);
        // 长按进入多选, 底栏的加入歌单与删除才有歌曲可选
        mLvPlayList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                enterChoiceMode();
                return true;
            }
        });
        // Full display width and 454 dp tall, dropped below the control row.
        mPlayListPopupWindow = new PopupWindow(playQueueLayout,
                mWindowManager.getDefaultDisplay().getWidth(),
                DensityUtil.dip2px(getApplicationContext(), 454.0F));

        mPlayListPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mImgBtnPlayList
                                .setBackgroundResource(R.drawable.ic_list_select);
                        isPlayListDisplay = false;
                        // If the choice-mode bottom bar was showing, closing the popup hides it
                        // and brings back the control row.
                        if ((mLlBottom != null) && mLlBottom.isShown()) {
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
     * Lists the speakers stored in LitePal with the current one checked; picking one updates the
     * shown name, MAC and IP, then sends MSG 13 with the new IP and MAC.
     */
    public void showSpeakerSwitchPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View speakerListLayout = inflater.inflate(
                R.layout.layout_meuzu_a8_switch_speaker,
                (ViewGroup) findViewById(R.id.lv_speaker_list));
        TextView tvFindDevice = (TextView) speakerListLayout.findViewById(R.id.tv_find_device);
        TextView tvAddDevice = (TextView) speakerListLayout.findViewById(R.id.tv_add_device);
        tvFindDevice.setOnClickListener(this);
        tvAddDevice.setOnClickListener(this);
        //音箱列表
        mLvSpeakerList = (ListView) speakerListLayout.findViewById(R.id.lv_speaker_list);
        List<SpeakerDevice> speakerDevices = DataSupport.findAll(SpeakerDevice.class);
        if (!speakerDevices.isEmpty()) {
            mSpeakerListAdapter = new SpeakerSwitchAdapter(this, speakerDevices, false, false);
            String mac = MeizuA8Utils.getCurrentSpeakerMac(this);
            int position = 0;
            // Finds the row whose MAC matches the stored current one; with no match the first row
            // stays checked.
            for (int i = 0; i < speakerDevices.size(); i++) {
                SpeakerDevice device = speakerDevices.get(i);
                if (device.getDeviceMac().equals(mac)) {
                    position = i;
                    break;
                }
            }
            mLvSpeakerList.setAdapter(mSpeakerListAdapter);
            mSpeakerListAdapter.setItemChecked(position);
            mLvSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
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
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mSpeakerSwitchPopupWindow.dismiss();
                    isPlayListDisplay = false;
                }
                return false;
            }
        });

        mSpeakerSwitchPopupWindow = new PopupWindow(speakerListLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSpeakerSwitchPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isSpeakerListDisplay = false;
                        findViewById(R.id.vw_mask_layer).setVisibility(View.GONE);
                        mUIHandler.sendEmptyMessageDelayed(ENABLE_DEVICE_NAME_CLICK, 200L);
                    }
                });
        // Not focusable but touchable outside with a background drawable set, so a tap outside
        // closes it; the dismiss listener hides the mask layer and re-enables the name 200 ms
        // later.
        mSpeakerSwitchPopupWindow.setFocusable(false);
        mSpeakerSwitchPopupWindow.setOutsideTouchable(true);
        mSpeakerSwitchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mSpeakerSwitchPopupWindow.showAsDropDown(findViewById(R.id.rl_device_name));
        // The device name stays unclickable while the popup shows; ENABLE_DEVICE_NAME_CLICK
        // restores it.
        findViewById(R.id.tv_device_name).setClickable(false);
        findViewById(R.id.vw_mask_layer).setVisibility(View.VISIBLE);
    }

    /**
     * Posts the timer to the Suspend command as JSON time in seconds, e.g. 45 minutes becomes
     * {"time":2700}, and the off path sends 0. A null reply or non-zero status shows a failure
     * toast on the UI thread; other errors are only logged.
     */
    public void setSuspendTime(int time) {
        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP,
                "7766", "Suspend");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", time * 60);
            HttpUtils.doPostAsyn(url, jsonObject.toString(), new HttpUtils.CallBack() {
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
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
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
     * Builds the add-songs popup from the user lists stored in LitePal; tapping a list appends the
     * playing song or the chosen songs, per isAddCurrentSong, and saves. Nothing shows when
     * findAll returns null.
     */
    public void showAddSongPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAddSongsView = inflater.inflate(
                R.layout.layout_a8_add_song_to_playlist,
                (ViewGroup) findViewById(R.id.lv_playlist_name));
        Button btnCreatePlayList = (Button) mAddSongsView.findViewById(R.id.btn_create_playlist);
        btnCreatePlayList.setOnClickListener(this);
        mLvPlayListName = (ListView) mAddSongsView.findViewById(R.id.lv_playlist_name);
        mScanProgressView = mAddSongsView.findViewById(R.id.scan_progress_view);
        mSongsList = DataSupport.findAll(PlayList.class, true);
        if (mSongsList != null) {
            // Count minus one feeds the default name in the new-list dialog, and the album names
            // feed its duplicate check.
            mPlayListCount = mSongsList.size() - 1;
            setAbumNameList(mSongsList);
            if (mSongsList != null && !mSongsList.isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRingtoneAdapter = new RingtoneAdapter(PlayActivity.this.getApplication(), mSongsList);
                        mLvPlayListName.setAdapter(mRingtoneAdapter);
                        mRingtoneAdapter.notifyDataSetChanged();
                        isSongsListShow = true;
                        cancelProgressView();
                    }
                });
            }
            mRingtoneAdapter = new RingtoneAdapter(getApplication(), mSongsList);
            mLvPlayListName.setAdapter(mRingtoneAdapter);

            mAddSongsPopupWindow = new PopupWindow(mAddSongsView, ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(getApplicationContext(), 368.0F));
            mAddSongsPopupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            isAddSongsPopDisplay = false;
                            mImgBtnCreate
                                    .setBackgroundResource(R.drawable.ic_add_normal);
                            mRlPlayActivity.setVisibility(View.GONE);
                        }
                    });
            mAddSongsPopupWindow.showAsDropDown(mRlPlayListOperation);
            mRlPlayActivity.setVisibility(View.VISIBLE);
            mLvPlayListName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    PlayList playList = (PlayList) mRingtoneAdapter.getItem(position);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // A list loaded without tracks gets an empty list so the adding below works; a
                    // list already holding 100 songs gets only the toast.
                    if (playList.getTrackList() == null) {
                        ArrayList<Track> trackList = new ArrayList<>();
                        playList.setTrackList(trackList);
                    }
                    //歌单最多100首歌
                    if (playList.getTrackList().size() < 100) {
                        if (isAddCurrentSong) {
                            playList.getTrackList().add(getCurrentPlaySong());
                            updateUserPlayList(playList, getCurrentPlaySong(), true);
                        } else {
                            playList.getTrackList().addAll(mChosenTrackList);
                            updateUserPlayList(playList, mChosenTrackList, true);
                        }
                        // Adding to the favourites album also turns the heart red and sets
                        // mIsFavourite.
                        if (playList.getAlbumName().equals("我的收藏")) {
                            mIsFavourite = true;
                            updateCollectView(mIsFavourite);
                        }
                    } else {
                        ToastUtil.show(PlayActivity.this, "歌单内已有100首歌曲");
                    }
                }
            });

        }
    }


    /**
     * Closes at most one popup, checked in the order queue, timer, add-songs, and returns which:
     * 0, 1 or 2, or 3 when none was showing. Button handlers compare it with their own code to act
     * as toggles.
     */
    public int dismissPopupWindown() {
        int isVisible;
        if (mPlayListPopupWindow != null
                && mPlayListPopupWindow.isShowing()) {
            mPlayListPopupWindow.dismiss();
            isVisible = 0;
        } else if (mShutdownPopupWindow != null
                && mShutdownPopupWindow.isShowing()) {
            mShutdownPopupWindow.dismiss();
            isVisible = 1;
        } else if (mAddSongsPopupWindow != null
                && mAddSongsPopupWindow.isShowing()) {
            mAddSongsPopupWindow.dismiss();
            isVisible = 2;
        } else {
            isVisible = 3;
        }

        return isVisible;
    }

    /**
     * Sends MSG 13 with the IP in the bundle and deviceMac as a separate extra on the same intent.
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
     * Posts mPlayList as it stands to the UpdatePlayList command; the outcome is only logged, so a
     * failure leaves the screen unchanged.
     */
    public void updateSpeakerPlayList() {
        String updatePlaylistUrl = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdatePlayList");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("playList", mPlayList);
        Log.d(TAG, "新的播放列表为：" + mGson.toJson(params));
        try {
            HttpUtils.doPostAsyn(updatePlaylistUrl,
                    mGson.toJson(params), new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            if (result == null) {
                                LogUtil.e(TAG, "更新播放列表失败");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int status = jsonObject.getInt("status");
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

    //得到列表Adapter
    public List<HashMap<String, Object>> getDataAdapter(List<Track> trackList, int trackIndex) {
        // One map per track for PlayListAdapter: title, cover URL, duration as text, artist or the
        // unknown label, isClicked true only at trackIndex, and a row number. Rows 1 to 9 get
        // zero-padded strings like 03; from the tenth row on, number holds the int itself, e.g.
        // 12.
        List<HashMap<String, Object>> data;
        data = new ArrayList<HashMap<String, Object>>();
        int i = 0;
        for (Track mTrack : trackList) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("trackTitle", mTrack.getTrackTitle());
            item.put("coverUrl", mTrack.getCoverUrl());
            item.put("duration", "" + mTrack.getDuration());
            if (TextUtils.isEmpty(mTrack.getArtistName())) {
                item.put("artistName", getString(R.string.a8_artist_name_unknown));
            } else {
                item.put("artistName", mTrack.getArtistName());
            }
            if (i == trackIndex) {
                item.put("isClicked", true);
            } else {
                item.put("isClicked", false);
            }
            if (i < 9) {
                item.put("number", "0" + (i + 1));
            } else {
                item.put("number", i + 1);
            }
            data.add(item);
            i++;
        }
        return data;
    }

    /**
     * Each broadcast action has its own if block, so one intent runs at most one of them;
     * registered without a handler, it runs on the main thread and can touch views directly.
     */
    public class MusicPlayDetailStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.meizu.ifekit.play_progress_change.action_china")) {
                Bundle bundle = intent.getExtras();
                mCurrentSongPosition = bundle.getInt("currentPosition");
                mCurrentSongDuration = bundle.getInt("currentDuration");
                mTvStartTime.setText(formatTime(mCurrentSongPosition));
                mTvEndTime.setText(formatTime(mCurrentSongDuration));
                // Progress is the position as an integer percentage of the duration, e.g. 90 of
                // 240 gives 37; a zero duration leaves the bar where it was.
                if (mCurrentSongDuration != 0) {
                    mProgressSeekBar.setProgress(mCurrentSongPosition * 100
                            / mCurrentSongDuration);
                }
            }
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                Bundle bundle = intent.getExtras();
                String jsonMess = bundle.getString("playList");
                if (jsonMess == null) {
                    return;
                } else {
                    // Ignored while a delete is pending. Otherwise the JSON's playList becomes
                    // mPlayList, its trackList becomes mTrackList, and trackIndex becomes
                    // mTrackIndex.
                    if (jsonMess.contains("playList") && !isRemoveSonging) {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject json = jsonParser.parse(jsonMess).getAsJsonObject();
                        JsonObject obj = json.getAsJsonObject("playList");
                        mPlayList = mGson.fromJson(obj, PlayList.class);
                        JsonArray array = obj.getAsJsonArray("trackList");
                        mTrackList = mGson.fromJson(array, new TypeToken<
                                List<Track>>() {
                        }.getType());

                        Log.d(TAG, "Playlist=" + jsonMess);
                        JsonElement trackIndex = json.getAsJsonPrimitive("trackIndex");
                        if (trackIndex.isJsonPrimitive()) {
                            mTrackIndex = trackIndex.getAsInt();
                        }
                        // The track is shown only when the index lies within the list; for local
                        // playback the service's own list and position replace the reported ones
                        // first.
                        if (mPlayList.getTrackList().size() > mTrackIndex) {
                            if (mTrackList.get(0).getCp().equals("dlan_player") && !LocalMusicService.trackList.isEmpty() && LocalMusicService.curpositon != -1) {
                                mTrackList = LocalMusicService.trackList;
                                mTrackIndex = LocalMusicService.curpositon;
                            }
                            updatePlayStatus(mTrackList, mTrackIndex, mTrackList.get(mTrackIndex).getAlbumName());
                        }
                        JsonElement playMode = json.getAsJsonPrimitive("playMode");
                        if (playMode.isJsonPrimitive()) {

                        }

                        // The favourite state is the playing track's.
                        if (mTrackList.get(0).getCp().equals("dlan_player")) {
                            String playUrl = mTrackList.get(0).getPlayUrl();
                            mIsFavourite = A8Util.isCollectionSong(mTrackList.get(mTrackIndex));
                            updateCollectView(mIsFavourite);
                        } else {
                            updateCollectView(false);
                        }
                        // The rows are rebuilt here, but the adapter is only updated while the
                        // queue popup is showing; a closed popup reads mDataAdapter when it is
                        // next built.
                        mDataAdapter = getDataAdapter(mTrackList, mTrackIndex);
                        if (mPlayListPopupWindow != null && mPlayListPopupWindow.isShowing()) {
                            mPlayListAdapter.setItems(mDataAdapter);
                            mPlayListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {
                Bundle bundle = intent.getExtras();
                String state = bundle.getString("state");
                updatePlayState(state);
                // After each play-state change the connection status is queried from the speaker
                // through the server wrapper.
                A8ServerWrapper.getInstance().queryConStatus(PlayActivity.this, mCurrentSpeakrIP);
            }

            // Wifi needs nothing; BlueTooth and LineIn become display labels, any other type goes
            // to showDialog as it is, and a missing or empty type is only logged.
            if (action.equals("CONNECT_TYPE")) {
                String type = intent.getStringExtra("Type");
                if (type != null && !type.isEmpty()) {
                    if (type.equals("Wifi")) {
                    } else {
                        if (type.equals("BlueTooth")) {
                            type = "蓝牙";
                        } else if (type.equals("LineIn")) {
                            type = "AUX";
                        }
                        showDialog(type);
                    }
                } else {
                    LogUtil.e(TAG, "type is null error ");
                }
            }
            // The status JSON is parsed into Status, and without data nothing changes; otherwise
            // list, elapsed time, heart, play state, track list and index are taken from it in
            // that order.
            if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                Bundle bundle = intent.getExtras();
                String statusMess = bundle.getString("status");
                JsonParser jsonParser = new JsonParser();
                JsonObject json = jsonParser.parse(statusMess).getAsJsonObject();
                Status status = mGson.fromJson(json, Status.class);
                if (status.getData() != null) {
                    mPlayList = status.getData().getPlayList();
                    mCurrentSongPosition = status.getData().getElapsedTime();
                    // The first track's cp decides whether favourites apply; no play list or an
                    // empty one counts as not local. The heart shows the playing track, or the
                    // first one when the index lies past the list.
                    if (mPlayList != null && mPlayList.getTrackList() != null && !mPlayList.getTrackList().isEmpty()
                            && mPlayList.getTrackList().get(0).getCp().equals("dlan_player")) {
                        String playUrl = status.getData().getPlayList().getTrackList().get(0).getPlayUrl();
                        int playing = status.getData().getTrackIndex();
                        mIsFavourite = A8Util.isCollectionSong(mPlayList.getTrackList().get(mPlayList.getTrackList().size() > playing ? playing : 0));
                        updateCollectView(mIsFavourite);
                    } else {
                        updateCollectView(false);
                    }
                    String state = status.getData().getStatus();
                    Log.d(TAG, "UPDATE_PLAY_STATUS_ACTION=" + state);
                    updatePlayState(state);
                    if (mPlayList != null && mPlayList.getTrackList() != null) {
                        mTrackList = mPlayList.getTrackList();
                        // mTrackIndex comes from the status, and local playback swaps in the
                        // service's list and position; an index past the list skips the title and
                        // cover, but the rows are still rebuilt.
                        mTrackIndex = status.getData().getTrackIndex();
                        if (!mTrackList.isEmpty() && mTrackList.get(0).getCp().equals("dlan_player") && !CollectionUtil.isEmpty(LocalMusicService.trackList) && LocalMusicService.curpositon != -1) {
                            mTrackList = LocalMusicService.trackList;
                            mTrackIndex = LocalMusicService.curpositon;
                        }
                        if (mTrackList.size() > mTrackIndex) {
                            updatePlayStatus(mTrackList, mTrackIndex, mTrackList.get(mTrackIndex).getAlbumName());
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
     * In multiple-choice mode ListView has already toggled the row, so only the count and rows
     * refresh; otherwise the tapped row becomes mTrackIndex, the rows are rebuilt to mark it, and
     * startPlayMusic plays it.
     */
    private class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            if (mLvPlayList.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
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
     * Formats seconds as minutes:seconds, each padded to two digits; 125 gives 02:05, and minutes
     * are not capped at 59, so 6000 gives 100:00.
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
     * Only releasing the bar seeks; dragging sends nothing until then.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.seekbar_progress:
                    // The bar is a 0–100 percentage; the speaker seeks in seconds.
                    audioTrackChange(seekBar.getProgress() * mCurrentSongDuration / 100);
                    break;
            }
        }

    }

    /**
     * Reached by a long press: shows the choice UI, sets the count to the current checks and
     * switches the queue to multiple choice.
     */
    private void enterChoiceMode() {
        updateChoiceUi();
        updateSelectedCount();
        mLvPlayList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mPlayListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows select-all and cancel, titles the popup with 0 selected, and swaps the control row for
     * the add and delete bottom bar.
     */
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
     * Leaves multiple choice and clears all checks; exitChoiceUi then anchors the queue popup
     * under the queue button again.
     */
    private void exitChoiceMode() {
        mLvPlayList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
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
     * The title shows the checked count, and the select-all label turns to choose_nothing once
     * every row is checked, e.g. 5 of 5.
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
     * Adds no members; its anonymous subclasses here implement onRequestComplete and onRequestFail
     * from HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {

    }

    /**
     * Returns mTrackList at mTrackIndex, or null for a null or empty list.
     */
    public Track getCurrentPlaySong() {
        if (mTrackList != null && !mTrackList.isEmpty()) {
            return mTrackList.get(mTrackIndex);
        }
        return null;
    }

    // Returns the index in the current play list of the first old track after the old index that is still present.
    public int updateTrackIndex() {
        Track oldTrack;
        // Looks at each old track after the old index in turn; the last old track has no
        // successor, and with none found the result is 0 and mTrackIndex is left unchanged. E.g.
        // old A, B, C, D at index 1 and new A, D: C is gone, D is found at 1.
        for (int j = mOldTrackIndex; j < mOldPlayList.getTrackList().size() - 1; j++) {
            oldTrack = mOldPlayList.getTrackList().get(j + 1);
            for (int i = 0; i < mPlayList.getTrackList().size(); i++) {
                if (oldTrack != null && oldTrack.getTrackID().equals(mPlayList.getTrackList().get(i).getTrackID())) {
                    mTrackIndex = i;
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Closes the add-songs popup and resets its flag and button icon; mAddSongsPopupWindow must
     * already exist, which the handler checks before calling.
     */
    public void dismissAddSongsPopupWindow() {
        mAddSongsPopupWindow.dismiss();
        isAddSongsPopDisplay = false;
        mImgBtnCreate.setBackgroundResource(R.drawable.ic_add_normal);
    }

    /**
     * Posts the list JSON and reports by message: a null reply, a non-zero status or a failed
     * request posts FAILE, status 0 posts SUCCESS, and a reply that is not JSON posts nothing.
     */
    public void updateUserPlayList(String url, String playListJson) {
        try {
            HttpUtils.doPostAsyn(url,
                    playListJson, new Callback() {
                        @Override
                        public void onRequestComplete(String result) {
                            LogUtil.e(TAG, "1111111result == " + result);
                            if (result == null) {
                                mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_FAILE);
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int status = jsonObject.getInt("status");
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
     * Saves the list and then saves the track, or deletes it when isAdd is false; both steps must
     * succeed for SUCCESS, and with the && order a failed list save skips the track.
     */
    public void updateUserPlayList(PlayList playList, Track track, boolean isAdd) {
        if (isAdd) {
            if (playList.save() && track.save()) {
                mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_SUCCESS);
            } else {
                mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_FAILE);
            }
        } else {
            if (playList.save() && track.delete() > 0) {
                mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_SUCCESS);
            } else {
                mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_FAILE);
            }
        }
    }

    /**
     * Only the list's save decides the message; each track is saved or deleted and its result is
     * not checked.
     */
    public void updateUserPlayList(PlayList playList, ArrayList<Track> trackList, boolean isAdd) {
        if (playList.save()) {
            if (isAdd) {
                for (Track track : trackList) {
                    track.save();
                }
            } else {
                for (Track track : trackList) {
                    track.delete();
                }
            }
            mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_SUCCESS);
        } else {
            mUIHandler.sendEmptyMessage(UPDATE_PLAY_LIST_FAILE);
        }
    }

    /**
     * Starts from a new empty list each time, so null or empty input leaves no names and old names
     * never linger.
     */
    public void setAbumNameList(List<PlayList> songsList) {
        mAbumNameList = null;
        mAbumNameList = new ArrayList<>();
        if (songsList == null || songsList.size() <= 0) {
            return;
        }
        for (PlayList playList : songsList) {
            mAbumNameList.add(playList.getAlbumName());
        }
    }

    /**
     * Exact, case-sensitive match; false before any name list was built.
     */
    public boolean isContainAbumName(String albumName) {
        if (albumName == null || mAbumNameList == null) {
            return false;
        }
        return mAbumNameList.contains(albumName);
    }

    private void showProgressView() {
        TextView mTvProgressTips = (TextView) mScanProgressView.findViewById(R.id.tv_progress_tips);
        mTvProgressTips.setText(R.string.scan_progress_tips);
        mScanProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the scan progress view once the user lists are set on the add-songs list.
     */
    private void cancelProgressView() {
        mScanProgressView.setVisibility(View.GONE);
    }

}
