/*
 * Shows one playlist's tracks under a blurred cover header, with a bottom player bar that mirrors
 * the speaker's playback, and lets the user rename the playlist or remove checked tracks. The
 * playlist arrives as an intent extra in mPlaylist; initUi points mTrackList at the same track
 * list and hands it to the adapter, while reloads from the HTTP callback or the LitePal database
 * replace that list's contents in place. MusicStatusReceiver updates play state, favourite state,
 * the highlighted song and mTrackIndex, and can point mTrackList at the speaker's own track list,
 * which is why several paths compare the two lists by identity before copying. Removing tracks
 * snapshots the old list, edits mPlaylist, deletes the matching database rows, and uses
 * updateTrackIndex to pick the next song when the playing one was removed. onCreate must call
 * initView, initData, initUi and initEvent in that order, because each step uses views or data set
 * by the one before.
 */
package com.meizu.lifekit.a8.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.common.widget.EmptyView;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.StatusbarColorUtils;
import com.meizu.lifekit.a8.device.adapter.PlaylistSongsAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.CollectingView;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.EditDialog;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.widget.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Activity for one playlist; every click wired to this in initView and initEvent goes through
 * onClick, while list items, long presses and the empty view have their own listeners.
 */
public class PlaylistSongsActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    private static final String TAG = PlaylistSongsActivity.class.getSimpleName();
    /**
     * Shared Gson used to serialize request bodies and to parse the JSON that broadcasts carry.
     */
    private Gson mGson;
    private CircleImageView mCircleImageView;
    private ImageView mIvCover, mIvBack, mIvSongCover;

    private Activity mContext;
    private TextView mTvSongName, mTvArtist, mTvMeizuMusic, mTvTitle, mTvCancel, mTvChoiceAll;
    private RelativeLayout mRlNext, mRlPlay, mRlPlayControl, mRlCvCollectSong, mRlEmptyCover, mRlTitle, mRlPlayBottom, mRlCollectCover;
    private Button mPlayBtn, mNextBtn;
    private CollectingView mCvCollectSong;
    private EmptyView mEvPlaylist;
    private MusicStatusReceiver mMusicStatusReceiver;
    private PlaylistSongsAdapter mPlaylistSongsAdapter;
    /**
     * Playlist being shown, read from the "playlist_songs" extra; its track list is edited in
     * place by reloads and removals and is the body sent to the speaker.
     */
    private PlayList mPlaylist;
    private String mUrl;
    /**
     * Starts as the same object as mPlaylist's track list (initUi) but is reassigned to the
     * speaker's track list by both play broadcasts, so code that refreshes it first checks whether
     * the two references differ.
     */
    private ArrayList<Track> mTrackList;
    /**
     * Reused snapshot of mPlaylist's tracks that is handed to LocalMusicService.trackList, so the
     * service gets its own list object rather than mPlaylist's.
     */
    private ArrayList<Track> tracksTemp;
    /**
     * Callback that, once a request completes, merges the matching playlist from a
     * GetAllUserPlayList style response into mPlaylist and refreshes the list.
     */
    private Callback mPlayListCallBack;
    /**
     * Set true only by updatePlayStatus once a track has been shown; until then the play-control
     * and collect taps show a sync toast instead of acting.
     */
    private boolean mIsOnline = false;
    /**
     * isBuffering, isPlaying and isPause come from updatePlayState and at most one is true;
     * isWifiPlay is set by CONNECT_TYPE broadcasts and gates list taps and startPlayMusic.
     */
    private boolean isBuffering = false, isPlaying = false, isPause = false, mIsFavourite, isWifiPlay;
    private String mParams;
    private ListView mLvPlaylistSongs;
    private String mTrackCoverUrl, mCoverUrl;

    private String mDeviceMac, mCurrentSpeakrIP;
    private boolean isFavouritePlaylist = false;
    private String mPlayStartMess;
    private PlayList mCurrentPlaylist;
    private Status mStatus;
    private String mStatusMess;
    private String mPlaySongListId;
    /**
     * Cleared by the first onPause, so onResume reloads from the database only when the user comes
     * back to this screen.
     */
    private boolean isFirstStart = true;
    /**
     * mTrackIndex is a zero-based index into mTrackList, taken from broadcasts or from list taps
     * as position - 1; mPlayMode and the song position and duration are copied from broadcasts.
     */
    private int mCurrentSongPosition, mCurrentSongDuration, mTrackIndex = 0, mPlayMode = 0;
    private RelativeLayout mLlBottom;
    private ImageView mIvChangeName;
    private String mAlbumId;
    private String AlbumName;
    /**
     * True when the speaker's current playlist has this playlist's album id, or after
     * startPlayMusic starts it; removal uses it to decide whether playback must change.
     */
    private boolean isPlayingThis = false;
    private String mPlayListName;
    private String mLowCoverUrl, mHighCoverUrl;

    @Override
    public void initTitleBar() {
        // The layout draws its own title bar (rl_title), so the one provided by the base activity
        // is hidden.
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_songs);
        // The translucent status bar lets the cover header draw beneath it; onScroll later
        // switches the status bar icon colour to match the title bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mContext = this;
        // initView comes first because initData hides mIvChangeName, initUi needs mPlaylist from
        // initData, and initEvent's listeners rely on the adapter that initUi creates.
        initView();
        initData();
        initUi();
        initEvent();
        // Light status bar icons to match the white title text shown over the cover at scroll
        // position zero.
        StatusbarColorUtils.setStatusBarDarkIcon(this, false);
    }

    private void initEvent() {
        mRlCvCollectSong.setOnClickListener(this);
        mRlPlayControl.setOnClickListener(this);
        mRlPlay.setOnClickListener(this);
        mRlNext.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mLlBottom.setOnClickListener(this);
        mTvChoiceAll.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        // Item taps go to ListClickListener and long presses to OnLongItemClickListener; both
        // treat position 0 as the header.
        ListClickListener l = new ListClickListener();
        mLvPlaylistSongs.setOnItemClickListener(l);
        mLvPlaylistSongs.setOnItemLongClickListener(new OnLongItemClickListener());
        // Tapping the empty view opens AddSongListActivity for this playlist, passing its name,
        // album id and update_playlist=true.
        mEvPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaylistSongsActivity.this, AddSongListActivity.class);
                intent.putExtra("playlist_name", mPlaylist.getAlbumName());
                intent.putExtra("albumId", mPlaylist.getAlbumId());
                intent.putExtra("update_playlist", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Switches the title area to cancel and select-all, swaps the player bar for the delete bar,
     * and puts the list into multiple choice with a count of 0 in the title.
     */
    private void enterChoiceMode() {
        mTvCancel.setVisibility(View.VISIBLE);
        mTvChoiceAll.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.GONE);
        mIvChangeName.setVisibility(View.GONE);
        mLlBottom.setVisibility(View.VISIBLE);
        mRlPlayBottom.setVisibility(View.GONE);
        mTvTitle.setText(String.format(getResources().getString(R.string.scene_choice_mode_title), 0));
        mLvPlaylistSongs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Redraws rows so they reflect the new choice mode.
        mPlaylistSongsAdapter.notifyDataSetChanged();
    }

    /**
     * Reverses enterChoiceMode and drops every checked item so the next selection starts empty.
     */
    private void exitChoiceMode() {
        mTvCancel.setVisibility(View.GONE);
        mTvChoiceAll.setVisibility(View.GONE);
        mIvBack.setVisibility(View.VISIBLE);

        // The rename button stays hidden for the special album id, matching the check made in
        // initData.
        if(!mAlbumId.equals("我的收藏")) {
            mIvChangeName.setVisibility(View.VISIBLE);
        }
        // Uses mPlaylist's name, which a rename updates right away, rather than AlbumName, which
        // changes only once the server confirms.
        mTvTitle.setText(mPlaylist.getAlbumName());
        mLlBottom.setVisibility(View.GONE);
        mRlPlayBottom.setVisibility(View.VISIBLE);
        mLvPlaylistSongs.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mLvPlaylistSongs.clearChoices();
        mPlaylistSongsAdapter.notifyDataSetChanged();
    }

    private void selectedAll() {
        // The header view sits at list position 0, so tracks occupy positions 1 to getCount();
        // with 3 tracks the loop checks positions 1, 2 and 3.
        for (int i = 1 ; i <= mPlaylistSongsAdapter.getCount() ; i++) {
            mLvPlaylistSongs.setItemChecked(i,true);
        }
        mPlaylistSongsAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void unSelectedAll() {
        mLvPlaylistSongs.clearChoices();
        mPlaylistSongsAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * Writes the checked count into the title format string and flips the select-all label so the
     * next tap on it, through onClick, does the opposite.
     */
    private void updateSelectedCount() {
        mTvTitle.setText(String.format(getResources().getString(R.string.scene_choice_mode_title),
                mLvPlaylistSongs.getCheckedItemCount()));

        if (mLvPlaylistSongs.getCheckedItemCount() == mPlaylistSongsAdapter.getCount()) {
            mTvChoiceAll.setText(R.string.choose_nothing);
        } else {
            mTvChoiceAll.setText(R.string.choose_all);
        }
    }

    /**
     * Takes a list position, not a track index: tapping the second song passes 2 and the service
     * receives key_postiont 1. Does nothing when the playlist is empty, when the speaker is not
     * playing over Wi-Fi, or when the position is 0 or below.
     */
    public void startPlayMusic(int position) {
        if (mPlaylist.getTrackList().size() == 0 || !isWifiPlay) {
            return;
        }
        if (position <= 0) {
        } else {
            Map<String, String> params = new HashMap<>();
            Intent intent = new Intent(this, LocalMusicService.class);
            if (tracksTemp == null) {
                tracksTemp = new ArrayList<Track>();
            }
            // Cleared and refilled rather than replaced, so the same list object is reused across
            // calls.
            tracksTemp.clear();
            tracksTemp.addAll(mPlaylist.getTrackList());
            // The static track list is set before startService so that the service finds it when
            // it handles the key_command 0 intent.
            LocalMusicService.trackList = tracksTemp;
            intent.putExtra("key_command", 0);
            intent.putExtra("key_postiont", position - 1);
            startService(intent);
            // Marks this playlist as playing at once, without waiting for the next status
            // broadcast.
            isPlayingThis = true;
        }
    }

    private void initData() {
        // No null check follows: the intent must carry a PlayList under "playlist_songs".
        mPlaylist = (PlayList) getIntent().getSerializableExtra("playlist_songs");
        mAlbumId = mPlaylist.getAlbumId();
        AlbumName = mPlaylist.getAlbumName();
        // A playlist with the special album id is treated as the favourites list and cannot be
        // renamed.
        if (mAlbumId.equals("我的收藏")) {
            isFavouritePlaylist = true;
            mIvChangeName.setVisibility(View.GONE);
        }
        LogUtil.e(TAG, "mPlaylist = " + mPlaylist);
        mGson = new Gson();
        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
        // The speaker IP comes from the intent, and every URL in this class is built from it on
        // port "7766".
        mCurrentSpeakrIP = getIntent().getStringExtra(MeizuA8Utils.DEVICE_IP_CONDITION);
        mUrl = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "GetAllUserPlayList");
        // Registered here and unregistered in onDestroy; broadcasts can therefore arrive as soon
        // as initUi has finished.
        registerMusicStatusReceiver();
        // The volume lookup runs on a pool thread and stores its result in the inherited
        // mSpeakerVolumn field.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSpeakerVolumn = MeizuA8Utils.getSpeakerVolume(mDeviceMac);
            }
        });

        mPlayListCallBack = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {

                    JsonParser jsonParser = new JsonParser();
                    // getAsJsonObject returns null when "data" is absent, and the check below
                    // skips the update in that case.
                    JsonObject obj = jsonParser.parse(result).getAsJsonObject().getAsJsonObject("data");
                    if (obj != null && !obj.isJsonNull()) {
                        JsonArray jsonArray = obj.getAsJsonArray("playList");
                        Gson gson = new Gson();
                        final List<PlayList> songsList = gson.fromJson(jsonArray, new TypeToken<List<PlayList>>() {
                        }.getType());

                        // The merge and all view updates happen on the UI thread because they
                        // change the list the adapter shows.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Entries are matched by album id; if several match, the last one
                                // wins because each match replaces mPlaylist's tracks again.
                                for (int i = 0; i < songsList.size(); i++) {
                                    if (songsList.get(i).getAlbumId().equals(mAlbumId)) {
                                        // For the special album id, every Track row in the local
                                        // database is appended to the server's track list before
                                        // it is copied.
                                        if (songsList.get(i).getAlbumId().equals("我的收藏")) {
                                            List<Track> trackList = DataSupport.findAll(Track.class);
                                            PlayList playList = songsList.get(i);
                                            ArrayList<Track> oldTrackList = playList.getTrackList();
                                            oldTrackList.addAll(trackList);
                                            playList.setTrackList(oldTrackList);
                                        }
                                        mPlaylist.getTrackList().clear();
                                        mPlaylist.getTrackList().addAll(songsList.get(i).getTrackList());
                                    }
                                }
                                mTrackList.clear();
                                mTrackList.addAll(mPlaylist.getTrackList());
                                mPlaylistSongsAdapter.notifyDataSetChanged();
                                // An empty adapter shows the empty view with the no-songs tip in
                                // sub-title colour and swaps the cover for the empty cover;
                                // otherwise the normal cover is shown.
                                if (mPlaylistSongsAdapter.getCount() == 0) {
                                    mEvPlaylist.setVisibility(View.VISIBLE);
                                    mEvPlaylist.setSummary(getString(R.string.a8_no_songs_tip));
                                    ((TextView) mEvPlaylist.findViewById(R.id.empty_summary)).setTextColor(getResources().getColor(R.color.sub_title_color));
                                    mRlEmptyCover.setVisibility(View.VISIBLE);
                                    mRlCollectCover.setVisibility(View.GONE);
                                } else {
                                    mEvPlaylist.setVisibility(View.GONE);
                                    mRlEmptyCover.setVisibility(View.GONE);
                                    mRlCollectCover.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {

            }
        };
    }

    /**
     * Reloads this playlist from LitePal, eagerly loading tracks, and matches on AlbumName, so a
     * rename the server has not yet confirmed still finds the old row. When called on the UI
     * thread, runOnUiThread runs the block at once.
     */
    public void getPlayListFormDataBase() {
        final List<PlayList> songsList = DataSupport.findAll(PlayList.class, true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < songsList.size(); i++) {
                    // When several rows share the name, the last one's tracks win; when none
                    // match, mPlaylist keeps its current tracks.
                    if (songsList.get(i).getAlbumName().equals(AlbumName)) {
                        mPlaylist.getTrackList().clear();
                        mPlaylist.getTrackList().addAll(songsList.get(i).getTrackList());
                    }
                }
                // When the two references are the same list, it already holds the new tracks;
                // clearing it first would also empty the source of the copy.
                if (mTrackList != mPlaylist.getTrackList()) {
                    mTrackList.clear();
                    mTrackList.addAll(mPlaylist.getTrackList());
                }
                mPlaylistSongsAdapter.notifyDataSetChanged();
                // Same empty and non-empty cover switching as in the network callback.
                if (mPlaylistSongsAdapter.getCount() == 0) {
                    mEvPlaylist.setVisibility(View.VISIBLE);
                    mEvPlaylist.setSummary(getString(R.string.a8_no_songs_tip));
                    ((TextView) mEvPlaylist.findViewById(R.id.empty_summary)).setTextColor(getResources().getColor(R.color.sub_title_color));
                    mRlEmptyCover.setVisibility(View.VISIBLE);
                    mRlCollectCover.setVisibility(View.GONE);
                } else {
                    mEvPlaylist.setVisibility(View.GONE);
                    mRlEmptyCover.setVisibility(View.GONE);
                    mRlCollectCover.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Called from onResume whenever the activity returns to the foreground.
     */
    public void updatePlayList() {
        getPlayListFormDataBase();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMusicStatusReceiver in initData; the callback reference is dropped
        // along with it.
        unregisterReceiver(mMusicStatusReceiver);
        mPlayListCallBack = null;
        super.onDestroy();
    }

    /**
     * Returns the track at mTrackIndex in mTrackList, falls back to the first track for a negative
     * index, and returns null when the list is null or the index is past the end (index 5 of 3
     * tracks gives null).
     */
    public Track getCurrentPlaySong() {
        Track track = null;
        if (mTrackList != null && mTrackIndex < mTrackList.size()) {
            if (mTrackIndex < 0) {
                track = mTrackList.get(0);
            } else {
                track = mTrackList.get(mTrackIndex);
            }
        }
        return track;
    }

    private void initUi() {
        mTvTitle.setText(mPlaylist.getAlbumName());
        // The adapter gets the same list object as mPlaylist, so in-place edits to mPlaylist's
        // tracks show after notifyDataSetChanged.
        mTrackList = mPlaylist.getTrackList();
        mPlaylistSongsAdapter = new PlaylistSongsAdapter(mTrackList, PlaylistSongsActivity.this, mLvPlaylistSongs);
        mLvPlaylistSongs.setAdapter(mPlaylistSongsAdapter);
        // The collect animation callbacks only log; favourite state is driven by broadcasts and by
        // add and remove favourite.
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

        mCoverUrl = mPlaylist.getAlbumCoverUrl();
        // An empty URL or one containing the text "null" falls back to the first track's cover,
        // which assumes the playlist has at least one track.
        if (TextUtils.isEmpty(mCoverUrl) || mCoverUrl.contains("null")) {
            mCoverUrl = mPlaylist.getTrackList().get(0).getCoverUrl();
        }
        mLowCoverUrl = mCoverUrl;
        mHighCoverUrl = MeizuA8Utils.getHighResolutionUrl(mPlaylist);
        LogUtil.e(TAG, "mLowCoverUrl=" + mLowCoverUrl);
        LogUtil.e(TAG, "mHighCoverUrl=" + mHighCoverUrl);
        // The low-resolution URL falls back to mCoverUrl when empty or containing "null".
        if(TextUtils.isEmpty(mLowCoverUrl) || mLowCoverUrl.contains("null")) {
            mLowCoverUrl = mCoverUrl;
        }
        if (!TextUtils.isEmpty(mCoverUrl)) {
            // The low-resolution image is blurred with radius 12 into the background, and the
            // high-resolution one is loaded sharp into the round cover; both show the default
            // cover drawable on error.
            Glide.with(getApplicationContext()).load(mLowCoverUrl).dontAnimate().error(R.drawable.ic_song_play_activity_cover).bitmapTransform(new BlurTransformation(this, Glide.get(this).getBitmapPool(), 12)).into(mIvSongCover);
            Glide.with(getApplicationContext()).load(mHighCoverUrl).error(R.drawable.ic_song_play_activity_cover).dontAnimate().into(mCircleImageView);
        } else {
            // With no URL at all, only a first track with cp "dlan_player" and a null cover gets
            // artwork: the round view is filled asynchronously from its play URL, and the
            // background uses a cached or freshly retrieved bitmap.
            if (mPlaylist.getTrackList().get(0).getCp().equals("dlan_player") && mPlaylist.getTrackList().get(0).getCoverUrl() == null) {
                LocalMusicUtil.fetchBitmapAsyncCache(mContext, mPlaylist.getTrackList().get(0).getPlayUrl(), mCircleImageView);
                Bitmap bitmap = null;
                bitmap = LocalMusicUtil.getBitmap(mContext, mPlaylist.getTrackList().get(0).getPlayUrl());
                if (bitmap == null) {
                    bitmap = LocalMusicUtil.retrieveBitmap(mContext, mPlaylist.getTrackList().get(0).getPlayUrl());
                }
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as PNG at quality 100 so Glide can load the bytes
                    // and apply the same blur as the URL path.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    Glide.with(getApplicationContext()).load(bytes).dontAnimate().error(R.drawable.ic_song_play_activity_cover).bitmapTransform(new BlurTransformation(this, Glide.get(this).getBitmapPool(), 12)).into(mIvSongCover);
                }
            }
        }
    }

    /**
     * Acts only when the current song is not yet a favourite and has cp "dlan_player"; other songs
     * get a tip toast. It assumes getCurrentPlaySong is not null and that at least one PlayList
     * row exists.
     */
    public void addFavourite() {
        if (!mIsFavourite) {
            final Track track = getCurrentPlaySong();
            if (track.getCp().equals("dlan_player")) {
                ArrayList<Track> trackList = new ArrayList<>();
                List<PlayList> songsList = DataSupport.findAll(PlayList.class, true);
                trackList.add(track);
                // The first stored playlist's track list is replaced by a one-track list, and that
                // playlist is saved below to link the new track.
                songsList.get(0).setTrackList(trackList);
                // The IDs and cover of the service's current track are copied onto the track
                // before it is saved; with no current track the add fails and nothing is saved.
                final Track currentTrack = LocalMusicService.getCurrentTrack();
                if (currentTrack != null) {
                    track.setTrackID(currentTrack.getTrackID());
                    track.setArtistID(currentTrack.getArtistID());
                    track.setCoverUrl(currentTrack.getCoverUrl());
                    // The && short-circuits, so the playlist is saved only when the track save
                    // succeeded; either failure shows the fail toast.
                    if (track.save() && songsList.get(0).save()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCvCollectSong.setState(CollectingView.Stage.CANCEL);
                                ToastUtil.show(mContext, R.string.a8_add_favourite_success);
                                mIsFavourite = true;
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
                //本地歌曲收藏提示
                ToastUtil.show(this, getString(R.string.a8_local_collect_tips));
            }
        }
    }

    /**
     * Loads PlayList row id 1 with its tracks and deletes every stored track that
     * A8Util.compareTrace matches with any chosen track. onClick calls this on the UI thread, so
     * each runOnUiThread block runs immediately, before exitChoiceMode clears the checks, and
     * finish() fires when every row was checked.
     */
    public void removeFavourite(ArrayList<Track> trackArrayList) {
        PlayList playList = DataSupport.find(PlayList.class, 1L, true);
        List<Track> trackList = playList.getTrackList();
        for (Track tr : trackList) {
            for (Track choiceTrace : trackArrayList) {
                if (A8Util.compareTrace(choiceTrace, tr)) {
                    if (tr.delete() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCvCollectSong.setState(CollectingView.Stage.COLLECTED);
                                if ( mLvPlaylistSongs.getCheckedItemCount() == mPlaylistSongsAdapter.getCount() ) {
                                    finish();
                                }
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
                }
            }

        }
    }


    /**
     * Removes the first stored track in playlist row 1 that matches the current song, then stops;
     * songs whose cp is not "dlan_player" are ignored. Assumes getCurrentPlaySong is not null.
     */
    public void removeFavourite() {
        final Track track = getCurrentPlaySong();
        if (track.getCp().equals("dlan_player")) {
            PlayList playList = DataSupport.find(PlayList.class, 1L, true);
            List<Track> trackList = playList.getTrackList();
            for (Track tr : trackList) {
                if (A8Util.compareTrace(track, tr)) {
                    if (tr.delete() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_remove_favourite_success);
                                mCvCollectSong.setState(CollectingView.Stage.COLLECTED);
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
                    // Stops after the first match, so only one stored copy is deleted per tap.
                    break;
                }
            }

        }
    }

    private void initView() {
        mIvCover = (ImageView) findViewById(R.id.iv_song_cover);
        mTvSongName = (TextView) findViewById(R.id.tv_song_name);
        mTvArtist = (TextView) findViewById(R.id.tv_artist_name);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLvPlaylistSongs = (ListView) findViewById(R.id.lv_playlist_songs);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mCvCollectSong = (CollectingView) findViewById(R.id.cv_collect_song);
        mTvSongName = (TextView) findViewById(R.id.tv_song_name);
        mTvArtist = (TextView) findViewById(R.id.tv_artist_name);
        mTvMeizuMusic = (TextView) findViewById(R.id.tv_meizu_music);
        mPlayBtn = (Button) findViewById(R.id.btn_play);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mRlCvCollectSong = (RelativeLayout) findViewById(R.id.rl_collect_song);
        mRlNext = (RelativeLayout) findViewById(R.id.rl_music_next);
        mRlPlay = (RelativeLayout) findViewById(R.id.rl_music_play);
        mRlPlayControl = (RelativeLayout) findViewById(R.id.rl_play_control);
        mEvPlaylist = (EmptyView) findViewById(R.id.ev_playlist);
        mRlEmptyCover = (RelativeLayout) findViewById(R.id.rl_empty_cover);
        // The header is added before initUi sets the adapter; it takes list position 0, which
        // shifts every track position up by one.
        mLvPlaylistSongs.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_playlist, null));
        mCircleImageView = (CircleImageView) findViewById(R.id.iv_song_cover2);
        mRlCollectCover = (RelativeLayout) findViewById(R.id.rl_cover);
        mIvSongCover = (ImageView) findViewById(R.id.iv_playlist_cover);
        mIvChangeName = (ImageView) findViewById(R.id.iv_change_name);
        mIvChangeName.setOnClickListener(this);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel_choisce);
        mTvChoiceAll = (TextView) findViewById(R.id.tv_choie_all);
        mLlBottom = (RelativeLayout) findViewById(R.id.ll_bottom);
        mRlPlayBottom = (RelativeLayout) findViewById(R.id.rl_play_bottom);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        // The title bar is raised above the list, and its touch listener returns true so touches
        // on the bar's background do not fall through to the list below.
        mRlTitle.bringToFront();
        mRlTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Estimates the list's scroll offset, which ListView does not give per pixel, by recording
        // each item's height and top as it becomes the first visible child.
        mLvPlaylistSongs.setOnScrollListener(new AbsListView.OnScrollListener() {
            private SparseArray recordSp = new SparseArray<>(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Stored before getScrollY below, which sums heights up to this position.
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    // A record is reused for a position seen before and updated to its latest
                    // height and top.
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                }
                LogUtil.e(TAG, "onScroll = " + getScrollY());
                // Past the threshold the bar turns opaque with black text and icons and dark
                // status bar icons; below it the text is white and the background fades in by
                // alpha.
                if (getScrollY() >= mChangeViewPosition) {
                    mTvTitle.setTextColor(0xFF000000);
                    mTvChoiceAll.setTextColor(0xFF000000);
                    mTvCancel.setTextColor(0xFF000000);
                    mIvBack.setImageResource(R.drawable.ic_back_black);
                    mIvChangeName.setImageResource(R.drawable.ic_rename_black);
                    StatusbarColorUtils.setStatusBarDarkIcon(mContext, true);
                    mRlTitle.setBackgroundResource(R.color.speaker_info_param_bg_color);
                } else {
                    mTvTitle.setTextColor(0xFFFFFFFF);
                    mTvChoiceAll.setTextColor(0xFFFFFFFF);
                    mTvCancel.setTextColor(0xFFFFFFFF);
                    mIvBack.setImageResource(R.drawable.ic_back_white);
                    StatusbarColorUtils.setStatusBarDarkIcon(mContext, false);
                    mIvChangeName.setImageResource(R.drawable.ic_rename_white);
                    if (getScrollY() != 0) {
                        // Alpha scales linearly with scroll: at a scroll of 357 px the scale is
                        // 357/715 ≈ 0.499, alpha 127.3 is cast to 127, giving half-transparent
                        // white. At exactly 0 the background is left as it was.
                        float scale = (float) getScrollY() / mChangeViewPosition;
                        float alpha = (255 * scale);
                        mRlTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    }
                }
            }

            // Sums the recorded heights of items above the first visible one, then subtracts that
            // item's top. Example: header recorded as 600 px high, first visible item 1 with top
            // -150, gives 600 - (-150) = 750. Positions never recorded, for example after a fast
            // fling, add 0.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }

            // Last measured height and top of the item at one adapter position.
            class ItemRecod {
                int height = 0;
                int top = 0;
            }
        });
    }

    /**
     * Scroll distance in pixels at which the title bar switches style; also the divisor for the
     * fade alpha.
     */
    private int mChangeViewPosition = 715;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_play_control:
                // Opening the full player and favouriting both wait until updatePlayStatus has
                // shown a track.
                if (mIsOnline) {
                    Intent playIntent = new Intent(this, PlayActivity.class);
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
            case R.id.rl_music_play:
                // Taps during buffering are ignored. The icon changes at once and is set again by
                // updatePlayState when the state broadcast arrives.
                if (isPlaying && !isBuffering) {
                    Log.d(TAG, "pause cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_play_a8);
                    // The action plus setPackage make the service intent explicit enough for
                    // startService on newer Android versions; MSG 2 goes with the paused-icon
                    // branch.
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 2);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                } else if (isPause && !isBuffering) {
                    Log.d(TAG, "play cmd");
                    mPlayBtn.setBackgroundResource(R.drawable.ic_pause_a8);
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    // MSG 15 goes with the playing-icon branch.
                    intent.putExtra("MSG", 15);
                    intent.setPackage("com.meizu.lifekit.a8");
                    startService(intent);
                }
                break;
            case R.id.rl_music_next:
                // key_command 1 goes to LocalMusicService; this tap does not check isWifiPlay.
                Intent nextIntent = new Intent(this, LocalMusicService.class);
                nextIntent.putExtra("key_command", 1);
                startService(nextIntent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_change_name:
                EditDialog reNameDialog = new EditDialog(this, new EditDialog.OnEditDialogInterface() {
                    @Override
                    public void onConfirm(String text) {
                        // The name is trimmed and stripped of newlines, but the length check below
                        // measures the raw text, so spaces and newlines count toward the 24 limit.
                        mPlayListName = text.trim().replace("\n", "");
                        if (!TextUtils.isEmpty(mPlayListName)) {
                            if (MeizuA8Utils.getLength(text) > 24) {
                                ToastUtil.show(mContext, R.string.a8_play_list_name_too_long);
                                return;
                            }
                            // Title and mPlaylist are renamed before the request; AlbumName, which
                            // database lookups use, changes only when the server replies with
                            // status 0.
                            mTvTitle.setText(mPlayListName);
                            mPlaylist.setAlbumName(mPlayListName);
                            String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdateUserPlayList");
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Body is {"playList": <mPlaylist>} serialized with the shared Gson,
                            // sent to UpdateUserPlayList.
                            map.put("playList", mPlaylist);
                            String param = mGson.toJson(map);
                            LogUtil.e(TAG, url);
                            LogUtil.e(TAG, param);
                            try {
                                HttpUtils.doPostAsyn(url, param, new Callback() {
                                    @Override
                                    public void onRequestComplete(String result) {
                                        LogUtil.e(TAG, "onRequestComplete:" + result);
                                        if (null == result) {
                                            LogUtil.e(TAG, "result is null");
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            int status = jsonObject.getInt("status");
                                            if (status == 0) {
                                                AlbumName = mPlayListName;
                                                LogUtil.e(TAG, "result is not null");
                                            }
                                        } catch (JSONException e) {
                                            LogUtil.e(TAG, "error === " + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onRequestFail(Request request, IOException e) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show(PlaylistSongsActivity.this, R.string.play_list_cannot_be_empty);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Prefilled with AlbumName, the last name the server confirmed.
                reNameDialog.setText(AlbumName);
                reNameDialog.setTitle(R.string.a8_rename);
                reNameDialog.show();
                break;
            case R.id.ll_bottom:
                // Snapshots the track index and a copy of the track list before removal;
                // updateTrackIndex compares this snapshot with the edited mPlaylist.
                mOldTrackIndex = mTrackIndex;
                mOldPlayList = new PlayList();
                ArrayList<Track> trackArrayList = new ArrayList<Track>();
                trackArrayList.addAll(mPlaylist.getTrackList());
                mOldPlayList.setTrackList(trackArrayList);
                // Brings mTrackList back in line with mPlaylist when a broadcast pointed it at the
                // speaker's list, because the checked positions below index into it.
                if (mTrackList != mPlaylist.getTrackList()) {
                    mTrackList.clear();
                    mTrackList.addAll(mPlaylist.getTrackList());
                }
                ArrayList<Track> chosenTrackList = new ArrayList<Track>();
                chosenTrackList.clear();
                // List position i maps to track i - 1 because of the header at position 0.
                for (int i = 1; i <= mPlaylistSongsAdapter.getCount(); i++) {
                    if (mLvPlaylistSongs.isItemChecked(i)) {
                        chosenTrackList.add(mTrackList.get(i - 1));
                    }
                }
                LogUtil.e(TAG, "isPlayingThis = " + isPlayingThis);
                if (isPlayingThis) {
                    Track track = getCurrentPlaySong();
                    LogUtil.e(TAG,"track = " + track.getTrackTitle());
                    // On a match, mTrackIndex becomes 0 and isRemoveCurrentSong true, and the loop
                    // stops; each non-matching pass restores the old index and false. With no
                    // chosen tracks, both keep their previous values.
                    for ( int i = 0 ; i < chosenTrackList.size() ; i ++ ) {
                        if ( chosenTrackList.get(i).getTrackID().equals(track.getTrackID()) ) {
                            mTrackIndex = 0;
                            isRemoveCurrentSong = true;
                            LogUtil.e(TAG, "isRemoveCurrentSong = " + isRemoveCurrentSong);
                            break;
                        }
                        mTrackIndex = mOldTrackIndex;
                        isRemoveCurrentSong = false;
                        LogUtil.e(TAG, "isRemoveCurrentSong = " + isRemoveCurrentSong);
                    }
                }
                LogUtil.e(TAG, "mChosenTrackList" + chosenTrackList.size());
                LogUtil.e(TAG, "mPlaylist = " + mPlaylist.getTrackList().size());
                if (!chosenTrackList.isEmpty()) {
                    for ( int j = 0 ; j < chosenTrackList.size() ; j ++ ) {
                        // Removes, for each chosen track, the first entry in mPlaylist with the
                        // same track id, so a duplicate id loses one copy per chosen entry.
                        for (int i = 0 ; i < mPlaylist.getTrackList().size() ; i++ ) {
                            LogUtil.e(TAG,mPlaylist.getTrackList().get(i).getTrackTitle() + " " + chosenTrackList.get(j).getTrackTitle());
                            if ( mPlaylist.getTrackList().get(i).getTrackID().equals(chosenTrackList.get(j).getTrackID()) ) {
                                LogUtil.e(TAG, "remove" + mPlaylist.getTrackList().get(i).getTrackTitle());
                                mPlaylist.getTrackList().remove(i);
                                break;
                            }
                        }
                    }
                    LogUtil.e(TAG, "mPlaylist.getTrackList().size()= " + mPlaylist.getTrackList().size());
                    // This branch compares the album name with the literal, while initData and
                    // exitChoiceMode compare the album id.
                    if ( mPlaylist.getAlbumName().equals("我的收藏") ) {
                        if ( chosenTrackList != null ) {
                            removeFavourite(chosenTrackList);
                        }
                    } else {
                        removeSongFromSL(chosenTrackList);
                    }
                }
                exitChoiceMode();
                break;
            case R.id.tv_cancel_choisce:
                exitChoiceMode();
                break;
            case R.id.tv_choie_all:
                // The select-all label toggles: when everything is already checked it clears the
                // selection.
                if (mLvPlaylistSongs.getCheckedItemCount() == mPlaylistSongsAdapter.getCount()) {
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
    protected void onResume() {
        super.onResume();
        // The first resume skips the reload because initUi has just shown the intent's playlist.
        if (!isFirstStart) {
            updatePlayList();
        }
        // Sends MSG 11 to the music service on every resume.
        getStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFirstStart = false;
    }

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
     * Listens for five actions; onReceive matches these same strings exactly, so any change must
     * be made in both places.
     */
    public void registerMusicStatusReceiver() {
        mMusicStatusReceiver = new MusicStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.lifekit.play_start.action_china");
        intentFilter.addAction("com.meizu.ifekit.play_progress_change.action_china");
        intentFilter.addAction("com.meizu.lifekit.play_state_change.action_china");
        intentFilter.addAction("com.meizu.ifekit.update_play_status.action_china");
        intentFilter.addAction("CONNECT_TYPE");
        registerReceiver(mMusicStatusReceiver, intentFilter);
    }

    /**
     * Posts a Wi-Fi EventBus event, shows song info, enables the four player controls and redraws
     * the current track.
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
     * Posts a non-Wi-Fi event, disables the player controls, shows the text label in place of song
     * info and resets the play icon and cover.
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
     * Posts json to url. Only a reply with status 0 runs the playback and list refresh; a null
     * reply, another status or unparsable JSON shows a failure toast, and a failed request is only
     * logged.
     */
    public void updateUserPlayList(String url, String json) {
        try {
            HttpUtils.doPostAsyn(url, json, new Callback() {
                @Override
                public void onRequestComplete(String result) {
                    if (null == result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(PlaylistSongsActivity.this, "更新歌单失败");
                            }
                        });
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(PlaylistSongsActivity.this, "更新歌单成功");
                                    // 设备更新歌单提示
                                }
                            });
                            // Posted after the success toast; both blocks run on the UI thread in
                            // the order posted.
                            runOnUiThread(new Runnable()  {
                                @Override
                                public void run() {
                                    if ( isPlayingThis ) {
                                        // When the playing song was removed, playback restarts at
                                        // the next surviving song; otherwise the speaker just
                                        // receives the edited list.
                                        if (isRemoveCurrentSong) {
                                            LogUtil.e(TAG, "RemoveCurrentSong" + isRemoveCurrentSong);
                                            mTrackIndex = updateTrackIndex();
                                            startPlayMusic(mTrackIndex);
                                        } else {
                                            LogUtil.e(TAG, "updateSpeakerPlayList");
                                            updateSpeakerPlayList();
                                        }
                                    }
                                    mTrackList.clear();
                                    mTrackList.addAll(mPlaylist.getTrackList());
                                    mPlaylistSongsAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(PlaylistSongsActivity.this, "更新歌单失败");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "JSONException" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(PlaylistSongsActivity.this, "更新歌单失败");
                            }
                        });
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception==" + e.getMessage());
        }
    }

    /**
     * Deletes, from the first stored playlist named AlbumName, every track that compareTrace
     * matches with a chosen track, then refreshes the list. Called from onClick on the UI thread,
     * which is why the success toast is shown directly.
     */
    public void removeSongFromSL(ArrayList<Track> chosenTrackList ) {
        List<PlayList> arrayList = DataSupport.where("albumName=?", AlbumName).limit(1).find(PlayList.class,true);
        if (arrayList.size() > 0 ) {
            PlayList playList = arrayList.get(0);
            List<Track> trackList = playList.getTrackList();
            for ( Track tr : trackList ) {
                for (Track choiceTrace : chosenTrackList ) {
                    if (A8Util.compareTrace(choiceTrace, tr)) {
                        if ( tr.delete() > 0 ) {
                            // The success toast is shown once for each deleted track.
                            ToastUtil.show(mContext,R.string.a8_update_song_list_success);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(mContext,R.string.a8_update_song_list_failed);
                                }
                            });
                        }
                    }
                }

            }
            if (mTrackList != mPlaylist.getTrackList()) {
                mTrackList.clear();
                mTrackList.addAll(mPlaylist.getTrackList());
            }
            mPlaylistSongsAdapter.notifyDataSetChanged();

            // Restarts playback only when this playlist was playing and its current song was among
            // those removed.
            if ( isPlayingThis ) {
                if ( isRemoveCurrentSong ) {
                    LogUtil.e(TAG, "RemoveCurrentSong" + isRemoveCurrentSong);
                    mTrackIndex = updateTrackIndex();
                    startPlayMusic(mTrackIndex);
                }
            }
        }
    }

    /**
     * Sends mPlaylist to the speaker's UpdatePlayList endpoint as {"playList": ...}; the outcome
     * is only logged.
     */
    public void updateSpeakerPlayList() {
        String updatePlaylistUrl = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdatePlayList");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("playList", mPlaylist);
        Log.d(TAG, "新的播放列表为：" + mGson.toJson(data));
        try {
            HttpUtils.doPostAsyn(updatePlaylistUrl, mGson.toJson(data), new HttpUtils.CallBack() {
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

    //mPlaylist      更新之后       mOldPlayList  更新之前的歌单
    private int mOldTrackIndex;
    private PlayList mOldPlayList;
    private boolean isRemoveCurrentSong;

    /**
     * Walks the old list from the track after mOldTrackIndex and returns the list position (index
     * + 1) of the first one still in mPlaylist. Example: old [A,B,C,D] at index 1 (B), with B and
     * C removed, leaves [A,D]; C is missing, D is found at k=1, so 2 is returned and
     * startPlayMusic(2) plays D. Returns 0, which startPlayMusic ignores, when no later track
     * survives.
     */
    public int updateTrackIndex() {
        for (int j = mOldTrackIndex; j < mOldPlayList.getTrackList().size() - 1; j++) {
            Track songTrack = mOldPlayList.getTrackList().get(j + 1);
            for (int k = 0; k < mPlaylist.getTrackList().size(); k++) {
                if (songTrack != null && songTrack.getTrackID().equals(mPlaylist.getTrackList().get(k).getTrackID())) {
                    mTrackIndex = k + 1;
                    return k + 1;
                }
            }
        }
        return 0;
    }

    public void updateCollectView(boolean isFavourite) {
        // Only the background drawable changes here; mIsFavourite is set by the callers.
        if (isFavourite) {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_red);
        } else {
            mCvCollectSong.setBackgroundResource(R.drawable.mz_collect_white);
        }
    }

    /**
     * Ignores an index outside the list; otherwise shows the title and artist (or the
     * unknown-artist text), loads the cover and marks the bar online.
     */
    public void updatePlayStatus(List<Track> trackList, int trackIndex) {
        if (trackIndex >= trackList.size() || trackIndex < 0) {
            return;
        } else {
            Track track = trackList.get(trackIndex);
            mTvSongName.setText(track.getTrackTitle());
            mTvSongName.requestFocus();
            if (TextUtils.isEmpty(track.getArtistName())) {
                mTvArtist.setText(R.string.a8_artist_name_unknown);
            } else {
                mTvArtist.setText(track.getArtistName());
            }

            mTrackCoverUrl = track.getCoverUrl();
            // For "dlan_player" tracks, the service's current track supplies the cover URL,
            // replacing the one in the broadcast list.
            if (track.getCp().equals("dlan_player")) {
                if (LocalMusicService.getCurrentTrack() != null) {
                    final Track currentTrace = LocalMusicService.getCurrentTrack();
                    mTrackCoverUrl = currentTrace.getCoverUrl();
                }
            }
            // A local track with no cover URL gets its artwork from the service track's play URL;
            // any other case goes through Glide.
            if (track.getCp().equals("dlan_player") && TextUtils.isEmpty(mTrackCoverUrl) && LocalMusicService.getCurrentTrack() != null) {
                LocalMusicUtil.fetchBitmapAsyncCache(mContext, LocalMusicService.getCurrentTrack().getPlayUrl(), mIvCover);
            } else {
                // The view's tag holds the last URL loaded, so repeated status broadcasts for the
                // same track do not reload the image.
                if (mIvCover.getTag() == null || !mIvCover.getTag().equals(mTrackCoverUrl)) {
                    mIvCover.setTag(null);
                    Glide.with(getApplicationContext()).load(mTrackCoverUrl).dontAnimate().error(R.drawable.ic_a8_default_cover).into(mIvCover);
                    mIvCover.setTag(mTrackCoverUrl);
                }
            }
            mTvMeizuMusic.setVisibility(View.INVISIBLE);
            mIsOnline = true;
        }
    }

    public void updateMyMusicFragmentUI() {
        MyMusicFragment myMusicFragment = (MyMusicFragment) getSupportFragmentManager().findFragmentByTag("myMusic");
        if (myMusicFragment != null) {
            myMusicFragment.updateData();
            myMusicFragment.updateMySpeakersUI();
            myMusicFragment.updateMyCollectsUI();
        }
    }

    /**
     * Recognizes STARTED, PAUSED and BUFFERING; any other value leaves the flags as they are.
     * BUFFERING keeps the current button icon. state must not be null.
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
     * Local name for the HTTP callback interface so anonymous callbacks in this class can be typed
     * as Callback; it adds no members.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }

    /**
     * Runs on the main thread for the registered actions and dispatches on the action string.
     */
    public class MusicStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                // The "playList" extra is a JSON string whose top level holds "playList",
                // "trackIndex" and "playMode"; it is parsed only when it contains the text
                // "playList".
                String jsonMess = intent.getExtras().getString("playList");
                mPlayStartMess = jsonMess;
                if (jsonMess.contains("playList")) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject json = jsonParser.parse(jsonMess).getAsJsonObject();
                    JsonObject playListObj = json.getAsJsonObject("playList");
                    mCurrentPlaylist = mGson.fromJson(playListObj, PlayList.class);
                    JsonArray array = playListObj.getAsJsonArray("trackList");
                    // mTrackList now refers to the speaker's track list, not mPlaylist's.
                    mTrackList = mGson.fromJson(array, new TypeToken<List<Track>>(){}.getType());
                    JsonElement indexElement = json.getAsJsonPrimitive("trackIndex");
                    if (indexElement.isJsonPrimitive()) {
                        mTrackIndex = indexElement.getAsInt();
                    }
                    // Favourite state is read from the first track only when it is a "dlan_player"
                    // track; otherwise the icon shows not-favourite. Assumes the track list is
                    // non-empty.
                    if (mTrackList.get(0).getCp().equals("dlan_player")) {
                        String localUrl = mTrackList.get(0).getPlayUrl();
                        mIsFavourite = A8Util.isCollectionSong(mTrackList.get(0));
                        updateCollectView(mIsFavourite);
                    } else {
                        updateCollectView(false);
                    }

                    JsonElement playModeJsonElement = json.getAsJsonPrimitive("playMode");
                    if (playModeJsonElement.isJsonPrimitive()) {
                        mPlayMode = playModeJsonElement.getAsInt();
                    }
                    // Highlights the service's current track id, then clears the highlight when
                    // the track at the index is not a "dlan_player" track.
                    if (mTrackList.size() > mTrackIndex) {
                        updatePlayStatus(mTrackList, mTrackIndex);
                        if (LocalMusicService.getCurrentTrack() != null) {
                            mPlaylistSongsAdapter.setSongId(LocalMusicService.getCurrentTrack().getTrackID());
                        }
                        if (!mTrackList.get(mTrackIndex).getCp().equals("dlan_player")) {
                            mPlaylistSongsAdapter.setSongId(null);
                        }
                        mPlaylistSongsAdapter.notifyDataSetChanged();
                    }
                }
                // Connection status is queried again after every play start and state change.
                A8ServerWrapper.getInstance().queryConStatus(PlaylistSongsActivity.this, mCurrentSpeakrIP);
            } else if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {
                String state = intent.getExtras().getString("state");
                updatePlayState(state);
                A8ServerWrapper.getInstance().queryConStatus(PlaylistSongsActivity.this, mCurrentSpeakrIP);
            } else if (action.equals("CONNECT_TYPE")) {
                String type = intent.getStringExtra("Type");
                if (type == null || type.isEmpty()) {
                    LogUtil.e(TAG, "type is null error ");
                } else {
                    // Wi-Fi enables the player bar; any other type disables it. AirPlay, BlueTooth
                    // and LineIn also set the label, and the last two swap type for another
                    // literal before showDialog. Unknown types reach showDialog unchanged.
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
                            type = "蓝牙";
                        } else if (type.equals("LineIn")) {
                            mTvMeizuMusic.setText(R.string.linein_play);
                            type = "AUX";
                        }
                        showDialog(type);
                    }
                }
            } else if (action.equals("com.meizu.ifekit.play_progress_change.action_china")) {
                Bundle bundle = intent.getExtras();
                // Position and duration are stored only; nothing in this class displays them.
                mCurrentSongPosition = bundle.getInt("currentPosition");
                mCurrentSongDuration = bundle.getInt("currentDuration");
            } else if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                // Full status snapshot from the service: favourite state, play mode, EQ mode,
                // current playlist, index, elapsed time and play state are all taken from it.
                Bundle bundle = intent.getExtras();
                mStatusMess = bundle.getString("status");
                JsonParser jsonParser = new JsonParser();
                JsonObject json = jsonParser.parse(mStatusMess).getAsJsonObject();
                mStatus = mGson.fromJson(json, Status.class);
                if (mStatus.getData().getPlayList() != null && mStatus.getData().getPlayList().getTrackList() != null
                        && !mStatus.getData().getPlayList().getTrackList().isEmpty()
                        && mStatus.getData().getPlayList().getTrackList().get(0).getCp().equals("dlan_player")) {
                    String localUrl = mStatus.getData().getPlayList().getTrackList().get(0).getPlayUrl();
                    mIsFavourite = A8Util.isCollectionSong(mStatus.getData().getPlayList().getTrackList().get(0));
                    updateCollectView(mIsFavourite);
                } else {
                    updateCollectView(false);
                }
                LogUtil.e(TAG, "mStatus = " + mGson.toJson(mStatus.getData()));
                mPlayMode = mStatus.getData().getPlayMode();
                mCurrentPlaylist = mStatus.getData().getPlayList();
                if (mCurrentPlaylist != null) {
                    mPlaySongListId = mCurrentPlaylist.getAlbumId();
                    // Playing-this is decided by album id; a missing playlist or id gives false.
                    isPlayingThis = mPlaySongListId != null && mPlaySongListId.equals(mPlaylist.getAlbumId());
                } else {
                    isPlayingThis = false;
                }
                MeizuA8Utils.saveOrUpdateEqmode(mContext, mStatus.getData().getEQMode());
                if (mCurrentPlaylist != null) {
                    // As with play start, mTrackList is pointed at the speaker's list; the rest is
                    // skipped when it is null.
                    mTrackList = mCurrentPlaylist.getTrackList();
                    if (mTrackList != null) {
                        mTrackIndex = mStatus.getData().getTrackIndex();
                        mCurrentSongPosition = mStatus.getData().getElapsedTime();
                        String state = mStatus.getData().getStatus();
                        Log.d(TAG, "音箱状态为=" + state);
                        if (state != null) {
                            updatePlayState(state);
                        }
                        updatePlayStatus(mTrackList, mTrackIndex);
                        // The highlight is set from the track at the index, and for local playback
                        // it is overridden by the service's current track.
                        if (mTrackIndex >= 0 && mTrackIndex < mTrackList.size()) {
                            mPlaylistSongsAdapter.setSongId(mTrackList.get(mTrackIndex).getTrackID());
                        }
                        // 设置正在播放的为本地的数据
                        if (!mTrackList.isEmpty() && mStatus.getData().getPlayList().getTrackList().get(0).getCp().equals("dlan_player") && LocalMusicService.getCurrentTrack() != null) {
                            mPlaylistSongsAdapter.setSongId(LocalMusicService.getCurrentTrack().getTrackID());
                        }
                        mPlaylistSongsAdapter.notifyDataSetChanged();

                    }
                }
            }
        }
    }


    /**
     * Long-pressing a track enters choice mode, while the header at position 0 is ignored;
     * returning true keeps the press from also counting as a click.
     */
    private class OnLongItemClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if ( position >= 1 )
                enterChoiceMode();
            return true;
        }
    }

    /**
     * In multiple-choice mode ListView has already toggled the tapped item's check before calling
     * this, so the count read here is current; otherwise a tap plays that track when the speaker
     * is on Wi-Fi.
     */
    private class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mLvPlaylistSongs.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE ) {
                if (position >= 1) {
                    LogUtil.e(TAG,"onItemClick position = " + position);
                    updateSelectedCount();
                    mPlaylistSongsAdapter.notifyDataSetChanged();
                }
            } else {
                if ( isWifiPlay ) {
                    // Position 0 is the header: it gives -1, which is reset to 0 without starting
                    // playback.
                    mTrackIndex = position - 1;
                    if ( mTrackIndex >= 0 ) {
                        startPlayMusic(position);
                    } else {
                        mTrackIndex = 0;
                    }
                }
            }
        }
    }

}
