/*
 * Builds the music home screen: an endlessly paging banner of focus items, three entry links and a
 * playlist grid. onActivityCreated runs initUI to find views in the host activity, initMoting to
 * initialise the SDK with the speaker's MAC or a device id, then initData to request banner and
 * playlist data asynchronously and create the auto-scroll Handler. That Handler turns the banner
 * every BANNER_DELAY ms while the fragment is resumed. Taps on banner pages, grid cells and links
 * start MotingPlaylistActivity or a category activity, with extras chosen by item type.
 */
package com.meizu.lifekit.a8.device.moting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.ixderex.android.common.util.DeviceId;
import com.ixderex.utils.LogUtil;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.SDKInterface;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.FocusCategory;
import com.ixderex.music.model.FocusCategoryList;
import com.ixderex.music.model.FocusItem;
import com.ixderex.music.model.FocusList;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistItems;
import com.ixderex.music.model.Topic;
import com.ixderex.music.model.TopicCategoryList;
import com.ixderex.music.model.TopicList;
import com.ixderex.music.onlinedata.AlbumManager;
import com.ixderex.music.onlinedata.FocusManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.PlaylistManager;
import com.ixderex.music.onlinedata.TopicManager;

import java.util.List;

/**
 * Moting home page: auto-scrolling banner, category entries and a playlist grid.
 */
public class MotingFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onActivityCreated; views are looked up on it rather than on the
     * fragment's own view.
     */
    private Activity mContext;
    private ViewPager mvpTop;
    private TopAdapter mTopAdapter;
    private TextView mTvRank;
    private TextView mTvCollect;
    private TextView mTvRadio;
    private GridView mGvPlaylist;
    private PlayListAdapter mPlayListAdapter;
    private PlaylistManager mPlayListManager;
    /**
     * The accepted playlist page; grid taps index into its items by cell position, so it is set
     * together with the adapter data.
     */
    private Playlist mPlaylist;
    private View mVpError;
    private TextView mTvRetry;
    /**
     * Created in initData, so onResume, onPause and onDestroy rely on initData having run first.
     */
    private Handler mHandler;
    public static final String TAG = MotingFragment.class.getSimpleName();
    /**
     * Milliseconds between automatic banner page turns.
     */
    public static final int BANNER_DELAY = 3000;
    /**
     * Message code for a banner turn; the Handler reposts it after each turn, so one send in
     * onResume starts a repeating chain.
     */
    public static final int MSG_NEXT = 0x1122;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        View viewGroup = inflater.inflate(R.layout.fragment_moting, container, false);
        return viewGroup;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
        // mContext must be set before initUI reads views from it, and initMoting runs before
        // initData so the SDK is initialised before any online request is made.
        mContext = getActivity();
        initUI();
        initMoting();
        initData();
    }

    /**
     * Neither value changes in this class, so each load, including a retry, asks for page 1 with
     * 21 items.
     */
    private int pagerNum = 1;
    private int pagerSize = 21;

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the auto-scroll chain; handleMessage keeps it going.
        mHandler.sendEmptyMessageDelayed(MSG_NEXT, BANNER_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner while the fragment is not in the foreground; onResume restarts it.
        mHandler.removeMessages(MSG_NEXT);
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // A null token matches every pending message and callback, so no banner turn runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initUI() {
        // Found through the activity, so these ids must exist in its view hierarchy once the
        // fragment view has been attached.
        mvpTop = (ViewPager) mContext.findViewById(R.id.vp_top);
        mTvRank = (TextView) mContext.findViewById(R.id.tv_rank);
        mTvCollect = (TextView) mContext.findViewById(R.id.tv_playlist);
        mTvRadio = (TextView) mContext.findViewById(R.id.tv_radio);
        mGvPlaylist = (GridView) mContext.findViewById(R.id.gv_playlist);

        mVpError = mContext.findViewById(R.id.vp_error);
        mTvRetry = (TextView) mContext.findViewById(R.id.tv_retry);
        // All four views share onClick, which dispatches on the view id.
        mTvCollect.setOnClickListener(this);
        mTvRadio.setOnClickListener(this);
        mTvRank.setOnClickListener(this);
        mTvRetry.setOnClickListener(this);
    }

    //init top viewpager
    public void initData() {
        // Called from onActivityCreated and again by the retry link; each call re-requests both
        // data sets and recreates the Handler and the grid adapter.
        FocusManager focusManager = OnlineManagerEngine.getInstance(mContext).getFocusManager(mContext);
        mPlayListManager = OnlineManagerEngine.getInstance(mContext).getPlayListManager(mContext);
        focusManager.getFocusListAsync(mContext, true, new FocusManager.FocusListener() {
            @Override
            public void onGetFocusList(FocusList focusList) {
                // On failure the error view replaces the banner; its retry link reruns initData.
                if (focusList.isAvailable()) {
                    mVpError.setVisibility(View.GONE);
                    mvpTop.setVisibility(View.VISIBLE);
                    List<FocusItem> items = focusList.getItems();
                    // An empty "kvs" array parses to no list at all.
                    for (int i = 0; items != null && i < items.size(); i++) {
                        // Type 8 items are removed in place, and i-- keeps the index on the
                        // element that shifted into the freed slot: with types [8, 8, 1] both 8s
                        // are removed, leaving [1].
                        if (items.get(i).mType == 8) {
                            items.remove(i);
                            i--;
                        }
                    }
                    // A new adapter per load, so a retry replaces the old pages.
                    mTopAdapter = new TopAdapter(items);
                    mvpTop.setAdapter(mTopAdapter);
                    // Page 4 maps to item 4 % size in TopAdapter; with 3 items the first banner
                    // shown is item 1.
                    mvpTop.setCurrentItem(4);
                } else {
                    mVpError.setVisibility(View.VISIBLE);
                    mvpTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetFocusCategory(FocusCategoryList focusCategoryList) {

            }

            @Override
            public void onGetFocusNode(FocusCategory focusCategory) {

            }
        });

        //PlayList
        mPlayListManager.getPlayList(mContext, pagerNum,
                pagerSize, null, "Genre_SongList", true, new PlaylistManager.PlayListInterface.onGetPlayListListener() {

                    @Override
                    public void onGetPlayList(int number, int total, Playlist playlist) {
                        // Only a non-null response whose error code equals 50000 replaces the grid
                        // contents; any other response leaves the grid as it was.
                        if (playlist != null && 50000 == playlist.getErrorCode()) {
                            mPlayListAdapter.setData(playlist.getItems());
                            mPlayListAdapter.notifyDataSetChanged();
                            mPlaylist = playlist;
                        }
                    }
                }
        );


        mGvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly on mPlaylist's items, and the intent matches
                // a type-5 banner: moting_type 5 with the list id and picture.
                PlaylistItems playlistItem = mPlaylist.getItems().get(position);
                String id1 = playlistItem.getListid();
                Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                i.putExtra("moting_type", 5);
                i.putExtra("listid", id1);
                i.putExtra("pic", playlistItem.getPic_300());
                startActivity(i);
            }
        });

        // Handler() binds to the looper of the calling thread, the main thread here, so each
        // MSG_NEXT can touch the pager directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_NEXT: {
                        // When the banner's window is gone the chain ends without reposting;
                        // onResume starts it again.
                        if (mvpTop.getWindowVisibility() == View.GONE) {
                            mHandler.removeMessages(MSG_NEXT);
                            break;
                        }
                        // With a count of Integer.MAX_VALUE the pager keeps moving forward, while
                        // TopAdapter wraps the item choice by position % size.
                        int cur = mvpTop.getCurrentItem();
                        cur++;
                        mvpTop.setCurrentItem(cur);
                        mHandler.sendEmptyMessageDelayed(MSG_NEXT, BANNER_DELAY);
                        break;
                    }

                    default:
                        break;
                }
            }
        };

        mPlayListAdapter = new PlayListAdapter(mContext);
        mGvPlaylist.setAdapter(mPlayListAdapter);

    }

    /**
     * Sets the SDK singleton to its non-test mode and initialises it with the application, the key
     * pair, a device identifier and an authentication callback.
     */
    private void initMoting() {
        //----------------SDK init start----------------//
        SDKEngine.getInstance().setTest(false);
        StringBuilder environment = new StringBuilder(SDKEngine.getInstance().isTest() ? "当前配置为测试环境" : "当前配置为生产环境");
        // The cast means this fragment works only inside MusicHomeActivity; any other host throws
        // ClassCastException.
        String mac = ((MusicHomeActivity) mContext).getCurrentMac();
        // With no speaker chosen yet there is no MAC; the SDK then gets its own device id.
        if (TextUtils.isEmpty(mac)) mac = DeviceId.getIMEI(mContext);
        String mAK= "YOUR_APP_KEY";
        String mSK= "YOUR_SECRET_KEY";
        SDKInterface motingAuthenticator= new SDKInterface() {
            @Override
            public void onOrdinaryInvalid() {
            }

            @Override
            public void onAccountTokenInvalid() {
            }
        };

        SDKEngine.getInstance().init(mContext.getApplication(), mAK,
                mSK,mac,motingAuthenticator );
        //----------------SDK init end----------------//
    }

    /**
     * Opens the target of a tapped banner item according to its mType, passing mCode under a key
     * that depends on the type. Types 1 and 4 to 7 start MotingPlaylistActivity at once with
     * moting_type equal to the type. Types 2 and 3 first fetch the album or topic and open it only
     * when the response has error code 50000, otherwise showing a retry toast. Any other type does
     * nothing.
     */
    private void processBanner(FocusItem focusItem) {
        int jumpType = focusItem.mType;
        String code = focusItem.mCode;
        switch (jumpType) {
            case 1: {
                Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                i.putExtra("moting_type", 1);
                i.putExtra("artistId", code);
                i.putExtra("pic", focusItem.mImageUrl);
                i.putExtra("title", focusItem.mTitle);
                startActivity(i);
                break;
            }
            case 2: {
                AlbumManager albumManager = OnlineManagerEngine.getInstance(mContext).getAlbumManager(mContext);
                // Long.parseLong throws NumberFormatException when code is not a decimal number,
                // and nothing here catches it.
                albumManager.getAlbumAsync(mContext, Long.parseLong(code), new AlbumManager.AlbumListener() {

                    @Override
                    public void onGetAlbumList(int number, int total, AlbumList albumList) {
                    }

                    @Override
                    public void onGetNewAlbumList(int number, int total, AlbumList albumList) {
                    }

                    @Override
                    public void onGetAlbum(Album album) {
                        // Nothing opens once the user has left this screen.
                        if (!isAdded()) {
                            return;
                        }
                        // The whole Album goes into the intent, so putExtra compiles only because
                        // Album is Serializable or Parcelable.
                        if (album != null && 50000 == album.getErrorCode()) {
                            Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                            i.putExtra("moting_type", 2);
                            i.putExtra("album", album);
                            startActivity(i);
                        } else {
                            ToastUtil.show(mContext, R.string.click_retry);
                        }
                    }

                });
                break;
            }
            case 3: {
                TopicManager topicManager = OnlineManagerEngine.getInstance(mContext).getTopicManager(mContext);
                topicManager.getTopicAsync(mContext, code, true, new TopicManager.TopicListener() {

                    @Override
                    public void onGetTopicList(TopicList albumList) {
                    }

                    @Override
                    public void onGetTopic(Topic topic) {
                        // Same guard as for albums: a response that arrives after the fragment is
                        // detached is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        if (topic != null && 50000 == topic.getErrorCode()) {
                            Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                            i.putExtra("moting_type", 3);
                            // focusItem is the method parameter and is never reassigned, so this
                            // callback can read it for the picture URL.
                            i.putExtra("pic", focusItem.mImageUrl);
                            i.putExtra("topic", topic);
                            startActivity(i);
                        } else {
                            ToastUtil.show(mContext, R.string.click_retry);
                        }
                    }

                    @Override
                    public void onGetTopicCategory(TopicCategoryList topicCateGoryList) {
                    }

                });
                break;


            }
            case 4: {
                Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                i.putExtra("moting_type", 4);
                i.putExtra("musicId", code);
                startActivity(i);
                break;

            }

            case 5: {
                Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                i.putExtra("moting_type", 5);
                i.putExtra("listid", code);
                i.putExtra("pic", focusItem.mImageUrl);
                startActivity(i);
                break;

            }

            case 6: {
                Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                i.putExtra("moting_type", 6);
                i.putExtra("channelId", code);
                startActivity(i);
                break;

            }
            case 7: {
                Intent i = new Intent(mContext, MotingPlaylistActivity.class);
                i.putExtra("moting_type", 7);
                i.putExtra("title", focusItem.mTitle);
                i.putExtra("pic", focusItem.mImageUrl);
                i.putExtra("topListid", code);
                startActivity(i);
                break;

            }


        }
    }

    /**
     * The three entry links open their category screens; the retry link reloads both the banner
     * and the playlist by rerunning initData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_radio: {
                Intent i = new Intent(mContext, MotingRadioCategoryActivity.class);
                startActivity(i);
                break;
            }

            case R.id.tv_playlist: {
                Intent i = new Intent(mContext, MotingPlayListCategyActivity.class);
                startActivity(i);
                break;
            }
            case R.id.tv_rank: {
                Intent i = new Intent(mContext, MotingTopCategyActivity.class);
                startActivity(i);
                break;
            }
            case R.id.tv_retry:
                initData();
                break;

        }
    }

    /**
     * Pager adapter over the filtered focus items; each page is a new ImageView that loads its
     * item's image and opens the item's target when tapped.
     */
    class TopAdapter extends PagerAdapter {
        List<FocusItem> mItems;

        public TopAdapter(List<FocusItem> items) {
            this.mItems = items;
        }

        @Override
        public int getCount() {
            // An unbounded count makes the banner appear to loop forever. Real items are chosen by
            // position modulo the list size; with no items there is no page.
            return mItems == null || mItems.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its own ImageView, so an identity comparison matches a view to
            // its page.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only called with items: getCount is 0 without them.
            final int newPosition = position % mItems.size();
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // newPosition is captured per page, so a tap always refers to the item that page was
            // built for.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e(TAG, "onClick:focusItem " + mItems.get(newPosition));
                    FocusItem focusItem = mItems.get(newPosition);
                    processBanner(focusItem);
                }
            });
            container.addView(imageView);
            // Loading through the application context ties the image request to the application
            // rather than this fragment; a load failure shows a fixed cover drawable.
            Glide.with(mContext.getApplicationContext())
                    .load(mItems.get(newPosition).mImageUrl)
                    .dontAnimate()
                    .error(R.drawable.ic_song_play_activity_cover)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so only the pages the pager keeps
            // remain in the container.
            container.removeView((View) object);
        }
    }

}
