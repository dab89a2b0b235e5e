/*
 * Shows the songs of one music source on a list screen and lets the user play them on the speaker.
 * The source is picked by the int intent extra "moting_type". Album, topic and preset top-list
 * data come in the intent. Song, playlist, artist, radio and top-list-by-id data are fetched
 * through the online managers. Every path ends in prcessMusicData, which turns Music items into
 * Track rows and keeps mPlayList in step. Artist, radio and top-list-by-id sources page through
 * results: the scroll listener asks for the next page when the last row reaches the bottom, and
 * the loadfinish, hasMoreData, pagerNum and mRequireTime fields gate that paging. A tapped row is
 * sent to the music service together with the whole mPlayList as JSON. The title bar changes
 * colour with scroll distance. Its icon either renames a local playlist or adds the list to the
 * speaker's playlists.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.StatusbarColorUtils;
import com.meizu.lifekit.a8.device.adapter.PlaylistSongsAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.EditDialog;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.server.RequestListener;
import com.meizu.lifekit.utils.widget.CircleImageView;
import com.squareup.okhttp.Request;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.Channel;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.PlaylistMusicList;
import com.ixderex.music.model.Radio;
import com.ixderex.music.model.RadioList;
import com.ixderex.music.model.TopListDescription;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.model.Topic;
import com.ixderex.music.model.ToplistCategoryList;
import com.ixderex.music.onlinedata.ArtistManager;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.PlaylistManager;
import com.ixderex.music.onlinedata.RadioManager;
import com.ixderex.music.onlinedata.TopListManager;
import com.ixderex.utils.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one song list, with a title bar that reacts to scrolling and paged loading for some
 * source types.
 */
public class MotingPlaylistActivity extends A8BaseReceiverActivity implements View.OnClickListener {
    private PlayList mPlayList;
    private String mPlayListName;
    private View mLvError;
    private View mFootView;
    private View mRlLoading;
    private ListView mLvPlaylistSongs;

    public static final String TAG = MotingPlaylistActivity.class.getSimpleName();
    private CircleImageView mCircleImageView;
    private ImageView mIvSongCover;
    private RelativeLayout mRlCollectCover;
    private RelativeLayout mRlPlayBottom;
    private RelativeLayout mRlTitle;
    private ImageView mIvChangeName;
    private TextView mTvRetry;
    private RadioManager mRadioManager;
    private MusicManager musicManager;
    private List<Music> musicList;
    /**
     * Scroll distance in pixels, as measured by the listener's getScrollY, at which the title bar
     * switches to its dark style. Below it the bar's white background gets alpha scrollY/715; for
     * example, a scrollY of 143 gives alpha 0.2, which is 51 out of 255.
     */
    private int mChangeViewPosition = 715;
    /**
     * Reused by every play() call, which overwrites the same three keys before serialising the
     * map.
     */
    private Map<String, Object> mPlayListMap = new HashMap<>();
    /**
     * Set only when a PlayList object arrives in the intent (type 5). It makes the title icon
     * rename the list instead of adding it.
     */
    private boolean mIsFromMyMusic = false;
    /**
     * True once this list is known to be in the speaker's playlists, either from the check in type
     * 5 or after a successful add. It chooses the "added" icon variants and blocks a second add.
     */
    private boolean isFavouritePlaylist = false;

    /**
     * Stays -1 until initMotingData reads the extra. A missing extra reads as 0, which matches no
     * case.
     */
    private int motingType = -1;
    /**
     * Records which icon colour set the scroll listener last applied, so addPlaylist's success
     * icon matches the current bar style.
     */
    private boolean isBlack = false;

    private String mCoverUrl;  //设置图片背景的url
    private String mArtistId;
    private ArtistManager mArtistManager;
    private String mTopListid;
    private TopListManager mTopListManager;

    /**
     * One-based page index. Load-more pre-increments it, getDataError decrements it after a failed
     * later page, and value 1 marks the first page in prcessMusicData and getDataError.
     */
    private int pagerNum = 1;
    private int pageSize = 20;

    /**
     * Cleared when a page comes back shorter than pageSize or with no items. After that the scroll
     * listener stops asking for pages.
     */
    private boolean hasMoreData = true;
    /**
     * True only after a page has been put into the list. The scroll listener sets it to false when
     * it fires a request, so a single bottom reach triggers one request until the result or the
     * error is handled.
     */
    private boolean loadfinish = false;
    private View mEmptyView;
    private String mChannelId;
    /**
     * Time of the last load-more request. Later pages that arrive sooner than MIN_LOAD_TIME after
     * it are delayed so the loading footer stays visible for at least one second.
     */
    private long mRequireTime;//请求的时间
    private static final int MIN_LOAD_TIME = 1000;//最小加载时间
    /**
     * Blocks a second add-to-playlist request while one is still pending; both callbacks reset it.
     */
    private boolean mIsClick = false;//是否可以点击添加类表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initMotingData, because the data paths write into the title and
        // list views it looks up.
        setContentView(R.layout.activity_moting_playlist);
        initView();
        initMotingData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        mRlMusichomeBg = (RelativeLayout) findViewById(R.id.rl_music_home_bg);
        mIvCover = (ImageView) findViewById(R.id.iv_song_cover);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLvPlaylistSongs = (ListView) findViewById(R.id.lv_playlist_songs);
        mTvMeizuMusic = (TextView) findViewById(R.id.tv_meizu_music);
        mTvSongName = (TextView) findViewById(R.id.tv_song_name);
        mTvArtist = (TextView) findViewById(R.id.tv_artist_name);
        mIvBack = (ImageView) findViewById(R.id.iv_back);

        // The header takes list position 0, so song positions from the list are one higher than
        // their track index; play() takes this into account.
        mLvPlaylistSongs.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_playlist, null));
        // Inflated here but attached only by the paging source types (1, 6 and 7 with an id).
        mFootView = LayoutInflater.from(this).inflate(R.layout.layout_loading, null);
        mCircleImageView = (CircleImageView) findViewById(R.id.iv_song_cover2);
        mIvSongCover = (ImageView) findViewById(R.id.iv_playlist_cover);
        mRlCollectCover = (RelativeLayout) findViewById(R.id.rl_cover);
        mRlPlayBottom = (RelativeLayout) findViewById(R.id.rl_play_bottom);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);

        mIvChangeName = (ImageView) findViewById(R.id.iv_change_name);

        mRlPlayControl = (RelativeLayout) findViewById(R.id.rl_play_control);

        mRlNext = (RelativeLayout) findViewById(R.id.rl_music_next);
        mRlPlay = (RelativeLayout) findViewById(R.id.rl_music_play);

        mRlCvCollectSong = (RelativeLayout) findViewById(R.id.rl_collect_song);
        mPlayBtn = (Button) findViewById(R.id.btn_play);
        mRlA8MusicHome = (RelativeLayout) findViewById(R.id.main_layout);
        mRlLoading = findViewById(R.id.rl_loading);
        mEmptyView = findViewById(R.id.rl_empty);

        mRlback = (RelativeLayout) findViewById(R.id.rl_back);
        mIvBack.setImageResource(R.drawable.ic_back_white);
        mRlback.setOnClickListener(this);

        mLvError = findViewById(R.id.lv_error);
        mTvRetry = (TextView) findViewById(R.id.tv_retry);
        mTvRetry.setOnClickListener(this);

        mRlCvCollectSong.setOnClickListener(this);
        mRlPlayControl.setOnClickListener(this);
        mRlPlay.setOnClickListener(this);
        mRlNext.setOnClickListener(this);

        mIvChangeName.setOnClickListener(this);
        // The title bar overlays the list. Consuming every touch keeps taps and drags on the bar
        // from reaching the list underneath.
        mRlTitle.bringToFront();

//       设置在title不动

        mRlTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mLvPlaylistSongs.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds, for each adapter position, the height and top offset of that row from the
            // last time it was the first visible child. getScrollY uses this to rebuild the total
            // scroll distance, which ListView does not report.
            private SparseArray recordSp = new SparseArray<>(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸滑动
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                float alpha;
                mCurrentfirstVisibleItem = firstVisibleItem;

                // Only the first visible child is measured on each callback, so a row gets a
                // record only if it was ever at the top.
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                }
                // At or past the threshold the bar becomes opaque with dark icons and dark status
                // bar icons. Below it the icons are white and the background fades with scroll
                // distance.
                if (getScrollY() >= mChangeViewPosition) { //改变颜色

                    mTvTitle.setTextColor(Color.BLACK);
                    mIvBack.setImageResource(R.drawable.ic_back_black);

                    if (mIsFromMyMusic) {
                        mIvChangeName.setImageResource(R.drawable.ic_rename_black);
                    } else {
                        if (isFavouritePlaylist) {
                            mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist_success_black);
                        } else {
                            mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist_black);
                        }
                    }

                    StatusbarColorUtils.setStatusBarDarkIcon(MotingPlaylistActivity.this, true);

                    mRlTitle.setBackgroundResource(R.color.speaker_info_param_bg_color);

                    isBlack = true;
                } else { //默认颜色
                    mIvBack.setImageResource(R.drawable.ic_back_white);
                    mTvTitle.setTextColor(-1);

                    if (mIsFromMyMusic) {
                        mIvChangeName.setImageResource(R.drawable.ic_rename_white);
                    } else {
                        if (isFavouritePlaylist) {
                            mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist_success);
                        } else {
                            mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist);
                        }
                    }

                    StatusbarColorUtils.setStatusBarDarkIcon(MotingPlaylistActivity.this, false);
                    isBlack = false;

                        /*返回改变背景颜色透明度*/
                    if (getScrollY() != 0) {
                        alpha = (float) getScrollY() / mChangeViewPosition;

                        mRlTitle.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));
                    }
                }


                // 设置加载更多

                View lastVisibleItemView = mLvPlaylistSongs.getChildAt(mLvPlaylistSongs.getChildCount() - 1);


                if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == mLvPlaylistSongs.getHeight()
                        && hasMoreData && loadfinish) {
                    // Requests the next page for the three paging source types, pre-incrementing
                    // pagerNum so that, for example, page 1 being shown leads to a request for
                    // page 2.
                    if (motingType == 6) {
                        mRadioManager.getChannelAsync(Integer.parseInt(mChannelId), ++pagerNum, pageSize, true, motingRadioListener);
                    } else if (motingType == 1) {
                        mArtistManager.getArtistMusicListAsync(mContext, Integer.parseInt(mArtistId), ++pagerNum, pageSize, motingArtistListener);
                    } else if (motingType == 7) {
                        mTopListManager.getTopListAsync(mContext, mTopListid, ++pagerNum, pageSize, true, mMotingTopListListener);
                    }
                    // Start time used by prcessMusicData and getDataError to hold the result until
                    // MIN_LOAD_TIME has passed.
                    mRequireTime = System.currentTimeMillis();
                    LogUtil.e(TAG, "##### 加载更多 ######");
                    loadfinish = false;
                }


            }


            // Sums the recorded heights of all rows above the first visible one, then adds how far
            // that row is pushed above the top. For example, rows 0 and 1 recorded at 600 and 120
            // px, with row 2 first and its top at -30, give 720 + 30 = 750, which is past 715.
            // Rows never recorded count as 0.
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

            // Last measured size and position of one row.
            class ItemRecod {
                int height = 0;
                int top = 0;
            }


        });
    }


    private MotingArtistListener motingArtistListener;
    private MotingTopListListener mMotingTopListListener;
    private MotingRadioListener motingRadioListener;

    /**
     * Loads the source named by the intent. The retry button calls it again, so each footer add
     * first checks that no footer is attached. The numeric ids read here are parsed with
     * Integer.parseInt or Long.parseLong.
     */
    private void initMotingData() {
        musicManager = OnlineManagerEngine.getInstance(this).getMusicManager(this);
        Intent intent = getIntent();
        motingType = intent.getIntExtra("moting_type", 0);
        switch (motingType) {
            // Artist source: cover and title come from the intent, and songs are paged from the
            // artist manager starting at pagerNum.
            case 1: {//歌手
                mArtistId = intent.getStringExtra("artistId");

                mCoverUrl = intent.getStringExtra("pic");
                String title = intent.getStringExtra("title");

                mTvTitle.setText(title);

                showPic();


                mArtistManager = OnlineManagerEngine.getInstance(mContext).getArtistManager(mContext);


                if (mLvPlaylistSongs.getFooterViewsCount() == 0) {
                    mLvPlaylistSongs.addFooterView(mFootView);
                }

                motingArtistListener = new MotingArtistListener();
                mArtistManager.getArtistMusicListAsync(mContext, Integer.parseInt(mArtistId), pagerNum, pageSize, motingArtistListener);
                break;
            }
            // Album source: the whole album is carried in the intent, so there is no request and
            // no paging.
            case 2: {//专辑
                Album album = (Album) intent.getSerializableExtra("album");
                List<Music> musicDataAlbum = album.getItems();
                mTvTitle.setText(album.mTitle);

                prcessMusicData(musicDataAlbum);

                mCoverUrl = album.mPicSmall;
                showPic();

                break;
            }
            case 3: {//专题
                Topic topic = (Topic) intent.getSerializableExtra("topic");
                String picTopic = topic.mPicSmall;
                // Falls back to the intent's "pic" extra when the topic has no small picture.
                if (TextUtils.isEmpty(picTopic)) {

                    mCoverUrl = intent.getStringExtra("pic");

                } else {
                    mCoverUrl = picTopic;
                }

                mTvTitle.setText(topic.mName);
                List<Music> musicDataTopic = topic.getMusicList();


                prcessMusicData(musicDataTopic);
                showPic();
                break;
            }
            // Single-song source: fetches one song at the 128K bitrate and shows it as a one-row
            // list. Only error code 50000 is taken as success; any other code shows the error view
            // with its retry action.
            case 4: {//歌曲
                String musicId = intent.getStringExtra("musicId");
                MusicManager musicManager = OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext);
                musicManager.getMusicAsync(Long.parseLong(musicId), MusicManager.BITRATE_128K, new MusicManager.MusicListener() {


                    @Override
                    public void onGetMusic(Music music) {
                        mCoverUrl = music.mPicBig;
                        showPic();

                        if (music != null && 50000 == music.getErrorCode()) {
                            mTvTitle.setText(music.mTitle);
                            ArrayList<Music> musicList = new ArrayList<>();
                            musicList.add(music);
                            mTvTitle.setText(music.mTitle);
                            prcessMusicData(musicList);
                        } else {
                            mRlLoading.setVisibility(View.GONE);
                            mLvError.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onGetMusicFile(MusicFile musicFile) {

                    }
                });
                break;
            }
            case 5: {//本地歌单
                // A PlayList extra means one of the user's own lists, with rename mode turned on.
                // Without it, the list is fetched online by "listid" and offers the
                // add-to-playlist action instead.
                mPlayList = (PlayList) intent.getSerializableExtra("playlist_songs");
                if (mPlayList != null) {
                    mIsFromMyMusic = true;
                    // The list whose album id equals "我的收藏" gets no rename icon.
                    if (mPlayList.getAlbumId().equals("我的收藏")) {
                        mIvChangeName.setVisibility(View.GONE);
                    } else {
                        mIvChangeName.setImageResource(R.drawable.ic_rename_white);
                    }
                    mCoverUrl = mPlayList.getAlbumCoverUrl();
                    mTvTitle.setText(mPlayList.getAlbumName());

                    showPic();

                    // The PlayList overload copies the stored tracks as they are and does not
                    // rebuild mPlayList.
                    prcessMusicData(mPlayList);
                } else {
                    final PlaylistManager playListManager = OnlineManagerEngine.getInstance(this).getPlayListManager(this);
                    String listid = intent.getStringExtra("listid");
                    mCoverUrl = intent.getStringExtra("pic");
                    showPic();

                    playListManager.getPlayListInfo(this, listid, true, new PlaylistManager.PlayListInterface.onGetPlayListInfoListener() {
                        @Override
                        public void onGetPlayListInfo(final PlaylistMusicList playInfo) {
                            if (playInfo != null && 50000 == playInfo.getErrorCode()) {
                                mLvPlaylistSongs.setVisibility(View.VISIBLE);
                                mLvError.setVisibility(View.GONE);
                                mTvTitle.setText(playInfo.getTitle());
                                List<Music> musicDataPlaylist = playInfo.getItems();
                                prcessMusicData(musicDataPlaylist);
                                // Whether the list was already added is looked up by device MAC
                                // and the displayed title, so the title must be set first, as it
                                // is two lines above.
                                isFavouritePlaylist = MeizuA8Utils.checkIsAddToPlaylist(mDeviceMac, mTvTitle.getText().toString());
                                if (isFavouritePlaylist) {
                                    mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist_success);
                                } else {
                                    mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist);
                                }
                            } else {
                                mRlLoading.setVisibility(View.GONE);
                                mLvError.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            }
            // Radio source: paged. The channel id comes from "channelId" or, when that is empty,
            // from a serialized Channel.
            case 6: {//电台
                if (mLvPlaylistSongs.getFooterViewsCount() == 0) {
                    mLvPlaylistSongs.addFooterView(mFootView);
                }
                motingRadioListener = new MotingRadioListener();
                mRadioManager = OnlineManagerEngine.getInstance(mContext).getRadioManager(mContext);

                mChannelId = intent.getStringExtra("channelId");
                if (TextUtils.isEmpty(mChannelId)) {
                    Channel channel = (Channel) intent.getSerializableExtra("channel");
                    mChannelId = channel.mChannelId;
                }


                mRadioManager.getChannelAsync(Integer.parseInt(mChannelId), pagerNum, pageSize, true, motingRadioListener);


                break;
            }
            // Top-list source: paged when an id is given; otherwise every item comes from a
            // serialized TopListDescription with no request.
            case 7: {//榜单
                mTopListid = intent.getStringExtra("topListid");
                mTvTitle.setText(intent.getStringExtra("title"));
                if (!TextUtils.isEmpty(mTopListid)) {
                    if (mLvPlaylistSongs.getFooterViewsCount() == 0) {
                        mLvPlaylistSongs.addFooterView(mFootView);
                    }
                    mTopListManager = OnlineManagerEngine.getInstance(mContext).getTopListManager(mContext);
                    mMotingTopListListener = new MotingTopListListener();
                    mTopListManager.getTopListAsync(mContext, mTopListid, pagerNum, pageSize, true, mMotingTopListListener);
                } else {
                    TopListDescription topDesc = (TopListDescription) intent.getSerializableExtra("topDesc");

                    mCoverUrl = topDesc.picUrl;
                    showPic();

                    List<Music> musicDataToplist = topDesc.items;
                    prcessMusicData(musicDataToplist);

                }

            }
        }


        // Playing needs Wi-Fi and the speaker being online (mIsOnline). The raw list position goes
        // to play(), which removes the header offset.
        mLvPlaylistSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!AppUtil.isWifiConnected(mContext)) {
                    ToastUtil.show(mContext, R.string.check_wifi);
                    return;
                }
                if (mIsOnline) {
                    play(position);
                }
            }
        });
    }

    private ArrayList<Track> tracks;
    private PlaylistSongsAdapter mPlaylistSongsAdapter;

    /**
     * Runs for every fetched or passed-in batch. An empty first page shows a toast and an empty
     * adapter. The first non-empty batch creates tracks and the adapter. Later pages are appended
     * in place, which keeps the scroll position. In each case loadfinish is re-armed once the rows
     * are in. An empty later page changes nothing, so loadfinish stays false and paging stops.
     */
    private void prcessMusicData(List<Music> musicData) {
        mRlLoading.setVisibility(View.GONE);

        if (CollectionUtil.isEmpty(musicData)) {
            if (pagerNum == 1) {
                ToastUtil.show(mContext, R.string.playlist_no_song);
                tracks = new ArrayList<>();
                mPlaylistSongsAdapter = new PlaylistSongsAdapter(tracks, this, mLvPlaylistSongs);
                mLvPlaylistSongs.setAdapter(mPlaylistSongsAdapter);
            }
        } else {
            if (tracks == null) {
                tracks = motingConversion(musicData);
                mPlaylistSongsAdapter = new PlaylistSongsAdapter(tracks, this, mLvPlaylistSongs);
                mLvPlaylistSongs.setAdapter(mPlaylistSongsAdapter);

                loadfinish = true;
            } else {

                long now = System.currentTimeMillis();

                // For example, a page returning 400 ms after its request is appended after a
                // further 600 ms. A page taking 1500 ms is appended at once.
                if (now - mRequireTime < MIN_LOAD_TIME) {
                    mLvPlaylistSongs.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tracks.addAll(motingConversion(musicData));
                            mPlaylistSongsAdapter.notifyDataSetChanged();
                            loadfinish = true;
                        }
                    }, MIN_LOAD_TIME - (now - mRequireTime));
                } else {
                    tracks.addAll(motingConversion(musicData));
                    mPlaylistSongsAdapter.notifyDataSetChanged();
                    loadfinish = true;

                }
            }
            // Keeps mPlayList matching what play() and addPlaylist send: the current tracks, cover
            // URL and displayed title.
            if (mPlayList == null) {
                mPlayList = new PlayList();
            }
            mPlayList.setTrackList(tracks);
            mPlayList.setAlbumCoverUrl(mCoverUrl);
            mPlayList.setAlbumName(mTvTitle.getText().toString());

        }
    }

    /**
     * Used only for a PlayList passed in the intent. It sets no paging flags and leaves mPlayList
     * as received.
     */
    private void prcessMusicData(PlayList playList) {
        mRlLoading.setVisibility(View.GONE);
        if (CollectionUtil.isEmpty(playList.getTrackList())) {
            ToastUtil.show(mContext, R.string.playlist_no_song);
        } else {
            tracks = new ArrayList<>();
            ArrayList<Track> trackListTemp = playList.getTrackList();
            for (Track track : trackListTemp) {
                tracks.add(track);
            }
            mPlaylistSongsAdapter = new PlaylistSongsAdapter(tracks, this, mLvPlaylistSongs);
            mLvPlaylistSongs.setAdapter(mPlaylistSongsAdapter);
        }
    }

    private void play(int index) {

        // Removes the list header's offset: list position 1 is track index 0.
        index -= 1;
        mPlayListMap.put("playList", mPlayList);
        mPlayListMap.put("trackIndex", index);
        mPlayListMap.put("playMode", mPlayMode);

        Intent intent = new Intent();
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        Bundle bundle = new Bundle();
        bundle.putInt("MSG", 14);
        // The whole map is serialised with mGson. The service receives the full list, the chosen
        // index and the play mode in a single string under message code 14.
        bundle.putString("playList", mGson.toJson(mPlayListMap));//包含了整个歌单的bean类转化为的Json字符串

        intent.putExtras(bundle);
        // Restricting the intent to one package makes the service start explicit.
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }


    /**
     * Maps each Music to a Track. Duration is set to 0 and the source is tagged "ting_player" for
     * every track.
     */
    private ArrayList<Track> motingConversion(List<Music> items) {
        ArrayList<Track> tracks = new ArrayList<>();
        for (Music music : items) {
            Track track = new Track();
            track.setCoverUrl(music.mPicSmall);
            track.setTrackTitle(music.mTitle);
            track.setArtistName(music.mArtist);
            track.setArtistID(music.mArtistId);
            track.setAlbumName(music.mAlbumTitle);
            track.setDuration(0);
            track.setCp("ting_player");
            track.setTrackID(music.mId);
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * Marks the speaker's current song in the adapter, using the track id as the key.
     */
    @Override
    protected void notifyAdapter() {
        // An idle speaker reports an empty play list: there is no song to highlight then.
        Track current = getCurrentPlaySong();
        if (current == null) {
            return;
        }
        LogUtil.e(TAG, "notifyAdapter: " + current.getTrackTitle());
        // The adapter exists only after the first batch reaches prcessMusicData; before that the
        // current song is not shown.
        if (mPlaylistSongsAdapter != null) {
            mPlaylistSongsAdapter.setSongId(current.getTrackID());
            mPlaylistSongsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the same cover URL twice: blurred with radius 12 into the background image, and plain
     * into the round cover. Each falls back to the default cover drawable when loading fails.
     */
    private void showPic() {
        Glide.with(getApplicationContext()).load(mCoverUrl).dontAnimate()
                .error(R.drawable.ic_song_play_activity_cover).bitmapTransform(new BlurTransformation(this, Glide.get(this).getBitmapPool(), 12)).into(mIvSongCover);
        Glide.with(getApplicationContext()).load(mCoverUrl).error(R.drawable.ic_song_play_activity_cover).dontAnimate().into(mCircleImageView);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the shared controls (play, next, back and so on); only this
        // screen's two ids are handled below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_change_name:
                if (mIsFromMyMusic) {
                    renamePlaylist();
                } else {
                    addPlaylist();
                }
                break;
            case R.id.tv_retry:
                mLvError.setVisibility(View.GONE);
                mRlLoading.setVisibility(View.VISIBLE);
                // Retry re-runs the whole intent-driven load from the current state; it is shown
                // only for first-page and single-request failures.
                initMotingData();
                break;
        }
    }

    /**
     * Does nothing but show a toast when the list is already added. It also ignores taps while a
     * request is pending. Otherwise it sends the current mPlayList under the trimmed title.
     */
    private void addPlaylist() {
        if (isFavouritePlaylist) {
            ToastUtil.show(mContext, R.string.a8_added_already);
        } else if (!mIsClick) {
            mIsClick = true;
            String title = mTvTitle.getText().toString().trim();
            MeizuA8Utils.addToPlayList(this, mCurrentSpeakrIP, mGson, mDeviceMac, title, mPlayList, new RequestListener() {
                @Override
                public void onSuccess(String response) {
                    ToastUtil.show(mContext, R.string.a8_add_playlist_success);
                    isFavouritePlaylist = true;
                    mIsClick = false;
                    if (!isBlack) {
                        mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist_success);
                    } else {
                        mIvChangeName.setImageResource(R.drawable.ic_add_to_playlist_success_black);
                    }
                }

                @Override
                public void onError(String error) {
                    // The helper reports an empty list with the error string "empty_album", which
                    // gets its own message.
                    if (error.equals("empty_album")) {
                        ToastUtil.show(mContext, R.string.a8_can_not_add_empty_album);
                    } else {
                        ToastUtil.show(mContext, R.string.a8_add_playlist_fail);
                    }
                    mIsClick = false;

                }
            });
        }
    }

    private void renamePlaylist() {
        // The title and the local mPlayList take the new name before the speaker request is sent,
        // so the screen shows it even if the update fails.
        EditDialog reNameDialog = new EditDialog(mContext, new EditDialog.OnEditDialogInterface() {
            @Override
            public void onConfirm(final String text) {
                // Trims the name and strips newlines; a name left empty is refused with a toast.
                mPlayListName = text.trim().replace("\n", "");
                if (!TextUtils.isEmpty(mPlayListName)) {
                    if (MeizuA8Utils.getLength(text) > 24) {
                        ToastUtil.show(mContext, R.string.a8_play_list_name_too_long);
                    } else {
                        mTvTitle.setText(mPlayListName);
                        mPlayList.setAlbumName(mPlayListName);
                        // The update posts {"playList": mPlayList} as JSON to the speaker's
                        // UpdateUserPlayList endpoint on port 7766; a reply with status 0 confirms
                        // the new title.
                        String url = MeizuA8Utils.getUrl(mCurrentSpeakrIP, "7766", "UpdateUserPlayList");
                        Map<String, Object> map = new HashMap<>();
                        map.put("playList", mPlayList);
                        String param = mGson.toJson(map);
                        LogUtil.e(TAG, url);
                        LogUtil.e(TAG, param);
                        try {
                            HttpUtils.doPostAsyn(url, param, new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) {
                                    LogUtil.e(TAG, "onRequestComplete:" + result);
                                    if (result == null) {
                                        LogUtil.e(TAG, "result is null");
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int status = jsonObject.getInt("status");
                                        if (status == 0) {
                                            mTvTitle.setText(mPlayListName);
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
                    }
                } else {
                    ToastUtil.show(mContext, R.string.play_list_cannot_be_empty);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        // Pre-fills the dialog with the last name entered on this screen.
        reNameDialog.setText(mPlayListName);
        reNameDialog.setTitle(R.string.a8_rename);
        reNameDialog.show();
    }

    /**
     * A first-page failure shows the error view with retry. A later-page failure rolls pagerNum
     * back, so the next bottom reach asks for the same page again. It then scrolls the list up by
     * 70 dp so the last row leaves the bottom and the user must scroll down again to retry; at
     * density 3 that is -210 px. The same MIN_LOAD_TIME delay as for successful pages applies.
     */
    private void getDataError() {
        if (pagerNum == 1) {
            mRlLoading.setVisibility(View.GONE);
            mLvError.setVisibility(View.VISIBLE);
        } else {
            pagerNum--;
            long now = System.currentTimeMillis();
            if (now - mRequireTime < MIN_LOAD_TIME) {
                mLvPlaylistSongs.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLvPlaylistSongs.scrollListBy((int) (-70 * getResources().getDisplayMetrics().density));
                        loadfinish = true;
                        ToastUtil.show(MotingPlaylistActivity.this, R.string.scroll_retry);
                    }
                }, MIN_LOAD_TIME - (now - mRequireTime));
            } else {
                mLvPlaylistSongs.scrollListBy((int) (-70 * getResources().getDisplayMetrics().density));
                loadfinish = true;
                ToastUtil.show(MotingPlaylistActivity.this, R.string.scroll_retry);
            }
        }
    }


    /**
     * Only the artist song-list callback is used; it feeds the artist paging.
     */
    class MotingArtistListener implements ArtistManager.ArtistListener {

        @Override
        public void onGetHotArtistList(int pageIndex, int pageSize, ArtistList artistList) {

        }

        @Override
        public void onGetArtist(Artist artist) {

        }

        @Override
        public void onGetArtistAlbumList(int pageIndex, int pageSize, AlbumList albumList) {

        }

        @Override
        public void onGetArtistMusicList(int pageIndex, int pageSize, MusicList musicList) {

            Log.d(TAG, "onGetArtistMusicList:  pagerNum " + pagerNum + "  musicList.getItems!=null  " + (musicList.getItems() != null));

            mRlLoading.setVisibility(View.GONE);
            // Error code 50000 is the only success value; anything else goes to getDataError.
            if (musicList == null || 50000 != musicList.getErrorCode()) {
                getDataError();
            } else {

                // When the list reports itself unavailable nothing more happens, so loadfinish
                // keeps its value and paging does not resume.
                if (musicList.isAvailable()) {

                    if (musicList.getItems() != null) {
                        List<Music> musicDataArstist = musicList.getItems();
                        // A page shorter than pageSize is the last one; for example, 13 items
                        // against 20 ends paging and removes the footer.
                        if (musicDataArstist.size() < MotingPlaylistActivity.this.pageSize) {
                            hasMoreData = false;
                            if (mLvPlaylistSongs.getFooterViewsCount() != 0) {
                                mLvPlaylistSongs.removeFooterView(mFootView);
                            }
                        }
                        prcessMusicData(musicDataArstist);

                    } else {
                        if (mLvPlaylistSongs.getFooterViewsCount() != 0) {
                            mLvPlaylistSongs.removeFooterView(mFootView);
                        }
                        hasMoreData = false;
                    }
                }

            }

        }
    }

    /**
     * Only onGetChannel is used. It feeds the radio paging and, when no cover is set yet, supplies
     * the cover from the channel thumbnail.
     */
    class MotingRadioListener implements RadioManager.RadioListener {

        @Override
        public void onGetRadioList(RadioList radioList) {
        }

        @Override
        public void onGetRadio(Radio radio) {
        }

        @Override
        public void onGetChannel(Channel channel) {


            Log.d(TAG, "onGetChannel:  pagerNum " + pagerNum + "  null != channel.getItems()   " + (null != channel.getItems()));

            mRlLoading.setVisibility(View.GONE);
            if (channel == null || 50000 != channel.getErrorCode()) {
                getDataError();
            } else {
                // The cover is taken from the channel thumbnail only while none is set, so later
                // pages do not reload it.
                if (mCoverUrl == null) {
                    mCoverUrl = channel.mThumb;
                    showPic();
                }


                // Radio paging ends only when a page has no items; a short page does not stop it.
                if (channel.isAvailable()) {
                    if (channel.getItems() != null) {
                        mTvTitle.setText(channel.mName);
                        musicList = channel.getItems();
                        prcessMusicData(musicList);
                    } else {
                        if (mLvPlaylistSongs.getFooterViewsCount() != 0) {
                            mLvPlaylistSongs.removeFooterView(mFootView);
                        }
                        hasMoreData = false;
                    }
                }
            }
        }

        @Override
        public void onGetPublicChannel(Channel channel) {

        }

        @Override
        public void onGetArtistChannel(Channel channel) {

        }
    }

    /**
     * Only onGetTopList is used. It feeds the top-list paging and reloads the cover from the
     * intent's "pic" extra on every successful page.
     */
    class MotingTopListListener implements TopListManager.TopListListener {

        @Override
        public void onGetDescriptionList(TopListDescriptionList topListDescriptionList) {
        }

        @Override
        public void onGetTopList(MusicList musicList) {
            Log.d(TAG, "onGetTopList:  pagerNum " + pagerNum + "  musicList   " + (musicList.getItems() != null));

            mRlLoading.setVisibility(View.GONE);
            if (musicList == null || 50000 != musicList.getErrorCode()) {
                getDataError();
            } else {
                List<Music> musicDataToplist = musicList.getItems();
                if (musicDataToplist != null) {
                    mCoverUrl = getIntent().getStringExtra("pic");
                    showPic();
                    // As for artists, a page shorter than pageSize ends paging and removes the
                    // loading footer.
                    if (musicDataToplist.size() < pageSize) {
                        hasMoreData = false;
                        if (mLvPlaylistSongs.getFooterViewsCount() != 0) {
                            mLvPlaylistSongs.removeFooterView(mFootView);
                        }
                    }
                    prcessMusicData(musicDataToplist);
                } else {
                    if (mLvPlaylistSongs.getFooterViewsCount() != 0) {
                        mLvPlaylistSongs.removeFooterView(mFootView);
                    }
                    hasMoreData = false;
                }
            }
        }

        @Override
        public void onGetToplistCategory(ToplistCategoryList toplistCategoryList) {
        }
    }

}
