/*
 * Drives a music-browsing screen drawn by an HTML page in a WebView, with Java supplying the data.
 * Page code calls request methods on the bridge registered as "Lifekit"; each posts a Message to a
 * private HandlerThread, whose switch starts a fetch through GetXiamiData, XiamiDataManager or an
 * RxJava call routed through addSubscription. The reply is stored as a JSON string in a field, and
 * then a javascript: URL tells the page to pull it back through the matching send getter. Detail
 * and search fetches also rebuild the shared playlist mXiamiPlayList, whose play URLs are filled
 * in afterwards, and playCollect hands that list to a music service. Link taps open
 * A8CollectDetailActivity instead of navigating.
 */
package com.meizu.lifekit.a8.device.xiami;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.StatusbarColorUtils;
import com.meizu.lifekit.a8.device.A8CollectDetailActivity;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.aiting.AitingHttpMethods;
import com.meizu.lifekit.a8.device.aiting.bean.HotWord;
import com.meizu.lifekit.a8.device.aiting.bean.MusicUrl;
import com.meizu.lifekit.a8.device.aiting.bean.RadioSongsList;
import com.meizu.lifekit.a8.device.aiting.bean.album.AlbumInfo;
import com.meizu.lifekit.a8.device.aiting.bean.album.AlbumSongList;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchAlbumByKey;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchArtistByKey;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchSongsByKey;
import com.meizu.lifekit.a8.device.aiting.bean.searchbean.SearchSongsListByKey;
import com.meizu.lifekit.a8.device.aiting.bean.singer.SingerAlbumList;
import com.meizu.lifekit.a8.device.aiting.bean.singer.SingerInfo;
import com.meizu.lifekit.a8.device.aiting.bean.singer.SingerSongList;
import com.meizu.lifekit.a8.device.aiting.bean.songlist.SongListInfo;
import com.meizu.lifekit.a8.device.aiting.bean.songlist.SongListSongs;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.AssetsHelper;
import com.meizu.lifekit.a8.device.util.FileService;
import com.meizu.lifekit.a8.device.util.IdUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.AppUtil;
import com.meizu.lifekit.utils.common.DensityUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.squareup.okhttp.Request;
import com.xiami.sdk.utils.Encryptor;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Lifecycle order matters here: onAttach sets mContext, onCreate builds the handler thread and the
 * WebView, and onCreateView attaches that WebView and loads the page. Any setLoadUrl or setFrom
 * call has to come before onCreateView, because initUI loads mLoadUrl only once. The WebView
 * outlives each view hierarchy and is destroyed only in onDestroy.
 */
public class XiamiFragment extends Fragment {

    /**
     * Relative page path with query. initUI looks for it inside mLoadUrl and, when it is found,
     * gives the layout extra bottom padding and a bottom margin through
     * adjustFlyMeAittingRadioListsView.
     */
    public static final String FLYME_AITINGR_ADIO_LISTS_URL_STR = "a8_flyme_aiting/lists.html?title=%E7%94%B5%E5%8F%B0&type=radio&id=2901";
    public static final String TAG = XiamiFragment.class.getSimpleName();
    private String mFlymeSongListUrl = "http://music.example/open/api/songList/detailSongList.do?id=%s&start=0&limit=9";
    public static final int VIEW_G_PADDING = 15;
    /**
     * Bottom margin, in pixels as LinearLayout.LayoutParams.setMargins takes them, applied to the
     * WebView only on the page that matches FLYME_AITINGR_ADIO_LISTS_URL_STR.
     */
    public static final int WEB_VIEW_MARGINBOTTO = 100;
    public static final int PLAY_HEIGHT = 52;
    private StringBuilder mStrBuilder;
    /**
     * Static, so every instance of this fragment shares it. It holds the last link that
     * shouldOverrideUrlLoading opened in a new activity, and a tap on the same URL is ignored
     * while it is set. onDestroyView clears it.
     */
    private static String mUrl = null;
    /**
     * Page loaded when the view is created. setLoadUrl can replace it beforehand. The touch
     * handler also checks it for "play.html" to decide whether an upward swipe tints the title
     * bar.
     */
    private String mLoadUrl = AssetsHelper.getWebResUrl(A8Application.getContext(), "/a8_flyme_aiting/index.html");
    private Activity mContext;
    private WebView mWebView;
    private WebViewClient mWebViewClient;
    private LifeKitAlertDialog mWifiDialog;
    private TextView mTvTitle;
    /**
     * Y position of the last ACTION_DOWN in the WebView. On ACTION_UP it is compared with the
     * release point to detect an upward swipe.
     */
    private float mDownY = 0f;
    /**
     * Latches to true after the first upward swipe on a play page tints the title bar. From then
     * on the touch listener skips all gesture handling.
     */
    private boolean isTransparent = false;
    private Gson mGson;
    private String mXiamiBannerData;
    private String mAllHomeTabData;
    /**
     * Like most String fields below, this holds the last JSON reply for one kind of page data. A
     * request bridge method starts the fetch, the fetch writes the reply here, and the page reads
     * it back through the matching send getter. A field keeps its old value until the next reply
     * replaces it.
     */
    private String mCollectsRecommendData;
    private String mSearchSummaryData;
    private String mXiamiRecommendSongs;
    private String mXiamiNewAlbums;
    private String mHotWordsData;
    private String mAllNewAlbumsData;
    private String mAllRecommendSongsData;
    private String mClickBannerData;
    private String mSearchSongsData;
    private String mSearchArtistsData;
    private String mSearchAlbumsData;
    /**
     * Second playlist, used only to build the JSON a detail page is drawn from. Each aiting detail
     * fetch clears it and refills it with just the current page of songs, while mXiamiPlayList
     * keeps growing.
     */
    private PlayList mPlayList;
    /**
     * Collects the three home-tab replies under the keys "banner", "recommendSongs" and
     * "newAlbumsData", plus "date". When the promotion-albums reply arrives, the map is serialized
     * into mAllHomeTabData and cached to a file.
     */
    private Map<String, Object> mAllHomeTabDataMap;
    /**
     * Gathers the artist replies under "detail", "hotSongs" and "albums". The "albums" reply
     * serializes the whole map into mAllArtistData for the artist page.
     */
    private Map<String, Object> mArtistDataMap = new HashMap<>();
    /**
     * The playlist that the last detail, radio, rank or search fetch produced. playCollect sends
     * it to the music service and getCurrentPlayList exposes the live object. Some paths replace
     * its track list and others append to it.
     */
    private PlayList mXiamiPlayList;
    private String mCollectDetailData;
    private String mCollectRecommendTagData;
    private JSONObject mJsonObject;
    /**
     * Today's date as yyyy-MM-dd, computed once in initData. It is written into the cached
     * home-tab file and compared with the file's "date" field to decide whether the cache is still
     * current.
     */
    private String mCurDate;
    private String mTrackName;
    private String mTrackArtist;
    private String mTrackCoverUrl;
    /**
     * 用于处理虾米获取网络数据
     */
    private Handler mHandler;
    /**
     * Worker thread whose looper runs mHandler, so the fetch starters in handleMessage never run
     * on the UI thread. onDestroy quits it, and any messages still queued are dropped.
     */
    private HandlerThread mHandlerThread;
    /**
     * Holds every RxJava subscription made through addSubscription. onCreateView creates a fresh
     * container, because onDestroyView unsubscribes the old one, and an unsubscribed
     * CompositeSubscription unsubscribes anything added to it afterwards.
     */
    private CompositeSubscription mCompositeSubscription;
    private String mRadioCategoryData;
    private String mRadioListData;
    private String mRadioSongsData;
    private String mRankTypeSongsData;
    private String mSearchCollectsData;
    private String mAlbumDetailData;
    private String mRecommendCollectsAllData;
    private String mArtistHotSongsData;
    private String mArtistDetaiData;
    private String mArtistAlbumdata;
    /**
     * Cover image URL for the album or song list being loaded. getAlbumImg and the song-list info
     * request write it, and the song-list handlers copy it into the playlists. A handler therefore
     * uses whatever value was set before its own reply was handled.
     */
    private String mAlbumImgUrl;
    private int mCanNotPlayCount;
    private String mOnlineSongDetailData;
    private String mAllArtistData;


    /**
     * False while a background pass is filling in play URLs, and true once it has finished. The
     * detail fetches also set it to true when their RxJava stream completes. Outside code reads it
     * through isGetPlayListFinished().
     */
    private boolean isGetPlayListFinished = false;
    private long mCollectID = -1;
    /**
     * Payload map for playCollect. The same map is reused, and each call overwrites the keys
     * "playList", "trackIndex" and "playMode" before it is serialized with Gson.
     */
    private Map<String,Object> mPlayListData = new HashMap<>();
    /**
     * Set by setFrom, and overwritten on every intercepted link from its "from" query parameter.
     * It is passed on as the "from" extra of the activity that the link opens.
     */
    private boolean mIsFromFlyme = false;
    private String mCollectsDataByType;
    /**
     * Chooses between the filled and the plain add-to-playlist icon the next time changeTitleColor
     * runs. setIsAddToPlaylist sets it.
     */
    private boolean isAddToPlayList = false;
    private boolean displayCategoryView=false;
    /**
     * Updated from the sticky A8IsWifiEvent. playCollect does nothing while it is false.
     */
    private boolean isWifiPlay = false;
    private String mRankTypeListData;
    /**
     * Static flag set when a page finishes loading without Wi-Fi. The next onResume that finds
     * Wi-Fi connected refreshes the host's server status, reloads the page and clears the flag, so
     * this happens once per loss of Wi-Fi.
     */
    public static boolean IS_INIT_AITING_INDEX = false;

    /**
     * cp tag for tracks built from the aiting RxJava endpoints. Tracks parsed from raw JSON
     * replies are tagged "xiami_player" instead.
     */
    public static final String FLYME_MUSIC_CP = "flyme_aiting_player";
    /**
     * Callback that turns a non-null HTTP result into handler message 4608, so the collection JSON
     * is parsed on the worker thread by getFlymeCollectDetailData.
     */
    private HttpUtils.CallBack mFlymeCallBack;
    /**
     * Keeps the keyword of the first getSearchData call only. Later searches leave it unchanged.
     */
    private String mKeyword=null;
    /**
     * mIndex and mAlbumId hold the last values given to updateCollectTrackIndex. Many load paths
     * send them to the page again, so the active song stays highlighted after new data arrives.
     */
    private int mIndex;
    private long mAlbumId;
    private ImageView mIvAddPlaylist;


    /**
     * Depends on onCreate having built mWebView and on onAttach having set mContext. The title bar
     * views are looked up in the host activity's layout, not in the fragment's, so that layout
     * must contain them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the fragment manager attaches the returned group.
        // The long-lived WebView is added to it by hand below.
        LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.fragment_meizu_a8_music_home, container, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);
        mWebView.setId(R.id.webView_home);
        mWebView.setVerticalScrollBarEnabled(false);
        mIvAddPlaylist = (ImageView) mContext.findViewById(R.id.iv_add_to_playlist);
        mIvBack = (ImageView) mContext.findViewById(R.id.iv_back);
        mTvTitle = (TextView) mContext.findViewById(R.id.tv_title);
        // A new container each time the view is built, because onDestroyView unsubscribed the
        // previous one.
        mCompositeSubscription=new CompositeSubscription();
        viewGroup.addView(mWebView);
        // initUI registers the JavaScript bridge and the WebViewClient before loading mLoadUrl, so
        // the page can call Lifekit from its very first script.
        initUI(viewGroup);
        return viewGroup;
    }


    /**
     * Tears down the view-scoped state but keeps the WebView, which onDestroy destroys.
     */
    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView");

        // The WebView was added to the previous layout. A view can have only one parent, so
        // without this removal the addView in a later onCreateView would throw
        // IllegalStateException.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }


        // Clearing the shared last-opened URL lets the same link open a detail activity again the
        // next time a view is shown.
        mUrl = null;


        // Cancels RxJava requests still in flight, so their main-thread callbacks no longer reach
        // a WebView that is detached from the screen.
        if (mCompositeSubscription != null) {
            LogUtil.e(TAG,"mCompositeSubscription.unsubscribe()");
            mCompositeSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Runs before onCreate, so mContext is available to initData. When the host implements
     * OnWebViewClickedListener it receives the category and title callbacks; when it does not, the
     * listener field stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mContext == null)
            mContext = getActivity();

        if(mContext instanceof OnWebViewClickedListener){

            mOnWebViewClickedListener = (OnWebViewClickedListener) mContext;
        }

    }
    /**
     * Recovers from a page that loaded without Wi-Fi: the host's server status query is restarted
     * and the page reloaded, once, after Wi-Fi returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(IS_INIT_AITING_INDEX && AppUtil.isWifiConnected(mContext)){
            if (mContext instanceof MusicHomeActivity) {
                ((MusicHomeActivity) mContext).initA8ServerWrapperQueryStatus();
            }
            if (mWebView != null){
                mWebView.reload();
            }
            IS_INIT_AITING_INDEX = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    /**
     * initData must run first: it creates mHandler, which the bridge posts to. EventBus
     * registration then delivers any sticky Wi-Fi event at once. The WebView is created here so
     * that it already exists when onCreateView runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initData();
        EventBus.getDefault().register(this);
        mWebView = new WebView(A8Application.getContext());
    }

    /**
     * The WebView is destroyed and nulled first, so every handler case and callback that checks
     * mWebView != null does nothing afterwards. Quitting the thread drops queued fetch messages.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }

        // Must pair with the register call in onCreate. Otherwise EventBus keeps a reference to
        // this fragment and keeps delivering Wi-Fi events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Host callbacks, set in onAttach only when the activity implements the interface.
     */
    private OnWebViewClickedListener mOnWebViewClickedListener;


    /**
     * Can be called from any thread. The javascript: URL is posted to the UI thread, because
     * WebView methods must be called there.
     */
    public void showHotWordSearchPage() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    String js = "A8_flyme_aiting.search.toggleView('hotWord')";

                    mWebView.loadUrl("javascript:" + js);
                }

            }
        });


    }

    /**
     * Hands a keyword to the page's search code. Like showHotWordSearchPage, it posts to the UI
     * thread and does nothing once the WebView is destroyed.
     */
    public void startSearch(final String hotWord) {

        Log.d(TAG, "startSearch=" + hotWord);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // quote() escapes the keyword so it stays a JS string literal
                    String js = "A8_flyme_aiting.search.startSearch(" + JSONObject.quote(hotWord) + ")";
                    Log.d(TAG, "js=" + js);
                    mWebView.loadUrl("javascript:" + js);
                }


            }
        });


    }

    /**
     * Called from onCreate. It sets up the parsers, the playlists, today's date key, the worker
     * thread with its message switch, and the HTTP callback. mContext is re-read here because
     * onAttach only sets it when it is null.
     */
    public void initData() {
        mContext = getActivity();
        mGson = new Gson();
        mAllHomeTabDataMap = new HashMap<>();

        mPlayList = new PlayList();
        mXiamiPlayList = new PlayList();
        mStrBuilder = new StringBuilder();

        mJsonObject = new JSONObject();

        // SimpleDateFormat zero-pads, so the result compares as a plain string with the "date"
        // field saved in the cache file. A fragment that stays alive past midnight keeps the date
        // from when it was created.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        mCurDate = formatter.format(curDate);


        // The thread must be started before getLooper is called, because the Handler needs that
        // looper. From here on, every message posted by the bridge runs on this thread.
        mHandlerThread = new HandlerThread("mHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Messages that arrive after onDestroy has nulled the WebView are dropped without
                // starting a fetch.
                if (mWebView != null) {
                    // Each what code is the contract between one bridge method and one case here.
                    // The bridge method writes the Bundle keys that the case reads, so a key
                    // renamed on one side must be renamed on the other.
                    switch (msg.what) {
                        case 4386:
                            getAllHomeTabData();
                            break;
                        // Collections searched by a category key rather than the recommended list.
                        // requestCollectsDataByType sends this for any type other than its one
                        // literal category name.
                        case 4387:
                            Bundle bundle = msg.getData();
                            String type = bundle.getString("key");
                            int limit = bundle.getInt("limit");
                            int pageIndex = bundle.getInt("page");
                            getCollectDataByType(type, limit, pageIndex);
                            break;
                        // Banner taps carry a service type and an id. The reply is pushed to the
                        // page's play view.
                        case 4388:
                            Bundle bundle1 = msg.getData();
                            String service = bundle1.getString("type");
                            long id = bundle1.getLong("id");
                            getClickBannerData(service, id);
                            break;
                        case 4389:
                            getHotWordsData();
                            break;
                        case 4390:
                            // The keyword travels in msg.obj, not in the Bundle, unlike the paged
                            // searches below.
                            String keyword = (String) msg.obj;
                            getSearchSummaryData(keyword);
                            break;
                        case 4391:
                            getRadioCategoryData();
                            break;
                        case 4392:
                            Bundle radioBundle = msg.getData();
                            // Unlike radio songs, the category list keeps the argument order
                            // categoryId, limit, page.
                            getRadioListData(radioBundle.getLong("categoryId"), radioBundle.getInt("limit"), radioBundle.getInt("page"));
                            break;
                        case 4393:
                            Bundle bundle3 = msg.getData();
                            long radioId = bundle3.getLong("radioId");
                            int limit2 = bundle3.getInt("limit");
                            int pageIndex2 = bundle3.getInt("page");
                            getRadioDetailData(radioId, limit2, pageIndex2);
                            break;
                        // Ignores any ids or paging, because requestRankTypeListData sends an
                        // empty message.
                        case 4409:
                            getRankListData();
                            break;
                        case 4400:
                            Bundle bundle4 = msg.getData();
                            long category_id = bundle4.getLong("category_id");
                            int limit3 = bundle4.getInt("limit");
                            int pageIndex3 = bundle4.getInt("page");
                            getRankDetailData(category_id, limit3, pageIndex3);
                            break;
                        case 4401:
                            getCollectsData();
                            break;
                        case 4403:
                            Bundle bundle5 = msg.getData();
                            int limit4 = bundle5.getInt("limit");
                            int pageIndex4 = bundle5.getInt("page");
                            getAllNewAlbumsData(limit4, pageIndex4);
                            break;
                        case 4402:
                            Bundle bundle6 = msg.getData();
                            int limit5 = bundle6.getInt("limit");
                            int pageIndex5 = bundle6.getInt("page");
                            getAllRecommendSongsData(limit5, pageIndex5);
                            break;
                        case 4404:
                            Bundle bundle7 = msg.getData();
                            int limit6 = bundle7.getInt("limit");
                            int pageIndex6 = bundle7.getInt("page");
                            getCollectsRecommendData(limit6, pageIndex6);
                            break;
                        case 4405:
                            getCollectsRecommendTagData();
                            break;
                        case 4406:
                            Bundle bundle8 = msg.getData();
                            long collectId = bundle8.getLong("collectId");
                            // The local names are crossed: limit7 reads "page" and pageIndex7
                            // reads "limit". Their positions still match
                            // getCollectDetailData(collectId, page, limit), so page 2 with limit
                            // 20 arrives as page 2 and limit 20.
                            int limit7 = bundle8.getInt("page");
                            int pageIndex7 = bundle8.getInt("limit");
                            getCollectDetailData(collectId, limit7, pageIndex7);
                            break;
                        case 4407:
                            Bundle bundle13 = msg.getData();
                            long albumId = bundle13.getLong("albumId");
                            // Same crossed names as case 4406. limit13 is the page and pageIndex13
                            // the limit, in the order getAlbumDetailData(albumId, page, limit)
                            // expects.
                            int limit13 = bundle13.getInt("page");
                            int pageIndex13 = bundle13.getInt("limit");
                            getAlbumDetailData(albumId, limit13, pageIndex13);
                            break;
                        case 4408:
                            Bundle bundle14 = msg.getData();
                            long songId = bundle14.getLong("songId");
                            getOnlineSongDetail(songId);
                            break;
                        case 4416:
                            Bundle bundle10 = msg.getData();
                            long artistId1 = bundle10.getLong("artistId");
                            int limit10 = bundle10.getInt("page");
                            int pageIndex10 = bundle10.getInt("limit");
                            // limit10 holds the page (from 1) and pageIndex10 the limit; the request starts at an offset
                            getArtistHotSongsData( artistId1, (limit10 - 1) * pageIndex10, pageIndex10);
                            break;
                        case 4417:
                            Bundle bundle11 = msg.getData();
                            long artist11 = bundle11.getLong("artistId");
                            getArtistDetailData(artist11);
                            break;
                        case 4418:
                            Bundle bundle12 = msg.getData();
                            long artist12 = bundle12.getLong("artistId");
                            int limit12 = bundle12.getInt("page");
                            int pageIndex12 = bundle12.getInt("limit");

                            // Same page-to-offset conversion as case 4416. Page 3 with limit 10
                            // asks for albums starting at offset 20.
                            getArtistAlbumData(artist12, (limit12 - 1) * pageIndex12, pageIndex12);
                            break;
                        case 4419:
                            // The artist id here was already passed through IdUtil.decode by
                            // requestAllArtistData.
                            getAllArtistData(msg.getData().getLong("artistId"));
                            break;
                        case 4420:
                            Bundle bundle16 = msg.getData();
                            String key = bundle16.getString("key");
                            int page = bundle16.getInt("page");
                            int limit16 = bundle16.getInt("limit");
                            // Cases 4420 to 4423 fix the search type, while 4424 takes it from the
                            // "type" key. Every case passes the page and limit through unchanged,
                            // and getSearchData hands them to the API as they are.
                            getSearchData(key,page,limit16, "song");
                            break;
                        case 4421:
                            Bundle bundle17 = msg.getData();
                            String key17 = bundle17.getString("key");
                            int page17 = bundle17.getInt("page");
                            int limit17 = bundle17.getInt("limit");
                            getSearchData(key17,page17,limit17, "album");
                            break;
                        case 4422:
                            Bundle bundle18 = msg.getData();
                            String key18 = bundle18.getString("key");
                            int page18 = bundle18.getInt("page");
                            int limit18 = bundle18.getInt("limit");
                            getSearchData(key18,page18,limit18, "collect");
                            break;
                        case 4423:
                            Bundle bundle19 = msg.getData();
                            String key19 = bundle19.getString("key");
                            int page19 = bundle19.getInt("page");
                            int limit19 = bundle19.getInt("limit");
                            getSearchData(key19,page19,limit19, "artist");
                            break;
                        case 4424:
                            Bundle bundle20 = msg.getData();
                            String key20 = bundle20.getString("key");
                            int page20 = bundle20.getInt("page");
                            int limit20 = bundle20.getInt("limit");
                            String type20 = bundle20.getString("type");
                            getSearchData(key20,page20,limit20,type20);
                            break;
                    case 4608:
                        // Raw collection JSON posted by mFlymeCallBack. It is parsed on this
                        // worker thread.
                        String json = (String) msg.obj;
                        getFlymeCollectDetailData(json);
                        break;
                    case 4609:
                        String color = (String) msg.obj;
                        // Color name sent by the page. changeTitleColor moves the actual view
                        // changes onto the UI thread.
                        changeTitleColor(color);

                        break;
                    default:
                            break;
                    }

                }
            }
        };

        // A null result is logged and dropped, so getFlymeCollectDetailData never has to handle a
        // null string. Failures are only logged.
        mFlymeCallBack = new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    // obtainMessage takes a Message from the global pool and sets its target to
                    // mHandler.
                    Message message = mHandler.obtainMessage();
                    message.obj = result;
                    message.what = 4608;
                    mHandler.sendMessage(message);
                } else {
                    LogUtil.e(TAG, "result is null");
                }

            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "8970" + "request = " + request + "error = " + e.getMessage());

            }
        };

    }

    /**
     * Tracks whether playback over Wi-Fi is allowed; playCollect does nothing while this is false.
     * Sticky: a fragment made after the host's last report still gets it when it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void helloEventBus(A8Util.A8IsWifiEvent isWifiEvent) {
        LogUtil.e(TAG, "isWifiPlay = " + isWifiEvent.isWifiPlay());
        isWifiPlay = isWifiEvent.isWifiPlay();
    }

    private ImageView mIvBack;

    /**
     * Called on the worker thread through message 4609, so all view changes are posted to the UI
     * thread. "white" selects white back and title, light status-bar icons and white add icons.
     * Any other value selects the dark set. The host is told which set is shown through
     * setAddImageJudge(false) for white and (true) for dark.
     */
    private void changeTitleColor(final String color) {

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (color.equals("white")) {
                    mIvBack.setImageResource(R.drawable.ic_back_white);
                    mTvTitle.setTextColor(getResources().getColor(R.color.white));
                    StatusbarColorUtils.setStatusBarDarkIcon(mContext, false);
                    // The add icon keeps its state, filled or plain, when the color set changes.
                    if(isAddToPlayList)
                         mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist_success);
                    else
                         mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist);


                    if (mContext instanceof A8CollectDetailActivity) {
                        ((A8CollectDetailActivity) mContext).setAddImageJudge(false);
                    }

                } else {
                    mIvBack.setImageResource(R.drawable.back);
                    mTvTitle.setTextColor(getResources().getColor(R.color.default_black));
                    StatusbarColorUtils.setStatusBarDarkIcon(mContext, true);
                    if(isAddToPlayList)

                    mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist_success_black);
                    else

                    mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist_black);

                    if (mContext instanceof A8CollectDetailActivity) {
                        ((A8CollectDetailActivity) mContext).setAddImageJudge(true);
                    }


                }

            }
        });

    }

    /**
     * Parses a collection reply whose "value" object has a name, a cover and a "dataList" of
     * songs. The shared playlist gets a new empty track list, and album and artist ids are set to
     * the literal string "null". If a required field is missing, the JSONException stops the
     * parsing, leaving the playlist partly built, and the page is not told.
     */
    private void getFlymeCollectDetailData(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            JSONObject valueJson = jsonObject.getJSONObject("value");
            ArrayList<Track> trackArrayList = new ArrayList<>();
            mXiamiPlayList.setTrackList(trackArrayList);
            mXiamiPlayList.setAlbumId("null");
            mXiamiPlayList.setArtistId("null");
            mXiamiPlayList.setAlbumName(valueJson.getString("name"));
            mXiamiPlayList.setAlbumCoverUrl(valueJson.getString("coverUrl"));
            JSONArray jsonArray = valueJson.getJSONArray("dataList");
            getFlymePlayList(jsonArray);
            // Serialized before getTrackList fetches play URLs, so the page receives each track
            // with play URL "null".
            mCollectDetailData=mGson.toJson(mXiamiPlayList);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {

                        String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendCollectDetailData())";
                        mWebView.loadUrl("javascript:" + js);
                    }
                    // Starts the background play-URL lookup after the page has been told to load.
                    // getTrackList also updates the host title when the host is
                    // A8CollectDetailActivity.
                    getTrackList(mXiamiPlayList);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Read only at link interception time, where the link's own "from" parameter replaces it.
     */
    public void setFrom(boolean fromFlyme) {
        mIsFromFlyme = fromFlyme;
    }

    /**
     * Each entry is parsed in its own try block, so one entry with a missing field is skipped and
     * the rest are kept. The cover URL prefers the small image, then the middle one, then the big
     * one, and takes the first that is not empty. getString throws when a key is absent, which
     * also skips the entry.
     */
    private void getFlymePlayList(JSONArray jsonArray) {
        LogUtil.e(TAG, "jsonArray = " + jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                com.meizu.lifekit.a8.entity.Track track = new com.meizu.lifekit.a8.entity.Track();
                track.setTrackID(jsonObject.getString("cpSongId"));
                track.setTrackTitle(jsonObject.getString("name"));
                track.setArtistName(jsonObject.getString("singerName"));
                long flymeArtistId = jsonObject.getLong("singerId");
                // singerId is passed through IdUtil.decode, and only the getCpEntityId part is
                // stored as the artist id.
                track.setArtistID(""+IdUtil.decode(flymeArtistId).getCpEntityId());
                track.setDuration(jsonObject.getInt("time"));
                track.setCp("xiami_player");
                // The literal string "null" marks a track whose play URL getTrackList has not
                // filled in yet.
                track.setPlayUrl("null");
                if(!TextUtils.isEmpty(jsonObject.getString("smallImageUrl"))){
                    track.setCoverUrl(jsonObject.getString("smallImageUrl"));
                }else if(!TextUtils.isEmpty(jsonObject.getString("middleImageUrl"))){
                    track.setCoverUrl(jsonObject.getString("middleImageUrl"));
                }else{
                    track.setCoverUrl(jsonObject.getString("bigImageUrl"));
                }

                mXiamiPlayList.getTrackList().add(track);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Has an effect only before onCreateView. After that the page has been loaded and this value
     * is only read by the touch handler's play-page check.
     */
    public void setLoadUrl(String loadUrl){
        mLoadUrl = loadUrl;
    }

    /**
     * {@link JavascriptInterface} WebView 显示通过 Javascript 代码动态生成，设置 Android 和
     * Javascript 之间的通信接口
     */
    final class XiamiDataInterface {
        /**
         * 虾米首页tab数据请求
         */
        @JavascriptInterface
        public void requestHomeTabData() {


            // Without Wi-Fi nothing is fetched. A single dialog is created on the first miss and
            // reused, and its button opens the system Wi-Fi settings.
            if (!AppUtil.isWifiConnected(mContext)) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                if (mWifiDialog == null) {
                    mWifiDialog = new LifeKitAlertDialog(mContext);
                    mWifiDialog.setMessage(R.string.turn_on_wifi_tips);
                    mWifiDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
                mWifiDialog.show();
                    }
                });

            } else {
                FileService service = new FileService(mContext);
                try {
                    // The cached file is used only when it is non-empty and its date is today. A
                    // missing file (IOException) or unparsable JSON falls through to a fresh
                    // fetch.
                    String data = service.read("AllHomeTabData.json");
                    // An empty string also fails here with JSONException and falls through to a
                    // fresh fetch. A file without a "date" key fails the same way.
                    JSONObject jsonObject = new JSONObject(data);
                    String date = jsonObject.getString("date");
                    // Set before the date check, so when the cache is stale sendHomeTabData
                    // returns the old data until the fresh fetch replaces it.
                    mAllHomeTabData = data;
                    if (!data.isEmpty() && date.equals(mCurDate)) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {

                                    String js = "A8_flyme_aiting.home.loadPage(Lifekit.sendHomeTabData())";
                                    mWebView.loadUrl("javascript:" + js);
                                }

                            }
                        });
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = 4386;
                        mHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "读取本地数据异常");
                    Message message = mHandler.obtainMessage();
                    message.what = 4386;
                    mHandler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = mHandler.obtainMessage();
                    message.what = 4386;
                    mHandler.sendMessage(message);

                }
            }
        }

        @JavascriptInterface
        public void changeTitleColor(String color) {

            // Routed through the worker thread, which then posts to the UI thread inside
            // changeTitleColor.
            Message message = mHandler.obtainMessage();
            message.what = 4609;
            message.obj = color;
            mHandler.sendMessage(message);

        }

        @JavascriptInterface
        public String sendHomeTabData() {
            return mAllHomeTabData;
        }

        @JavascriptInterface
        public void requestAllArtistData(String artistId) {
            LogUtil.e(TAG,"artistId = " + artistId);
            long flymeArtistId = Long.valueOf(artistId);
            // The artist endpoints are given the getCpEntityId part of the decoded id, not the id
            // the page sent.
            long xiamiId = IdUtil.decode(flymeArtistId).getCpEntityId();
            LogUtil.e(TAG,"xiamiId = " + xiamiId);
            LogUtil.e(TAG,"cpId = " +IdUtil.decode(flymeArtistId).getCpId() );
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("artistId",xiamiId);
            message.setData(bundle);
            message.what = 4419;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendAllArtistData() {
            return mAllArtistData;
        }

        @JavascriptInterface
        public void requestClickBannerData(String type, long id) {

            Message message = mHandler.obtainMessage();
            message.what = 4388;
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            bundle.putString("type", type);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void requestAllRecommendSongs(int limit, int pageIndex) {
            Message message = mHandler.obtainMessage();

            Bundle bundle = new Bundle();
            bundle.putInt("limit", limit);
            bundle.putInt("page", pageIndex);
            message.setData(bundle);
            message.what = 4402;
            mHandler.sendMessage(message);

        }

        @JavascriptInterface
        public String sendAllRecommendSongsData() {
            return mAllRecommendSongsData;
        }

        @JavascriptInterface
        public void requestAllNewAlbums(int limit, int pageIndex) {
            Log.d(TAG, "requestAllNewAlbumslimit=" + limit + "pageIndex=" + pageIndex);
            Message message = mHandler.obtainMessage();

            Bundle bundle = new Bundle();
            bundle.putInt("limit", limit);
            bundle.putInt("page", pageIndex);
            message.setData(bundle);
            message.what = 4403;
            mHandler.sendMessage(message);

        }

        @JavascriptInterface
        public String sendAllNewAlbumsData() {
            return mAllNewAlbumsData;
        }

        @JavascriptInterface
        public String sendClickBannerData() {
            return mClickBannerData;
        }

        @JavascriptInterface
        public void requestCollectsDataByType(String type, int limit, int pageIndex) {
            Message message = mHandler.obtainMessage();
            Log.d(TAG, "精选集类型为" + type);
            Bundle bundle = new Bundle();
            if (type.equals("精选集")) {
                bundle.putInt("limit", limit);
                bundle.putInt("page", pageIndex);
                message.setData(bundle);
                message.what = 4404;
            } else {
                bundle.putString("key", type);
                bundle.putInt("limit", limit);
                bundle.putInt("page", pageIndex);
                message.setData(bundle);
                message.what = 4387;
            }
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendCollectsDataByType() {
            return mCollectsDataByType;
        }


        @JavascriptInterface
        public void requestHotWordsData() {
            Message message = mHandler.obtainMessage();
            message.what = 4389;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendHotWordsData() {
            return mHotWordsData;
        }

        @JavascriptInterface
        public void requestSearchSummeryData(String keyword) {
            Log.d(TAG, "keyword=" + keyword);
            Message message = mHandler.obtainMessage();
            message.obj = keyword;
            message.what = 4390;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendSearchSummaryData() {
            return mSearchSummaryData;
        }

        @JavascriptInterface
        public void requestRadioCategoryData() {
            Log.d(TAG, "requestRadioCategoryData");
            Message message = mHandler.obtainMessage();

            message.what = 4391;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendRadioCategoryData() {

            return mRadioCategoryData;
        }

        @JavascriptInterface
        public void requestRadioListData(long categoryId, int limit, int pageIndex) {
            Log.d(TAG, "categoryId =" + categoryId);
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("categoryId", categoryId);
            bundle.putInt("limit", limit);
            bundle.putInt("page", pageIndex);
            message.setData(bundle);
            message.what = 4392;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendRadioListData() {

            return mRadioListData;
        }

        @JavascriptInterface
        public void requestRadioSongs(String radioId1, int pageIndex, int limit) {
            LogUtil.e(TAG, "requestRadioSongs radioId = " + radioId1 + " " + limit + " " + pageIndex);
            long radioId = Long.valueOf(radioId1);

            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("radioId", radioId);
            bundle.putInt("limit", limit);
            bundle.putInt("page", pageIndex);
            message.setData(bundle);
            message.what = 4393;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendRadioSongsData() {
            return mRadioSongsData;
        }

        @JavascriptInterface
        public void requestRankTypeListData(long rankId, int limit, int pageIndex) {
            mHandler.sendEmptyMessage(4409);
        }

        @JavascriptInterface
        public String sendRankTypeListData() {
            return mRankTypeListData;
        }

        @JavascriptInterface
        public void requestRankTypeSongsData(String rankId1, int pageIndex, int limit) {
            LogUtil.e(TAG, "requestRankTypeListData rankId = " + rankId1 + " " + limit + " " + pageIndex);
            long rankId = Long.valueOf(rankId1);
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("category_id", rankId);
            bundle.putInt("limit", limit);
            bundle.putInt("page", pageIndex);
            message.setData(bundle);
            message.what = 4400;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendRankTypeSongsData() {

            return mRankTypeSongsData;
        }

        @JavascriptInterface
        public void requestCollectsData() {
            Message message = mHandler.obtainMessage();
            message.what = 4401;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendCollectsData() {
            return mRecommendCollectsAllData;
        }

        @JavascriptInterface
        public void requestCollectsRecommendData(int limit, int pageIndex) {
            Log.d(TAG, "requestCollectsRecommendData");
            Message message = mHandler.obtainMessage();

            Bundle bundle = new Bundle();
            bundle.putInt("limit", limit);
            bundle.putInt("page", pageIndex);
            message.setData(bundle);
            message.what = 4404;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendCollectsRecommendData() {
            return mCollectsRecommendData;
        }

        @JavascriptInterface
        public void requestCollectsRecommendTagData() {
            Message message = mHandler.obtainMessage();
            message.what = 4405;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendCollectsRecommendTagData() {
            return mCollectRecommendTagData;
        }

        @JavascriptInterface
        public void requestCollectDetailData(String flymeCollectId, int pageIndex, int limit) {
            LogUtil.e(TAG, "requestCollectDetailData flymeCollectId = " + flymeCollectId + " " + pageIndex + " " + limit);
            long collectId = Long.valueOf(flymeCollectId);
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("collectId", collectId);
            bundle.putInt("limit", limit);
            bundle.putInt("page", pageIndex);
            message.setData(bundle);
            message.what = 4406;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendCollectDetailData() {
            return mCollectDetailData;
        }


        @JavascriptInterface
        public void requestArtistHotSongsDetail(String artistId1, int pageIndex, int limit) {
            LogUtil.e(TAG, "requestArtistHotSongsDetail"+artistId1+" " +pageIndex+" "+limit);
            long artistId = Long.valueOf(artistId1);
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("artistId", artistId);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            message.setData(bundle);
            message.what = 4416;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendArtistHotSongsDetail() {

            return mArtistHotSongsData;
        }


        @JavascriptInterface
        public void requestArtistDetail(String artistId1) {
            LogUtil.e(TAG, "requestArtistDetail"+ artistId1);
            long artistId = Long.valueOf(artistId1);
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("artistId", artistId);
            message.setData(bundle);
            message.what = 4417;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendArtistDetail() {
            return mArtistDetaiData;
        }

        @JavascriptInterface
        public void requestArtistAlbumDetail(String artistId1, int pageIndex, int limit ) {
            LogUtil.e(TAG, "requestArtistAlbumDetail"+ artistId1+" " +pageIndex);
            long artistId = Long.valueOf(artistId1);
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("artistId", artistId);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            message.setData(bundle);
            message.what = 4418;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendArtistAlbumDetail() {
            return mArtistAlbumdata;
        }


        @JavascriptInterface
        public void requestAlbumDetailData(String albumId1, int pageIndex, int limit) {
            LogUtil.e(TAG, "requestAlbumDetailData flymealbumId = " + albumId1 + " " + pageIndex + " " + limit);
            long albumId = Long.valueOf(albumId1);
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("albumId", albumId);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            message.setData(bundle);
            message.what = 4407;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendAlbumDetailData() {
            return mAlbumDetailData;
        }

        @JavascriptInterface
        public void requestOnlineSongDetail(String songId1) {
            long flymeSongId = Long.valueOf(songId1);
            long xiamiSongId = IdUtil.decode(flymeSongId).getCpEntityId();
            Message message = mHandler.obtainMessage();

            Bundle bundle = new Bundle();
            bundle.putLong("songId", xiamiSongId);
            message.setData(bundle);
            message.what = 4408;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendOnlineSongDetail() {
            return mOnlineSongDetailData;
        }

        @JavascriptInterface
        public void requestSearchSongsData(String keyword, int pageIndex, int limit) {
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("key", keyword);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            message.setData(bundle);
            message.what = 4420;
            mHandler.sendMessage(message);

        }

        @JavascriptInterface
        public String sendSearchSongsData() {
            return mSearchSongsData;
        }

        @JavascriptInterface
        public void requestSearchAlbumsData(String keyword, int pageIndex, int limit) {
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("key", keyword);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            message.setData(bundle);
            message.what = 4421;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendSearchAlbumsData() {
            return mSearchAlbumsData;
        }

        @JavascriptInterface
        public void requestSearchCollectsData(String keyword,int pageIndex,int limit) {
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("key", keyword);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            message.setData(bundle);
            message.what = 4422;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendSearchCollectsData() {
            return mSearchCollectsData;
        }

        @JavascriptInterface
        public void requestSearchArtistsData(String keyword,int pageIndex,int limit) {
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("key", keyword);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            message.setData(bundle);
            message.what = 4423;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendSearchArtistsData() {
            return mSearchArtistsData;
        }

        @JavascriptInterface
        public void closeCategoryView() {

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mOnWebViewClickedListener.OnCategoryViewClicked();

                }
            });


        }

        @JavascriptInterface
        public void playCollect(long collectId, int trackIndex) {
            LogUtil.e(TAG, "playCollect");
            if(isWifiPlay) {
            // Logs each track's cp id, fee mode, play URL and id, and changes nothing.
            for (Track track : mXiamiPlayList.getTrackList()) {

                LogUtil.e(TAG, "CpId = " + track.getCpId() + "FeeMode =  " + track.getFeeMode());

                LogUtil.e(TAG, "playUrl = " + track.getPlayUrl());
                LogUtil.e(TAG, "ID= " + track.getTrackID());
            }
            LogUtil.e(TAG, "start service" + trackIndex);
            // The PlayList is serialized as it stands now. Play URLs that background lookups have
            // not filled in yet go out as null or the string "null".
            mPlayListData.put("playList",mXiamiPlayList);
            mPlayListData.put("trackIndex",trackIndex);
            // The play mode comes from the host when it is an A8CollectDetailActivity, otherwise
            // 0.
            mPlayListData.put("playMode",
                    getActivity() instanceof A8CollectDetailActivity ? ((A8CollectDetailActivity) mContext).getPlayMode() : 0);
            Intent intent = new Intent();
            intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
            Bundle bundle = new Bundle();
            // The service reads the command from the "MSG" extra and the serialized map from
            // "playList".
            bundle.putInt("MSG", 14);
            bundle.putString("playList", mGson.toJson(mPlayListData));
            intent.putExtras(bundle);

            // Setting the package makes the intent explicit. From Android 5.0, startService throws
            // IllegalArgumentException for an implicit service intent.
            intent.setPackage("com.meizu.lifekit.a8");
            mContext.startService(intent);
        }
        }

        @JavascriptInterface
        public void printLog(String string){

            Log.d(TAG,"zhangsan======"+string);
        }

        @JavascriptInterface
        public void showCategoryView(boolean show) {
            LogUtil.e(TAG, "showCategoryView" + show);
            Intent intent = new Intent();
            intent.setAction("SHOW_CATEGORYVIEW");
            getActivity().sendBroadcast(intent);
        }

        @JavascriptInterface
        public void requestSearchData(String kewword, int pageIndex, int limit, String type) {
            LogUtil.e(TAG, "requestSearchData = " + kewword + " " + pageIndex + " " + limit + " " + type);

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditText edittext = (EditText) mContext.findViewById(R.id.et_search);
                    edittext.setText(kewword);
                    edittext.setSelection(kewword.length());
                }
            });


            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("key", kewword);
            bundle.putInt("page", pageIndex);
            bundle.putInt("limit", limit);
            bundle.putString("type",type);
            message.setData(bundle);
            message.what = 4424;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Routes each reply by the API method name it was built with. onPostExecute is where every
     * GetXiamiData fetch in this class stores its result and tells the page.
     */
    private class GetXiamiData extends RequestXiamiData {
        private String requestMethod;
        private GetXiamiData(Context context, String method) {
            super(context, method);
            requestMethod = method;
        }

        @Override
        protected void onPostExecute(JsonElement response) {
            super.onPostExecute(response);
            if (response != null) {
                if (mWebView != null) {
                    String result;
                    // Normalizes one form of empty reply. When the element is a JSON string
                    // holding {}, toString gives the four characters quote, brace, brace, quote,
                    // and substring(1, 3) keeps "{}". The cases below then compare result with
                    // "{}" to detect an empty reply, whether it came as an object or as a string.
                    if (response.toString().equals("\"{}\"")) {
                        result = response.toString().substring(1, 3);
                    } else {
                        result = response.toString();
                    }
                    switch (requestMethod) {
                        // Empty banner or song replies are left out of the map. Only the
                        // promotion-albums reply draws the page, so it includes whichever of the
                        // other two replies were stored before it.
                        case "mobile.sdk-image":
                            if (!result.equals("{}")) {
                                mAllHomeTabDataMap.put("banner", response);
                            }
                            break;
                        case "recommend.daily-songs":
                            if (!result.equals("{}")) {
                                mAllHomeTabDataMap.put("recommendSongs", response);
                            }
                            break;
                        case "rank.promotion-albums":
                            // With no albums, the page is drawn from the empty reply itself. The
                            // date is not saved, so the next request fetches again instead of
                            // using a cache.
                            if (result.equals("{}")) {
                                mAllHomeTabData = response.toString();
                                String js = "A8_flyme_aiting.home.loadPage(Lifekit.sendHomeTabData())";
                                mWebView.loadUrl("javascript:" + js);
                            } else {
                                mAllHomeTabDataMap.put("newAlbumsData", response);
                                // The date is stored with the data so requestHomeTabData can serve
                                // this file for the rest of the day.
                                mAllHomeTabDataMap.put("date", mCurDate);
                                mAllHomeTabData = mGson.toJson(mAllHomeTabDataMap);
                                FileService fileService = new FileService(mContext);
                                try {
                                    // A failed save is only logged, and the page is still drawn
                                    // from memory.
                                    fileService.save("AllHomeTabData.json", mAllHomeTabData);
                                } catch (IOException e) {
                                    e.printStackTrace();

                                }
                                String js = "A8_flyme_aiting.home.loadPage(Lifekit.sendHomeTabData())";
                                mWebView.loadUrl("javascript:" + js);
                            }
                            break;
                        case "collect.recommend":
                            mCollectsRecommendData = response.toString();
                            String js11 = "A8_flyme_aiting.lists.loadPage(Lifekit.sendCollectsRecommendData())";
                            mWebView.loadUrl("javascript:" + js11);
                            LogUtil.d(TAG, " CollectsRecommend ======= " + mCollectsRecommendData);
                            break;

                        case "collect.recommend-tags":
                            mCollectRecommendTagData = response.toString();
                            String js18 = "A8_flyme_aiting.lists.loadCollectsRecommendTagPage(Lifekit.sendCollectsRecommendTagData())";
                            mWebView.loadUrl("javascript:" + js18);
                            LogUtil.d(TAG, " CollectsRecommendTagData ======= " + mCollectRecommendTagData);
                            break;
                        case "search.collects":
                            // The same reply is offered to both the lists page loader and the
                            // search pagination loader.
                            mCollectsDataByType = response.toString();

                            String js12 = "A8_flyme_aiting.lists.loadPage(Lifekit.sendCollectsDataByType())";
                            mWebView.loadUrl("javascript:" + js12);
                            js12 = "A8_flyme_aiting.search.loadPaginationData(Lifekit.sendCollectsDataByType(),\"collect\")";
                            mWebView.loadUrl("javascript:" + js12);

                            break;
                        case "search.hot-words":

                            mHotWordsData = response.toString();
                            String js13 = "A8_flyme_aiting.search.saveSearchHot(Lifekit.sendHotWordsData())";
                            mWebView.loadUrl("javascript:" + js13);
                            LogUtil.d(TAG, " Search hot words ======" + mHotWordsData);

                            break;
                        case "search.all":
                            // The reply is read as an object. getSearchSongsPlayList rebuilds
                            // mXiamiPlayList from its "songs" array before the summary is built,
                            // so the summary's "songs" entry is that playlist.
                            JsonObject jsonObjectSearchAllData = response.getAsJsonObject();
                            getSearchSongsPlayList(jsonObjectSearchAllData);
                            // Each count is read with getAsInt. A reply missing one of these keys
                            // makes get return null, and the call throws.
                            int songsCount = jsonObjectSearchAllData.get("song_count").getAsInt();
                            int albumsCount = jsonObjectSearchAllData.get("album_count").getAsInt();
                            int collectsCount = jsonObjectSearchAllData.get("collect_count").getAsInt();
                            int artistsCount = jsonObjectSearchAllData.get("artist_count").getAsInt();
                            LogUtil.e(TAG, "songsCount = " + songsCount);
                            LogUtil.e(TAG, "albumsCount = " + albumsCount);
                            LogUtil.e(TAG, "collectsCount = " + collectsCount);
                            LogUtil.e(TAG, "artistsCount = " + artistsCount);
                            Map<String, Object> data = new HashMap<>();
                            data.put("songs", mXiamiPlayList);
                            data.put("albums", jsonObjectSearchAllData.getAsJsonArray("albums"));
                            data.put("collects", jsonObjectSearchAllData.getAsJsonArray("collects"));
                            data.put("artists", jsonObjectSearchAllData.getAsJsonArray("artists"));
                            data.put("song_count", songsCount);
                            data.put("album_count", albumsCount);
                            data.put("collect_count", collectsCount);
                            data.put("artist_count", artistsCount);
                            // Play URLs are looked up on a background thread after the summary has
                            // been serialized, so the page gets the tracks with play URL "null".
                            getTrackList(mXiamiPlayList);
                            mSearchSummaryData = mGson.toJson(data);
                            String js14 = "A8_flyme_aiting.search.loadSearchResult(Lifekit.sendSearchSummaryData())";
                            mWebView.loadUrl("javascript:" + js14);
                            break;
                        case "radio.categories":
                            mRadioCategoryData = response.toString();
                            String js15 = "A8_flyme_aiting.lists.loadRadioCategoryPage(Lifekit.sendRadioCategoryData())";
                            mWebView.loadUrl("javascript:" + js15);
                            LogUtil.d(TAG, " radio category ======" + mRadioCategoryData);
                            break;
                        case "radio.list":
                            mRadioListData = response.toString();
                            String js16 = "A8_flyme_aiting.lists.loadPage(Lifekit.sendRadioListData())";
                            mWebView.loadUrl("javascript:" + js16);
                            LogUtil.d(TAG, " radio list ======" + mRadioListData);
                            break;
                        case "radio.detail":
                            // The raw reply is kept even when it is empty. Only a non-empty reply
                            // rebuilds the playlist, and only sendRadioPlayListData tells the
                            // page, so an empty radio reply leaves the page untouched.
                            mRadioSongsData = response.toString();
                            if (!result.equals("{}")) {
                                sendRadioPlayListData(response);
                                getTrackList(mXiamiPlayList);

                            }

                            break;
                        case "rank.list":
                            mRankTypeListData = response.toString();
                            String js17 = "A8_flyme_aiting.lists.loadPage(Lifekit.sendRankTypeListData())";
                            mWebView.loadUrl("javascript:" + js17);
                            LogUtil.d(TAG, "mRankTypeListData = " + mRankTypeListData);
                            break;
                        case "rank.detail":
                            mRankTypeSongsData = response.toString();
                            if (!result.equals("{}")) {
                                sendRankPlayListData(response);
                                getTrackList(mXiamiPlayList);
                            }
                            break;
                        case "collect.detail":
                            // Same pattern as radio: raw JSON first, then sendPlayListData
                            // replaces it with the serialized playlist and tells the page.
                            mCollectDetailData = response.toString();
                            if (!result.equals("{}")) {
                                sendPlayListData(response);
                                getTrackList(mXiamiPlayList);
                            }
                            break;
                        case "album.detail":
                            mAlbumDetailData = response.toString();
                            if (!result.equals("{}")) {
                                sendAlbumPlayListData(response);
                                getTrackList(mXiamiPlayList);
                            }

                            break;
                        case "song.detail":
                            // The page is always told here, and receives "{}" for an empty reply.
                            // A single-track playlist is built only from a non-empty one.
                            if (result.equals("{}")) {
                                mOnlineSongDetailData = "{}";
                            } else {
                                mOnlineSongDetailData = response.toString();
                            }
                            String js19 = "A8_flyme_aiting.play.loadPage(Lifekit.sendOnlineSongDetail())";
                            mWebView.loadUrl("javascript:" + js19);
                            if (!result.equals("{}")) {
                                sendSongDetailData(response);
                            }
                            LogUtil.d(TAG, " song detail ======" + mOnlineSongDetailData);
                            break;
                        case "artist.detail":
                            if (!result.equals("{}")) {
                                // Detail and hot songs are only stored. The "artist.albums" reply
                                // is the one that draws the artist page.
                                mArtistDataMap.put("detail", response);
                            }

                            break;
                        case "artist.hot-songs":
                            if (!result.equals("{}")) {

                                sendArtistHotSongData(response);
                                getTrackList(mXiamiPlayList);
                                // The map holds the live playlist object, so changes made to
                                // mXiamiPlayList before the albums reply is serialized also show
                                // up in the artist JSON.
                                mArtistDataMap.put("hotSongs", mXiamiPlayList);
                            }
                            break;
                        case "artist.albums":
                            // With no albums, the page gets the empty reply instead of the map,
                            // and the stored detail and hot songs are not sent.
                            if (result.equals("{}")) {
                                mAllArtistData = response.toString();
                                String js = "A8_flyme_aiting.artist.loadPage(Lifekit.sendAllArtistData())";
                                mWebView.loadUrl("javascript:" + js);
                            } else {

                                mArtistDataMap.put("albums", response);
                                mAllArtistData = mGson.toJson(mArtistDataMap);
                                String js = "A8_flyme_aiting.artist.loadPage(Lifekit.sendAllArtistData())";
                                mWebView.loadUrl("javascript:" + js);
                            }
                            break;
                        case "search.songs":
                            // Serialized right after getSearchTrackList has swapped in a list with
                            // only this page's songs. The earlier pages are added back later on a
                            // background thread, so the page receives just the new page.
                            getSearchTrackList(mXiamiPlayList,response);
                            mSearchSongsData= mGson.toJson(mXiamiPlayList);
                            LogUtil.e(TAG, "mSearchSongsData = " + mSearchSongsData);
                            String js20 = "A8_flyme_aiting.search.loadPaginationData(Lifekit.sendSearchSongsData(),\"song\")";
                            mWebView.loadUrl("javascript:" + js20);
                            break;
                        case "search.artists":
                            mSearchArtistsData= response.toString();
                            String js21 = "A8_flyme_aiting.search.loadPaginationData(Lifekit.sendSearchArtistsData(),\"artist\")";
                            mWebView.loadUrl("javascript:" + js21);
                            break;
                        case "search.albums":
                            mSearchAlbumsData= response.toString();
                            String js22 = "A8_flyme_aiting.search.loadPaginationData(Lifekit.sendSearchAlbumsData(),\"album\")";
                            mWebView.loadUrl("javascript:" + js22);
                            break;
                        default:break;
                    }
                }
            }
        }
    }

    /**
     * Remembers the id and index so later loads can send them again, and tells the page which song
     * is active. The values are sent as JSON strings wrapped in single quotes to form a JS string
     * literal. Example: albumID 42 and index 3 run
     * updateFlymeSongActive('{"id":"42","index":"3"}'), with the two keys in HashMap order.
     */
    public void updateCollectTrackIndex(long albumID,int index){
        mAlbumId = albumID;
        mIndex = index;
        java.util.Map<String,String> map = new HashMap<>();
        map.put("id",String.valueOf(albumID));
        map.put("index",String.valueOf(index));
        String updata = mGson.toJson(map);
        updata = "'" + updata + "'";
        LogUtil.e(TAG,"updateCollectTrackIndex = " + updata);
        String js = "A8_flyme_aiting.util.updateFlymeSongActive(" + updata +")";
        // Before onCreate has built the WebView and after onDestroy, only the stored id and index
        // change.
        if (mWebView != null){

            mWebView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Starts three independent requests. Their replies meet in mAllHomeTabDataMap inside
     * GetXiamiData, where the promotion-albums reply draws the page.
     */
    public void getAllHomeTabData() {
        //获取轮播图
        HashMap<String, Object> bannerParam = new HashMap<>();
        GetXiamiData xiamiBannerData = new GetXiamiData(mContext, "mobile.sdk-image");
        xiamiBannerData.execute(bannerParam);
        //获取推荐单曲
        HashMap<String, Object> recommendSonsParam = new HashMap<>();
        GetXiamiData xiamiRecommendSongsData = new GetXiamiData(mContext, "recommend.daily-songs");
        xiamiRecommendSongsData.execute(recommendSonsParam);
        //获取新碟上架

        HashMap<String, Object> newAlbumParam = new HashMap<>();
        // Only the album request takes parameters: all types, the first page, 15 items.
        newAlbumParam.put("type", "all");
        newAlbumParam.put("limit", 15);
        newAlbumParam.put("page", 1);
        GetXiamiData xiamiNewAlbumData = new GetXiamiData(mContext, "rank.promotion-albums");
        xiamiNewAlbumData.execute(newAlbumParam);

    }

    public void getCollectDataByType(String type, int limit, int pageIndex) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("key", type);
        param.put("limit", limit);
        param.put("page", pageIndex);
        GetXiamiData searchCollectData = new GetXiamiData(mContext, "search.collects");
        searchCollectData.execute(param);
    }

    /**
     * Uses a new XiamiDataManager for each request. Only onResponse is handled, so a failed banner
     * lookup leaves the page unchanged.
     */
    public void getClickBannerData(String type, long id) {
        XiamiDataManager mXiamiDataManager=new XiamiDataManager(mContext);
        mXiamiDataManager.getClickBannerData(type, id, new XiamiDataManager.DataListener() {
            @Override
            public void onResponse(String response) {

                if (mWebView != null) {
                    mClickBannerData = response;
                    String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendClickBannerData())";
                    mWebView.loadUrl("javascript:" + js);
                }
            }

            @Override
            public void onSuccess(JsonElement response) {

            }

            @Override
            public void onError(String errorResult) {

            }
        });

    }

    public void getHotWordsData() {

        // addSubscription delivers onNext on the main thread, which the loadUrl call below
        // requires. A failure is dropped and the page keeps its old hot words.
        addSubscription(AitingHttpMethods.getMethods().getHotWord(), new Subscriber<HotWord>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HotWord hotWord) {

                Gson gson = new Gson();
                mHotWordsData=gson.toJson(hotWord);
                LogUtil.e(TAG,"hotword" + mHotWordsData);
                String js = "A8_flyme_aiting.search.saveSearchHot(Lifekit.sendHotWordsData())";
                mWebView.loadUrl("javascript:" + js);

            }
        });
    }

    public void getSearchSummaryData(String keyword) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("key", keyword);
        // The summary asks for up to 18 items per kind, under the key "key".
        param.put("limit", 18);
        GetXiamiData searchSummaryData = new GetXiamiData(mContext, "search.all");
        searchSummaryData.execute(param);

        LogUtil.d(TAG, "keyword=" + keyword);

    }

    public void getRadioCategoryData() {
        HashMap<String, Object> param = new HashMap<>();
        // The only fetch here built with the application context rather than the activity.
        GetXiamiData radioCategoryData = new GetXiamiData(mContext.getApplicationContext(), "radio.categories");
        radioCategoryData.execute(param);
    }



    /**
     * The page number is turned into an offset: page 2 with limit 20 requests songs starting at
     * offset 20. New songs are appended to mXiamiPlayList, so successive pages build up in one
     * list unless something replaced it first.
     */
    public void getRadioDetailData(final long radioId, int limit, int page) {
        LogUtil.e(TAG,"getRadioListData");
        addSubscription(AitingHttpMethods.getMethods().getRadioSongsList(radioId, (page - 1) * limit, limit), new Subscriber<RadioSongsList>() {
            @Override
            public void onCompleted() {
                // getPlyUrl starts one play-URL request per track and returns at once. The JSON
                // serialized next still holds null play URLs, and the replies fill them in
                // afterwards.
                getPlyUrl();
                mCollectDetailData=mGson.toJson(mXiamiPlayList);
                LogUtil.e(TAG, mCollectDetailData);
                if (mWebView != null) {
                    String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendCollectDetailData())";
                    mWebView.loadUrl("javascript:" + js);
                }
                isGetPlayListFinished = true;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RadioSongsList radioSongsList) {
                for (RadioSongsList.ValueBean.ResultObjBean list : radioSongsList.getValue().getResultObj()) {
                    LogUtil.e(TAG, list.getName() + " " + list.getId());
                }
                // Album, artist and name metadata come from the first song of the reply. The cover
                // is taken from mAlbumImgUrl rather than from the reply.
                mXiamiPlayList.setAlbumId(String.valueOf(radioSongsList.getValue().getResultObj().get(0).getAlbumId()));
                mXiamiPlayList.setAlbumName(radioSongsList.getValue().getResultObj().get(0).getAlbumName());
                mXiamiPlayList.setArtistId(String.valueOf(radioSongsList.getValue().getResultObj().get(0).getSingerId()));
                mXiamiPlayList.setArtistName(radioSongsList.getValue().getResultObj().get(0).getSingerName());
                LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                mXiamiPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                for (RadioSongsList.ValueBean.ResultObjBean list : radioSongsList.getValue().getResultObj()) {
                    LogUtil.e(TAG, list.getStatus() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                    Track track = new Track();
                    track.setTrackID(String.valueOf(list.getId()));
                    track.setTrackTitle(list.getName());
                    track.setCoverUrl(list.getMiddleImageUrl());
                    track.setDuration(list.getTime());
                    track.setCp(FLYME_MUSIC_CP);
                    track.setArtistID(String.valueOf(list.getSingerId()));
                    track.setArtistName(list.getSingerName());
                    track.setAlbumName(list.getAlbumName());
                    track.setCpId(String.valueOf(list.getCpId()));
                    track.setFeeMode(list.getFeeMode());
                    track.setPlayUrl(null);
                        mXiamiPlayList.getTrackList().add(track);

                }

            }
        });

    }

    /**
     * No parameters: the whole rank list is requested, and the reply goes to the lists page.
     */
    public void getRankListData() {
                HashMap<String, Object> param = new HashMap<>();
                GetXiamiData rankTypeListData = new GetXiamiData(mContext, "rank.list");
                rankTypeListData.execute(param);

    }

    public void getRadioListData(long categoryId, int limit, int pageIndex) {
        HashMap<String, Object> param = new HashMap<>();
        // The category id goes under SDKUtil.CATEGORY_ID, the page and limit under plain keys.
        param.put(SDKUtil.CATEGORY_ID, categoryId);
        param.put("limit", limit);
        param.put("page", pageIndex);
        new GetXiamiData(mContext, "radio.list").execute(param);
    }

    /**
     * Detail, hot songs and albums run one after another (AsyncTask's serial queue), so the
     * albums reply that draws the page comes last.
     */
    public void getAllArtistData(long artistId) {
        for (String method : new String[]{"artist.detail", "artist.hot-songs", "artist.albums"}) {
            HashMap<String, Object> param = new HashMap<>();
            // Each request gets its own parameter map holding only the artist id.
            param.put(SDKUtil.ARTIST_ID, artistId);
            new GetXiamiData(mContext, method).execute(param);
        }
    }

    /**
     * Rank songs come from the same radio-songs endpoint, keyed by the category id, with offset
     * (page - 1) * limit. Two lists are filled: mXiamiPlayList is appended to for playback, and
     * mPlayList is cleared and refilled with just this page for the JSON the page is drawn from.
     */
    public void getRankDetailData(Long categoryId, int limit, int page) {
        LogUtil.e(TAG, "排行榜歌曲详情" + categoryId);

        addSubscription(AitingHttpMethods.getMethods().getRadioSongsList(categoryId, (page - 1) * limit, limit), new Subscriber<RadioSongsList>() {
            @Override
            public void onCompleted() {
                // mCollectDetailData was set in onNext, from mPlayList or as an empty list, before
                // this completion signal arrives.
                LogUtil.e(TAG, mCollectDetailData);
                if (mWebView != null) {
                    String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendCollectDetailData())";
                    mWebView.loadUrl("javascript:" + js);
                }
                isGetPlayListFinished = true;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RadioSongsList radioSongsList) {
                // Guards against a missing body or an empty page. In that case mPlayList is
                // emptied and the page gets an empty list.
                if (radioSongsList != null && radioSongsList.getValue() != null && radioSongsList.getValue().getResultObj().size() > 0) {
                    for (RadioSongsList.ValueBean.ResultObjBean list : radioSongsList.getValue().getResultObj()) {
                        LogUtil.e(TAG, list.getName() + " " + list.getId());
                    }
                    mXiamiPlayList.setAlbumId(String.valueOf(radioSongsList.getValue().getResultObj().get(0).getAlbumId()));
                    mXiamiPlayList.setAlbumName(radioSongsList.getValue().getResultObj().get(0).getAlbumName());
                    mXiamiPlayList.setArtistId(String.valueOf(radioSongsList.getValue().getResultObj().get(0).getSingerId()));
                    mXiamiPlayList.setArtistName(radioSongsList.getValue().getResultObj().get(0).getSingerName());
                    LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                    mXiamiPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                    for (RadioSongsList.ValueBean.ResultObjBean list : radioSongsList.getValue().getResultObj()) {
                        LogUtil.e(TAG, list.getCpId() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                        Track track = new Track();
                        track.setTrackID(String.valueOf(list.getId()));
                        track.setTrackTitle(list.getName());
                        track.setCoverUrl(list.getMiddleImageUrl());
                        track.setDuration(list.getTime());
                        track.setCp(FLYME_MUSIC_CP);
                        track.setArtistID(String.valueOf(list.getSingerId()));
                        track.setArtistName(list.getSingerName());
                        track.setAlbumName(list.getAlbumName());
                        track.setCpId(String.valueOf(list.getCpId()));
                        track.setFeeMode(list.getFeeMode());
                        track.setPlayUrl(null);
                            mXiamiPlayList.getTrackList().add(track);

                    }
                    mPlayList.getTrackList().clear();
                mPlayList.setAlbumId(String.valueOf(radioSongsList.getValue().getResultObj().get(0).getAlbumId()));
                mPlayList.setAlbumName(radioSongsList.getValue().getResultObj().get(0).getAlbumName());
                mPlayList.setArtistId(String.valueOf(radioSongsList.getValue().getResultObj().get(0).getSingerId()));
                mPlayList.setArtistName(radioSongsList.getValue().getResultObj().get(0).getSingerName());
                LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                mPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                for (RadioSongsList.ValueBean.ResultObjBean list : radioSongsList.getValue().getResultObj()) {
                    LogUtil.e(TAG, list.getStatus() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                    Track track = new Track();
                    track.setTrackID(String.valueOf(list.getId()));
                    track.setTrackTitle(list.getName());
                    track.setCoverUrl(list.getMiddleImageUrl());
                    track.setDuration(list.getTime());
                    track.setCp(FLYME_MUSIC_CP);
                    track.setArtistID(String.valueOf(list.getSingerId()));
                    track.setArtistName(list.getSingerName());
                    track.setAlbumName(list.getAlbumName());
                    track.setCpId(String.valueOf(list.getCpId()));
                    track.setFeeMode(list.getFeeMode());
                    track.setPlayUrl(null);
                        mPlayList.getTrackList().add(track);

                }
                    mCollectDetailData=mGson.toJson(mPlayList);

                // Play URLs are requested for every track in mXiamiPlayList, earlier pages
                // included, not only for this page.
                getPlyUrl();

                }else{
                    mPlayList.getTrackList().clear();
                    mCollectDetailData =mGson.toJson(mPlayList);
                }
            }
        });
    }

    public void getCollectsData() {
        HashMap<String, Object> collectsDataParam = new HashMap<>();
        HashMap<String, Object> collectsTagDataParam = new HashMap<>();
        XiamiDataManager xiamiDataManager = new XiamiDataManager(mContext);
        // Two API methods, with empty parameters, are fetched and combined by XiamiDataManager.
        // The page is drawn on success and on error alike, and on error it receives the error text
        // as its data.
        xiamiDataManager.getCollectAllData(collectsDataParam, collectsTagDataParam, "collect.recommend", "collect.recommend-tags", new XiamiDataManager.DataListener() {
            @Override
            public void onResponse(String response) {
                if (mWebView != null) {
                    mRecommendCollectsAllData = response;
                    LogUtil.d(TAG, "mRecommendCollectsAllData ==== " + mRecommendCollectsAllData);
                    String js = "A8_flyme_aiting.home.loadPage(Lifekit.sendCollectsData())";
                    mWebView.loadUrl("javascript:" + js);
                }

            }

            @Override
            public void onSuccess(JsonElement response) {

            }

            @Override
            public void onError(String errorResult) {

                if (mWebView != null) {
                    mRecommendCollectsAllData = errorResult;
                    LogUtil.d(TAG, "mRecommendCollectsAllData ==== " + mRecommendCollectsAllData);
                    String js = "A8_flyme_aiting.home.loadPage(Lifekit.sendCollectsData())";
                    mWebView.loadUrl("javascript:" + js);
                }
            }
        });

    }

    public void getCollectsRecommendData(int limit, int pageIndex) {

        HashMap<String, Object> collectsRecommendParam = new HashMap<>();
        collectsRecommendParam.put("limit", limit);
        collectsRecommendParam.put("page", pageIndex);
        // Reply handled in GetXiamiData's "collect.recommend" case, which draws the lists page.
        GetXiamiData xiamiCollectsRecommend = new GetXiamiData(mContext, "collect.recommend");
        xiamiCollectsRecommend.execute(collectsRecommendParam);
    }

    public void getCollectsRecommendTagData() {
        HashMap<String, Object> collectsRecommendTagParam = new HashMap<>();
        GetXiamiData xiamiCollectTagRecommend = new GetXiamiData(mContext, "collect.recommend-tags");
        xiamiCollectTagRecommend.execute(collectsRecommendTagParam);
    }

    public void getAllRecommendSongsData(int limit, int pageIndex) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("limit", limit);
        param.put("page", pageIndex);
        XiamiDataManager xiamiDataManager = new XiamiDataManager(mContext);
        // On error the error text is stored and sent to the page in place of data, the same way as
        // a normal response.
        xiamiDataManager.getInfo("recommend.daily-songs", param, new XiamiDataManager.DataListener() {
            @Override
            public void onResponse(String response) {
                mAllRecommendSongsData = response;
                String js = "A8_flyme_aiting.lists.loadPage(Lifekit.sendAllRecommendSongsData())";
                if (mWebView != null) {

                    mWebView.loadUrl("javascript:" + js);
                }
            }

            @Override
            public void onSuccess(JsonElement response) {

            }

            @Override
            public void onError(String errorResult) {
                mAllRecommendSongsData = errorResult;
                String js = "A8_flyme_aiting.lists.loadPage(Lifekit.sendAllRecommendSongsData())";
                if (mWebView != null) {

                    mWebView.loadUrl("javascript:" + js);
                }

            }
        });
    }

    public void getAllNewAlbumsData(int limit, int pageIndex) {

        HashMap<String, Object> param = new HashMap<>();
        // Same request as the home tab's album fetch, with the caller's paging instead of the
        // fixed 15 items.
        param.put("type", "all");
        param.put("limit", limit);
        param.put("page", pageIndex);
        XiamiDataManager xiamiDataManager = new XiamiDataManager(mContext);
        xiamiDataManager.getInfo("rank.promotion-albums", param, new XiamiDataManager.DataListener() {
            @Override
            public void onResponse(String response) {

                if (mWebView != null) {
                    mAllNewAlbumsData = response;
                    String js = "A8_flyme_aiting.lists.loadPage(Lifekit.sendAllNewAlbumsData())";
                    mWebView.loadUrl("javascript:" + js);
                }

            }

            @Override
            public void onSuccess(JsonElement response) {

            }

            @Override
            public void onError(String errorResult) {
                if (mWebView != null) {
                    mAllNewAlbumsData = errorResult;
                    String js = "A8_flyme_aiting.lists.loadPage(Lifekit.sendAllNewAlbumsData())";
                    mWebView.loadUrl("javascript:" + js);
                }
            }

        });
    }



    /**
     * 获得对应collectId的数据
     *
     * @param collectId
     */
    public void getCollectDetailData(final long collectId, int page, int limit) {

        // The info request and the songs request below run at the same time on io threads. The
        // cover URL set here is only used if this reply is handled before the songs reply.
        addSubscription(AitingHttpMethods.getMethods().getSongListInfo(collectId), new Subscriber<SongListInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(SongListInfo songListInfo) {
                mAlbumImgUrl = songListInfo.getValue().getMidCoverUrl();


            }
        });

        // Offset paging: page 1 with limit 9 asks for songs 0 to 8, page 2 for songs 9 to 17.
        addSubscription(AitingHttpMethods.getMethods().getSongListSongs(collectId, (page - 1) * limit, limit), new Subscriber<SongListSongs>() {
            @Override
            public void onCompleted() {
                LogUtil.e(TAG, "sendCollectDetailData  = " + mCollectDetailData);
                if (mWebView != null) {
                    String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendCollectDetailData())";
                    mWebView.loadUrl("javascript:" + js);
                }
                isGetPlayListFinished = true;
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(TAG, "getSongListSongs = " + e.getMessage());
            }

            @Override
            public void onNext(SongListSongs songListSongs) {

                // An empty or missing page empties mPlayList and sends an empty playlist, while
                // mXiamiPlayList keeps its tracks.
                if (songListSongs != null && songListSongs.getValue() != null && songListSongs.getValue().size() > 0) {
                    mXiamiPlayList.setAlbumId(String.valueOf(songListSongs.getValue().get(0).getAlbumId()));
                    mXiamiPlayList.setAlbumName(songListSongs.getValue().get(0).getAlbumName());
                    mXiamiPlayList.setArtistId(String.valueOf(songListSongs.getValue().get(0).getSingerId()));
                    mXiamiPlayList.setArtistName(songListSongs.getValue().get(0).getSingerName());
                    LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                    mXiamiPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                    for (SongListSongs.ValueBean list : songListSongs.getValue()) {
                        LogUtil.e(TAG, list.getStatus() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                        Track track = new Track();
                        track.setTrackID(String.valueOf(list.getId()));
                        track.setTrackTitle(list.getName());
                        track.setCoverUrl(list.getMiddleImageUrl());
                        track.setDuration(list.getTime());
                        track.setCp(FLYME_MUSIC_CP);
                        track.setArtistID(String.valueOf(list.getSingerId()));
                        track.setArtistName(list.getSingerName());
                        track.setAlbumName(list.getAlbumName());
                        track.setCpId(String.valueOf(list.getCpId()));
                        track.setFeeMode(list.getFeeMode());
                        track.setPlayUrl(null);
                            mXiamiPlayList.getTrackList().add(track);

                    }

                    mPlayList.getTrackList().clear();
                mPlayList.setAlbumId(String.valueOf(songListSongs.getValue().get(0).getAlbumId()));
                mPlayList.setAlbumName(songListSongs.getValue().get(0).getAlbumName());
                mPlayList.setArtistId(String.valueOf(songListSongs.getValue().get(0).getSingerId()));
                mPlayList.setArtistName(songListSongs.getValue().get(0).getSingerName());
                LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                mPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                for (SongListSongs.ValueBean list : songListSongs.getValue()) {
                    LogUtil.e(TAG, list.getStatus() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                    Track track = new Track();
                    track.setTrackID(String.valueOf(list.getId()));
                    track.setTrackTitle(list.getName());
                    track.setCoverUrl(list.getMiddleImageUrl());
                    track.setDuration(list.getTime());
                    track.setCp(FLYME_MUSIC_CP);
                    track.setArtistID(String.valueOf(list.getSingerId()));
                    track.setArtistName(list.getSingerName());
                    track.setAlbumName(list.getAlbumName());
                    track.setCpId(String.valueOf(list.getCpId()));
                    track.setFeeMode(list.getFeeMode());
                    track.setPlayUrl(null);
                        mPlayList.getTrackList().add(track);

                }
                // The page JSON holds only this page's songs, from mPlayList, even though
                // mXiamiPlayList has all the pages loaded so far.
                mCollectDetailData=mGson.toJson(mPlayList);

                getPlyUrl();

                }else{
                    mPlayList.getTrackList().clear();
                    mCollectDetailData =mGson.toJson(mPlayList);
                }
            }
        });

    }

    /**
     * Converts 1-based pages to an offset for getAitingPlayList: page 3 with limit 30 starts at
     * offset 60.
     */
    public void getAlbumDetailData(long albumId, int page, int limit) {
        long albumId1=albumId;
        getAitingPlayList(albumId1, (page - 1) * limit, limit);

    }

    public void getOnlineSongDetail(long songId) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("song_id", songId);
        // The quality value "l" is also used by the background song.detail lookups in
        // getTrackList.
        param.put("quality", "l");
        GetXiamiData onlineSongDetailData = new GetXiamiData(mContext, "song.detail");
        onlineSongDetailData.execute(param);
    }

    /**
     * start is an offset that case 4416 has already computed from the page. The songs are appended
     * to mXiamiPlayList, and the artist page is told to save them when the stream completes.
     */
    public void getArtistHotSongsData(Long artistId1, int start, int limit) {

        addSubscription(AitingHttpMethods.getMethods().getSingerSongs(artistId1,start,limit),new Subscriber<SingerSongList>() {
            @Override
            public void onCompleted() {
                LogUtil.e(TAG, "完成");
                // Starts play-URL lookups for all tracks and returns at once. The page is told to
                // save the songs right after, without waiting for the URLs.
                getPlyUrl();
                String js = "A8_flyme_aiting.artist.saveSongs(Lifekit.sendAllArtistData())";
                mWebView.loadUrl("javascript:" + js);
                updateCollectTrackIndex(mAlbumId,mIndex);

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(TAG, e.getMessage());
            }

            @Override
            public void onNext(SingerSongList singerSongList) {
                for(SingerSongList.ValueBean bean : singerSongList.getValue()){
                    LogUtil.e(TAG,bean.getName()+" "+bean.getId());
                }


                // This replaces any combined artist JSON that the "artist.albums" path stored, so
                // sendAllArtistData now returns only this song list.
                mAllArtistData = mGson.toJson(singerSongList);
                LogUtil.e(TAG,"mAllArtistData = "+ mAllArtistData);

                if (singerSongList != null && singerSongList.getValue() != null && singerSongList.getValue().size() > 0) {
                    mXiamiPlayList.setAlbumId(String.valueOf(singerSongList.getValue().get(0).getAlbumId()));
                    mXiamiPlayList.setAlbumName(singerSongList.getValue().get(0).getAlbumName());
                    mXiamiPlayList.setArtistId(String.valueOf(singerSongList.getValue().get(0).getSingerId()));
                    mXiamiPlayList.setArtistName(singerSongList.getValue().get(0).getSingerName());
                    LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                    mXiamiPlayList.setAlbumCoverUrl(mAlbumImgUrl);
                    for (SingerSongList.ValueBean list : singerSongList.getValue()) {
                        LogUtil.e(TAG, list.getStatus() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                        Track track = new Track();
                        track.setTrackID(String.valueOf(list.getId()));
                        track.setTrackTitle(list.getName());
                        track.setCoverUrl(list.getMiddleImageUrl());
                        track.setDuration(list.getTime());
                        track.setCp(FLYME_MUSIC_CP);
                        track.setArtistID(String.valueOf(list.getSingerId()));
                        track.setArtistName(list.getSingerName());
                        track.setAlbumName(list.getAlbumName());
                        track.setCpId(String.valueOf(list.getCpId()));
                        track.setFeeMode(list.getFeeMode());
                        track.setPlayUrl(null);
                            mXiamiPlayList.getTrackList().add(track);

                    }
                }

            }
        });


    }

    public void getArtistDetailData(Long artistId) {

        addSubscription(AitingHttpMethods.getMethods().getSingerInfo(artistId),new Subscriber<SingerInfo>() {
            @Override
            public void onCompleted() {
                LogUtil.e(TAG, "完成");
                // The page pulls the JSON through sendArtistDetail. If the request failed, it gets
                // whatever value that field held before.
                String js = "A8_flyme_aiting.artist.saveDetail(Lifekit.sendArtistDetail())";
                mWebView.loadUrl("javascript:" + js);
            }

            @Override
            public void onError(Throwable e) {
                if(e != null){
                    LogUtil.e(TAG,e.getMessage());
                }
            }

            @Override
            public void onNext(SingerInfo singerInfo) {
                LogUtil.e(TAG,singerInfo.getValue().getName()+" "+singerInfo.getValue().getId());
                mArtistDetaiData = mGson.toJson(singerInfo);
                LogUtil.e(TAG,"mArtistDetaiData = "+ mArtistDetaiData);
            }
        });






    }

    public void    getArtistAlbumData(Long artistId, int start, int limit) {

        addSubscription(AitingHttpMethods.getMethods().getSingerAlbuns(artistId,start,limit),new Subscriber<SingerAlbumList>() {
            @Override
            public void onCompleted() {
                LogUtil.e(TAG, "完成");
                // Like the detail call, this runs only on completion, not after an error.
                String js = "A8_flyme_aiting.artist.saveAlbums(Lifekit.sendArtistAlbumDetail())";
                mWebView.loadUrl("javascript:" + js);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(TAG, e.getMessage());
            }

            @Override
            public void onNext(SingerAlbumList singerAlbumList) {
                mArtistAlbumdata = mGson.toJson(singerAlbumList);
                LogUtil.e(TAG,"mArtistAlbumdata = "+ mArtistAlbumdata);

            }
        });



    }

    /**
     * Set once in initUI to the view-creation time in milliseconds. Every keyword search sent from
     * this view passes the same value.
     */
    private String session_id;
    /**
     * Dispatches on the type string. Any type other than song, artist, album or collect does
     * nothing. Each result is stored in a field and sent to the page's search view with its type
     * tag.
     */
    public void getSearchData(String keyword, int pageIndex, int limit, String method) {

        if(mKeyword==null){
            mKeyword=keyword;
        }

        switch (method) {

            case "song":
                LogUtil.e(TAG,"METHOD_SEARCH_SONGS");
                addSubscription(AitingHttpMethods.getMethods().getSongsByKyword(keyword,session_id,pageIndex,limit),new Subscriber<SearchSongsByKey>() {
                    @Override
                    public void onCompleted() {
                        // Play-URL requests start for every track in mXiamiPlayList before the
                        // page is told. The page gets the raw search reply, not the playlist.
                        getPlyUrl();
                        updateCollectTrackIndex(mAlbumId,mIndex);
                        LogUtil.e(TAG,"完成");
                        String js = "A8_flyme_aiting.search.loadSearchResult(Lifekit.sendCollectDetailData(),\"song\")";
                        mWebView.loadUrl("javascript:" + js);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG,"METHOD_SEARCH_SONGS"+e.getMessage());
                    }

                    @Override
                    public void onNext(SearchSongsByKey searchSongsByKey) {
                        // Only a non-empty result list adds tracks. Either way mCollectDetailData
                        // becomes the raw search reply, which the page reads.
                        if (searchSongsByKey != null && searchSongsByKey.getValue().getResults() != null && searchSongsByKey.getValue().getResults().size() > 0 ) {

                            mXiamiPlayList.setAlbumId(String.valueOf(searchSongsByKey.getValue().getResults().get(0).getSongContent().getAlbumId()));
                            mXiamiPlayList.setAlbumName(searchSongsByKey.getValue().getResults().get(0).getSongContent().getAlbumName());
                            mXiamiPlayList.setArtistId(String.valueOf(searchSongsByKey.getValue().getResults().get(0).getSongContent().getSingerId()));
                            mXiamiPlayList.setArtistName(searchSongsByKey.getValue().getResults().get(0).getSongContent().getSingerName());
                            LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                            mXiamiPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                            for (SearchSongsByKey.ValueBean.ResultsBean list : searchSongsByKey.getValue().getResults()) {
                                LogUtil.e(TAG, list.getSongContent().getStatus() + " " + list.getSongContent().getId() + " " + list.getSongContent().getName() + list.getSongContent().getRateType() + " " + list.getSongContent().getFeeMode());
                                Track track = new Track();

                                // A song id of 0 is replaced by the current time in milliseconds.
                                // Two such songs handled in the same millisecond get the same id.
                                if(list.getSongContent().getId()==0){
                                    track.setTrackID(String.valueOf(System.currentTimeMillis()));
                                }else{
                                    track.setTrackID(String.valueOf(list.getSongContent().getId()));
                                }
                                track.setTrackTitle(list.getSongContent().getName());
                                track.setCoverUrl(list.getSongContent().getMiddleImageUrl());
                                track.setDuration(list.getSongContent().getTime());
                                track.setCp(FLYME_MUSIC_CP);
                                track.setArtistID(String.valueOf(list.getSongContent().getSingerId()));
                                track.setArtistName(list.getSongContent().getSingerName());
                                track.setAlbumName(list.getSongContent().getAlbumName());
                                track.setCpId(String.valueOf(list.getSongContent().getCpId()));
                                track.setFeeMode(list.getSongContent().getFeeMode());
                                track.setPlayUrl(null);
                                mXiamiPlayList.getTrackList().add(track);
                            }
                            mCollectDetailData = mGson.toJson(searchSongsByKey);
                            LogUtil.e(TAG,"METHOD_SEARCH_SONGS = "+ mCollectDetailData);
                        } else {
                            mCollectDetailData = mGson.toJson(searchSongsByKey);
                            LogUtil.e(TAG,"else METHOD_SEARCH_SONGS = "+ mCollectDetailData);
                        }
                    }
                });


                break;
            case "artist":
                LogUtil.e(TAG,"METHOD_SEARCH_ARTISTS");
                // The artist reply is stored as it arrives and sent to the page on completion.
                // Errors are only logged.
                addSubscription(AitingHttpMethods.getMethods().getSingersByKeyword(keyword,session_id,pageIndex,limit),new Subscriber<SearchArtistByKey>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.e(TAG,"完成");
                        String js = "A8_flyme_aiting.search.loadSearchResult(Lifekit.sendSearchArtistsData(),\"artist\")";
                        mWebView.loadUrl("javascript:" + js);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(SearchArtistByKey searchArtistByKey) {
                        Gson gson = new Gson();
                        mSearchArtistsData = gson.toJson(searchArtistByKey);
                        LogUtil.e(TAG,"mSearchSongsData = "+ mSearchArtistsData);
                    }
                });

                break;
            case "album":
                LogUtil.e(TAG,"METHOD_SEARCH_ALBUMS");
                // Album results follow the same pattern. Failures are dropped, and the page keeps
                // its old results.
                addSubscription(AitingHttpMethods.getMethods().getAlbumsByKeyword(keyword,session_id,pageIndex,limit),new Subscriber<SearchAlbumByKey>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.e(TAG,"完成");
                        String js = "A8_flyme_aiting.search.loadSearchResult(Lifekit.sendSearchAlbumsData(),\"album\")";
                        mWebView.loadUrl("javascript:" + js);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SearchAlbumByKey searchAlbumByKey) {
                        Gson gson = new Gson();
                        mSearchAlbumsData = gson.toJson(searchAlbumByKey);
                        LogUtil.e(TAG,"mSearchAlbumsData = "+ mSearchAlbumsData);
                    }
                });

                break;
            case "collect":
                LogUtil.e(TAG,"METHOD_SEARCH_COLLECTS");
                // Collections are looked up with the song-list search endpoint, and the reply is
                // stored as mSearchCollectsData.
                addSubscription(AitingHttpMethods.getMethods().getSongsListByKyword(keyword,session_id,pageIndex,limit),new Subscriber<SearchSongsListByKey>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.e(TAG,"完成");
                        String js = "A8_flyme_aiting.search.loadSearchResult(Lifekit.sendSearchCollectsData(),\"collect\")";
                        mWebView.loadUrl("javascript:" + js);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SearchSongsListByKey searchSongsListByKey) {
                        Gson gson2 = new Gson();
                        mSearchCollectsData = gson2.toJson(searchSongsListByKey);
                        LogUtil.e(TAG,"mSearchCollectsData = "+ mSearchCollectsData);
                    }
                });


                break;
            default:
                break;
        }
    }

    public void getSearchCollectsData(String keyword,int pageIndex,int limit) {
        XiamiDataManager xiamiDataManager = new XiamiDataManager(mContext);
        HashMap<String, Object> param = new HashMap<>();
        param.put("key", keyword);
        param.put("page", pageIndex);
        param.put("limit", limit);
        xiamiDataManager.getInfo("search.collects", param, new XiamiDataManager.DataListener() {
            @Override
            public void onResponse(String response) {
                if (mWebView != null) {
                    mSearchCollectsData = response;
                    String js = "A8_flyme_aiting.search.loadPaginationData(Lifekit.sendSearchCollectsData())";
                    mWebView.loadUrl("javascript:" + js);
                }
            }

            @Override
            public void onSuccess(JsonElement response) {

            }

            @Override
            public void onError(String errorResult) {
                if (mWebView != null) {
                    mSearchCollectsData = errorResult;
                    String js = "A8_flyme_aiting.search.loadPaginationData(Lifekit.sendSearchCollectsData())";
                    mWebView.loadUrl("javascript:" + js);
                }
            }
        });

    }

    /**
     * Opens the page's category chooser. The matching closeCategoryinfo sends 'close' to the same
     * JS function.
     */
    public void displayCategoryinfo() {

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mWebView != null) {
                    String js = "A8_flyme_aiting.lists.toggleBtnChoose('open')";
                    mWebView.loadUrl("javascript:" + js);
                }

            }
        });
    }

    public void closeCategoryinfo() {

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mWebView != null) {
                    String js = "A8_flyme_aiting.lists.toggleBtnChoose('close')";
                    mWebView.loadUrl("javascript:" + js);
                }
            }

        });

    }

    /**
     * The cover request and the songs request start together. mAlbumImgUrl holds the new cover
     * only if that reply has arrived before the songs reply is handled. New songs are appended to
     * mXiamiPlayList, and mPlayList is rebuilt with only this page.
     */
    public void getAitingPlayList(final long albumId, int start, int limit){
        getAlbumImg(albumId);
        addSubscription(AitingHttpMethods.getMethods().getSongsListFormAlbum(albumId, start, limit), new Subscriber<AlbumSongList>() {
            @Override
            public void onCompleted() {
                LogUtil.e(TAG, "完成");

                if (mWebView != null) {
                    String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendAlbumDetailData())";
                    mWebView.loadUrl("javascript:" + js);
                }
                isGetPlayListFinished = true;
                // Sent again after completion, so the highlight survives the page redrawing its
                // list.
                updateCollectTrackIndex(mAlbumId,mIndex);
            }


            @Override
            public void onError(Throwable e) {
                LogUtil.e(TAG, "getAitingPlayList"+e.getMessage());
            }

            @Override
            public void onNext(AlbumSongList albumSongList) {
                // Only a non-empty page replaces the detail JSON with this page's songs. Otherwise
                // the page gets an empty playlist.
                if (albumSongList != null && !albumSongList.getValue().isEmpty()) {

                    mXiamiPlayList.setAlbumId(String.valueOf(albumSongList.getValue().get(0).getAlbumId()));
                    mXiamiPlayList.setAlbumName(albumSongList.getValue().get(0).getAlbumName());
                    mXiamiPlayList.setArtistId(String.valueOf(albumSongList.getValue().get(0).getSingerId()));
                    mXiamiPlayList.setArtistName(albumSongList.getValue().get(0).getSingerName());
                    LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                    mXiamiPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                    for (AlbumSongList.ValueBean list : albumSongList.getValue()) {
                        LogUtil.e(TAG, list.getAlbumName() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                        Track track = new Track();
                        track.setTrackID(String.valueOf(list.getId()));
                        track.setTrackTitle(list.getName());
                        track.setCoverUrl(list.getMiddleImageUrl());
                        track.setDuration(list.getTime());
                        track.setCp(FLYME_MUSIC_CP);
                        track.setArtistID(String.valueOf(list.getSingerId()));
                        track.setArtistName(list.getSingerName());
                        track.setAlbumName(list.getAlbumName());
                        track.setCpId(String.valueOf(list.getCpId()));
                        track.setFeeMode(list.getFeeMode());
                        track.setPlayUrl(null);

                        mXiamiPlayList.getTrackList().add(track);

                    }
                    mPlayList.getTrackList().clear();
                    mPlayList.setAlbumId(String.valueOf(albumSongList.getValue().get(0).getAlbumId()));
                    mPlayList.setAlbumName(albumSongList.getValue().get(0).getAlbumName());
                    mPlayList.setArtistId(String.valueOf(albumSongList.getValue().get(0).getSingerId()));
                    mPlayList.setArtistName(albumSongList.getValue().get(0).getSingerName());
                    LogUtil.e(TAG, "mAlbumImgUrl" + mAlbumImgUrl);
                    mPlayList.setAlbumCoverUrl(mAlbumImgUrl);

                    for (AlbumSongList.ValueBean list : albumSongList.getValue()) {
                        LogUtil.e(TAG, list.getStatus() + " " + list.getId() + " " + list.getName() + list.getRateType() + " " + list.getFeeMode());
                        Track track = new Track();
                        track.setTrackID(String.valueOf(list.getId()));
                        track.setTrackTitle(list.getName());
                        track.setCoverUrl(list.getMiddleImageUrl());
                        track.setDuration(list.getTime());
                        track.setCp(FLYME_MUSIC_CP);
                        track.setArtistID(String.valueOf(list.getSingerId()));
                        track.setArtistName(list.getSingerName());
                        track.setAlbumName(list.getAlbumName());
                        track.setCpId(String.valueOf(list.getCpId()));
                        track.setFeeMode(list.getFeeMode());
                        track.setPlayUrl(null);
                        mPlayList.getTrackList().add(track);

                    }

                    // Serialized before getPlyUrl runs, so the page receives tracks with null play
                    // URLs, and only the mXiamiPlayList copies get their URLs later.
                    mAlbumDetailData = mGson.toJson(mPlayList);

                    getPlyUrl();
} else {
                    mPlayList.getTrackList().clear();
                    mAlbumDetailData =mGson.toJson(mPlayList);
                }
            }
        });
    }

    /**
     * Sends one play-URL request per track in mXiamiPlayList, earlier pages included. Each reply
     * stores the URL of the first entry in its own track, and a failed request leaves that track's
     * URL as it was. Every completion re-sends the active index, so 20 tracks produce 20
     * updateCollectTrackIndex calls.
     */
    private void getPlyUrl() {

        for (final Track track : mXiamiPlayList.getTrackList()) {
            addSubscription(AitingHttpMethods.getMethods().getPlayUrl(track.getTrackID(),"0","0","0"),new Subscriber<MusicUrl>() {
                @Override
                public void onCompleted() {
                    LogUtil.e(TAG,"url finsh");
                    updateCollectTrackIndex(mAlbumId,mIndex);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(MusicUrl musicUrl) {
                    // The final track variable ties each reply to the track it was sent for,
                    // whatever order the replies come back in.
                    track.setPlayUrl(musicUrl.getValue().get(0).getUrl());

                }
            });

        }
    }

    /**
     * Only writes mAlbumImgUrl. Errors are dropped and the previous cover stays.
     */
    public void getAlbumImg(long albumId1){


        addSubscription(AitingHttpMethods.getMethods().getAlbumInfo(albumId1),new Subscriber<AlbumInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AlbumInfo albumInfo) {
                mAlbumImgUrl = albumInfo.getValue().getMiddleImageUrl();
            }
        });
    }



    /**
     * Unlike the aiting paths, this replaces the track list rather than appending to it. Songs
     * marked unavailable are filtered out by getXiamiPlayList. The artist id is the literal string
     * "null", and the album id is the collection's list_id.
     */
    public void sendPlayListData(JsonElement netWorkData) {
        ArrayList<Track> trackArrayList = new ArrayList<>();
        JsonObject collectJsonObject = netWorkData.getAsJsonObject();
        mXiamiPlayList.setTrackList(trackArrayList);
        mXiamiPlayList.setAlbumId(collectJsonObject.get("list_id").getAsString());
        mXiamiPlayList.setArtistId("null");
        mXiamiPlayList.setAlbumName(collectJsonObject.get("collect_name").getAsString());
        mXiamiPlayList.setAlbumCoverUrl(collectJsonObject.get("collect_logo").getAsString());
        JsonArray songJsonArray = collectJsonObject.get("songs").getAsJsonArray();
        getXiamiPlayList(songJsonArray);
        mCollectDetailData = mGson.toJson(mXiamiPlayList);
        Log.d(TAG,"debug_data="+mCollectDetailData);
        if (mWebView != null) {
            String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendCollectDetailData())";
            mWebView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Sets the host title when the host is an A8CollectDetailActivity, sends the active index, and
     * then fills play URLs on a new thread. That thread makes one blocking song.detail call per
     * track and decrypts each listen_file with Encryptor.decryptUrl. A track whose lookup returns
     * null keeps its old URL.
     */
    public void getTrackList(final PlayList playList) {

        if (playList != null && playList.getAlbumName() != null) {
            if (mContext instanceof A8CollectDetailActivity) {
                mOnWebViewClickedListener.setActivityTitle(playList.getAlbumName());
            }
        }
        updateCollectTrackIndex(mAlbumId,mIndex);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the thread, so for a moment after start() the flag still holds its
                // previous value.
                isGetPlayListFinished = false;
                XiamiDataManager xiamiDataManager = new XiamiDataManager(mContext);


                for (int j = 0; j < playList.getTrackList().size(); j++) {

                    HashMap<String, Object> paramOnlineSong = new HashMap<>();
                    paramOnlineSong.put("song_id", playList.getTrackList().get(j).getTrackID());
                    paramOnlineSong.put("quality", "l");
                    JsonElement jsonElement = xiamiDataManager.getXiamiJsonElement(paramOnlineSong, "song.detail");
                    if (jsonElement == null) {
                        LogUtil.e(TAG, "jsonElement === " + jsonElement);
                    } else {
                        String playUrl = jsonElement.getAsJsonObject().get("listen_file").getAsString();
                        playUrl = Encryptor.decryptUrl(playUrl);
                        // Stops at once if the list has shrunk since the loop began. In that case
                        // the flag stays false.
                        if (playList.getTrackList().size() > j) {
                            playList.getTrackList().get(j).setPlayUrl(playUrl);
                        } else {
                            return;
                        }

                    }
                }
                isGetPlayListFinished = true;
            }
        });

        thread.start();

    }

    /**
     * Builds a fresh track list from the search reply. Play URLs are looked up only for the new
     * tracks, and the earlier tracks are put back in front afterwards, before the finished flag is
     * set.
     */
    public void getSearchTrackList(final PlayList oldPlayList, JsonElement netWorkData) {

        // Does nothing when either argument is null. The old tracks are copied out first, because
        // mXiamiPlayList gets a new list that getXiamiPlayList fills with only the new songs.
        // Album id "-1" and "null" placeholders mark a search result.
        if (oldPlayList != null && netWorkData != null) {
            final ArrayList<Track> arrayList = new ArrayList<>();
            arrayList.addAll(oldPlayList.getTrackList());

            ArrayList<Track> trackArrayList = new ArrayList<>();
            final JsonObject jsonObject = netWorkData.getAsJsonObject();
            mXiamiPlayList.setTrackList(trackArrayList);
            mXiamiPlayList.setAlbumId("-1");
            mXiamiPlayList.setArtistId("null");
            mXiamiPlayList.setAlbumName("null");
            mXiamiPlayList.setAlbumCoverUrl("null");
            JsonArray songJsonArray = jsonObject.get("songs").getAsJsonArray();

            getXiamiPlayList(songJsonArray);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    isGetPlayListFinished = false;
                    XiamiDataManager xiamiDataManager = new XiamiDataManager(mContext);

                    for (int j = 0; j < mXiamiPlayList.getTrackList().size(); j++) {

                        HashMap<String, Object> paramOnlineSong = new HashMap<>();
                        paramOnlineSong.put("song_id", mXiamiPlayList.getTrackList().get(j).getTrackID());
                        paramOnlineSong.put("quality", "l");
                        JsonElement jsonElement = xiamiDataManager.getXiamiJsonElement(paramOnlineSong, "song.detail");
                        if (jsonElement == null) {
                            LogUtil.e(TAG, "jsonElement === " + jsonElement);
                        } else {
                            String playUrl = jsonElement.getAsJsonObject().get("listen_file").getAsString();
                            playUrl = Encryptor.decryptUrl(playUrl);

                            // Skips null entries and stops if the list has become shorter than the
                            // index being filled.
                            if (mXiamiPlayList.getTrackList() != null) {
                                if (mXiamiPlayList.getTrackList().size() > j) {
                                    if (mXiamiPlayList.getTrackList().get(j) != null) {
                                        mXiamiPlayList.getTrackList().get(j).setPlayUrl(playUrl);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    return;
                                }
                            }

                        }
                    }

                    // Earlier pages go first, so the combined list keeps the search order.
                    // Example: 10 tracks kept from before and 10 new ones give indices 0 to 9 old
                    // and 10 to 19 new. The combined list is built aside and then swapped in, so a
                    // reader on another thread never sees the list change under it.
                    ArrayList<Track> combined = new ArrayList<>(arrayList);
                    combined.addAll(mXiamiPlayList.getTrackList());
                    mXiamiPlayList.setTrackList(combined);
                    isGetPlayListFinished = true;
                }
            });

            thread.start();

        }
    }

    /**
     * Returns the live object, not a copy, so the caller sees any URLs that background threads
     * fill in later.
     */
    public PlayList getCurrentPlayList() {
        return mXiamiPlayList;
    }

    public boolean isGetPlayListFinished() {
        return isGetPlayListFinished;
    }

    /**
     * Replaces the track list with the radio's available songs. The radio's id, name and logo
     * stand in for album id, album name and cover, and the page is drawn from the serialized
     * playlist.
     */
    public void sendRadioPlayListData(JsonElement netWorkData) {
        ArrayList<Track> trackArrayList = new ArrayList<>();
        JsonObject rankSongJsonObject = netWorkData.getAsJsonObject();
        mXiamiPlayList.setTrackList(trackArrayList);
        mXiamiPlayList.setAlbumId(rankSongJsonObject.get("radio_id").getAsString());
        mXiamiPlayList.setArtistId("null");
        mXiamiPlayList.setAlbumName(rankSongJsonObject.get("radio_name").getAsString());
        mXiamiPlayList.setAlbumCoverUrl(rankSongJsonObject.get("logo").getAsString());
        JsonArray songJsonArray = rankSongJsonObject.get("songs").getAsJsonArray();
        getXiamiPlayList(songJsonArray);
        mRadioSongsData = mGson.toJson(mXiamiPlayList);

        if (mWebView != null) {
            String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendRadioSongsData())";
            mWebView.loadUrl("javascript:" + js);
        }


    }

    /**
     * Same as the radio version, using the rank's sign_id, title and logo.
     */
    public void sendRankPlayListData(JsonElement netWorkData) {
        ArrayList<Track> trackArrayList = new ArrayList<>();
        JsonObject rankSongJsonObject = netWorkData.getAsJsonObject();
        mXiamiPlayList.setTrackList(trackArrayList);
        mXiamiPlayList.setAlbumId(rankSongJsonObject.get("sign_id").getAsString());
        mXiamiPlayList.setArtistId("null");
        mXiamiPlayList.setAlbumName(rankSongJsonObject.get("title").getAsString());
        mXiamiPlayList.setAlbumCoverUrl(rankSongJsonObject.get("logo").getAsString());
        JsonArray songJsonArray = rankSongJsonObject.get("songs").getAsJsonArray();
        getXiamiPlayList(songJsonArray);
        mRankTypeSongsData = mGson.toJson(mXiamiPlayList);

        if (mWebView != null) {
            String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendRankTypeSongsData())";
            mWebView.loadUrl("javascript:" + js);
        }


    }

    /**
     * Same pattern for an album reply, which also carries a real artist_id.
     */
    public void sendAlbumPlayListData(JsonElement netWorkData) {

        ArrayList<Track> trackArrayList = new ArrayList<>();
        JsonObject albumSongJsonObject = netWorkData.getAsJsonObject();
        mXiamiPlayList.setTrackList(trackArrayList);
        mXiamiPlayList.setAlbumId(albumSongJsonObject.get("album_id").getAsString());
        mXiamiPlayList.setArtistId(albumSongJsonObject.get("artist_id").getAsString());
        mXiamiPlayList.setAlbumName(albumSongJsonObject.get("album_name").getAsString());
        mXiamiPlayList.setAlbumCoverUrl(albumSongJsonObject.get("album_logo").getAsString());
        JsonArray songJsonArray = albumSongJsonObject.get("songs").getAsJsonArray();
        getXiamiPlayList(songJsonArray);
        mAlbumDetailData= mGson.toJson(mXiamiPlayList);

        if (mWebView != null) {
            String js = "A8_flyme_aiting.play.loadPage(Lifekit.sendAlbumDetailData())";
            mWebView.loadUrl("javascript:" + js);
        }

    }

    /**
     * Subscribes on an io thread and delivers on the main thread, so subscribers may touch the
     * WebView directly. Requests made before onCreateView has built the container, or with a null
     * argument, are silently skipped. Everything added is cancelled in onDestroyView.
     */
    public void addSubscription(Observable observable, Subscriber subscriber) {

        if (mCompositeSubscription != null && observable != null && subscriber != null) {

            mCompositeSubscription.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber));
        }
    }

    /**
     * Builds the playlist and stores its JSON without telling the page. The artist page is drawn
     * later, by the "artist.albums" reply.
     */
    public void sendArtistHotSongData(JsonElement response) {
        ArrayList<Track> trackArrayList = new ArrayList<>();
        JsonObject artistHotSongDataAsJsonObject = response.getAsJsonObject();
        mXiamiPlayList.setTrackList(trackArrayList);
        mXiamiPlayList.setAlbumId("null");
        mXiamiPlayList.setArtistId("null");
        mXiamiPlayList.setAlbumName("null");
        mXiamiPlayList.setAlbumCoverUrl("null");
        JsonArray songJsonArray = artistHotSongDataAsJsonObject.get("songs").getAsJsonArray();
        getXiamiPlayList(songJsonArray);
        mArtistHotSongsData = mGson.toJson(mXiamiPlayList);
    }

    public void getSearchSongsPlayList(JsonObject response) {
        // Clears the existing list in place instead of replacing it, so any code holding that same
        // list object sees it emptied.
        mXiamiPlayList.getTrackList().clear();
        mXiamiPlayList.setAlbumId("-1");
        mXiamiPlayList.setArtistId("null");
        mXiamiPlayList.setAlbumName("null");
        mXiamiPlayList.setAlbumCoverUrl("null");
        JsonArray songJsonArray = response.get("songs").getAsJsonArray();
        getXiamiPlayList(songJsonArray);
    }

    /**
     * Builds a one-track playlist whose play URL is already decrypted from listen_file. Since no
     * lookup is pending, the finished flag is set at once.
     */
    public void sendSongDetailData(JsonElement netWorkData) {
        ArrayList<Track> trackArrayList = new ArrayList<>();
        JsonObject onLineJsonObject = netWorkData.getAsJsonObject();
        mXiamiPlayList.setTrackList(trackArrayList);
        mXiamiPlayList.setAlbumId(onLineJsonObject.get("album_id").getAsString());
        mXiamiPlayList.setArtistId(onLineJsonObject.get("artist_id").getAsString());
        mXiamiPlayList.setAlbumName(onLineJsonObject.get("album_name").getAsString());
        mXiamiPlayList.setAlbumCoverUrl(onLineJsonObject.get("album_logo").getAsString());
        Track track = new Track();
        track.setTrackID(onLineJsonObject.get("song_id").getAsString());
        track.setTrackTitle(onLineJsonObject.get("song_name").getAsString());
        track.setCoverUrl(onLineJsonObject.get("album_logo").getAsString());
        String playUrl = onLineJsonObject.get("listen_file").getAsString();
        playUrl = Encryptor.decryptUrl(playUrl);
        track.setPlayUrl(playUrl);
        track.setDuration(onLineJsonObject.get("length").getAsInt());
        track.setCp("xiami_player");
        track.setArtistName(onLineJsonObject.get("artist_name").getAsString());
        track.setArtistID(onLineJsonObject.get("artist_id").getAsString());
        mXiamiPlayList.getTrackList().add(track);
        isGetPlayListFinished = true;
    }

    /**
     * Appends to mXiamiPlayList's current list and keeps only songs whose permission object exists
     * and has "available" true. A missing album name becomes an empty string, a title with the
     * listed suffix is passed through MeizuA8Utils.getSubString, and an empty title becomes
     * "unKnown". The cover falls back from album_logo to artist_logo.
     */
    public void getXiamiPlayList(JsonArray songJsonArray) {
        for (int i = 0; i < songJsonArray.size(); i++) {
            JsonObject jsonObject = songJsonArray.get(i).getAsJsonObject();
            JsonObject jsonPermissionObject = jsonObject.getAsJsonObject("permission");
            if (jsonPermissionObject != null && jsonPermissionObject.get("available").getAsBoolean()) {
                Track track = new Track();
                track.setTrackID(jsonObject.get("song_id").getAsString());
                String albumName="";
                if (jsonObject.get("album_name")!= null) {
                    albumName=jsonObject.get("album_name").getAsString();
                }
                track.setAlbumName(albumName);
                String trackTitle= jsonObject.get("song_name").getAsString();
                if(!TextUtils.isEmpty(trackTitle)) {
                    if (trackTitle.contains(",仅限虾米试听")) {
                        trackTitle = MeizuA8Utils.getSubString(trackTitle, ",仅限虾米试听");
                    }
                }else{
                    trackTitle="unKnown";
                }
                track.setTrackTitle(trackTitle);
                if (jsonObject.get("album_logo") != null) {
                    track.setCoverUrl(jsonObject.get("album_logo").getAsString());
                } else {
                    track.setCoverUrl(jsonObject.get("artist_logo").getAsString());
                }
                track.setDuration(jsonObject.get("length").getAsInt());
                // The literal string "null" marks the URL as not yet fetched. getTrackList or
                // getSearchTrackList replaces it later.
                track.setPlayUrl("null");
                track.setCp("xiami_player");
                track.setArtistName(jsonObject.get("artist_name").getAsString());
                track.setArtistID(String.valueOf(jsonObject.get("artist_id").getAsInt()));
                mXiamiPlayList.getTrackList().add(track);
            }


        }

    }

    /**
     * Gives later fetches a fresh empty playlist. Code still holding the old object, such as a
     * background URL thread, keeps writing into that old object.
     */
    public void setXiamiPlaylist() {
        if (mXiamiPlayList != null) {
            mXiamiPlayList = null;
            mXiamiPlayList = new PlayList();
        }

    }

    /**
     * Both values are raw pixels: 67 of bottom padding on the container plus WEB_VIEW_MARGINBOTTO
     * of bottom margin on the WebView.
     */
    private void adjustFlyMeAittingRadioListsView(LinearLayout viewGroup, WebView webview) {
        int buttomPatting = 67;
        viewGroup.setPadding(0, 0, 0, buttomPatting);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, WEB_VIEW_MARGINBOTTO);
        webview.setLayoutParams(lp);

    }

    /**
     * The page depends on JavaScript, DOM storage and the bridge name "Lifekit", which every
     * javascript: call in this class uses to pull data. Renaming the bridge breaks all of them.
     * Without a network, LOAD_CACHE_ELSE_NETWORK lets cached pages still be shown.
     */
    public void initUI(LinearLayout viewGroup) {
        session_id=String.valueOf(System.currentTimeMillis());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        if (AppUtil.isNetworkConnected(mContext)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.addJavascriptInterface(new XiamiDataInterface(), "Lifekit");

        // Checks Wi-Fi after each page load, shows the add-to-playlist icon only on play pages,
        // and turns every link tap into a new activity.
        mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebView != null) {
                    String url1 = mWebView.getUrl();
                    LogUtil.d(TAG, "url==" + url1);
                    // Marks the page for a reload in onResume and shows the shared Wi-Fi dialog,
                    // which is created once.
                    if (!AppUtil.isWifiConnected(mContext)) {
                        IS_INIT_AITING_INDEX = true;
                        if (mWifiDialog == null) {
                            mWifiDialog = new LifeKitAlertDialog(mContext);
                            mWifiDialog.setMessage(R.string.turn_on_wifi_tips);
                            mWifiDialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                        }
                        mWifiDialog.show();
                    }
                }

                if(mIvAddPlaylist!=null){
                    // Uses the URL of the page that finished, so the icon follows navigation
                    // within the WebView.
                    if(url.contains("play.html")){
                        mIvAddPlaylist.setVisibility(View.VISIBLE);
                    }else{
                        mIvAddPlaylist.setVisibility(View.GONE);
                    }
                }


                if (mWebView != null) {
                    // Set again after every page load, replacing the previous listener. Returning
                    // false lets the WebView handle every touch as usual.
                    mWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            mWebView.requestFocus();
                            if (!isTransparent) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        mDownY = event.getY();
                                        int bannerHeight = 190;
                                        int bannerDpHeight = DensityUtil.dip2px(mContext, bannerHeight);
                                        // A press that starts in the top 190 dp, converted to
                                        // pixels by DensityUtil.dip2px, keeps parent views from
                                        // taking over the gesture, so horizontal swipes there stay
                                        // in the page. Presses lower down let the parents
                                        // intercept again.
                                        if (mDownY < bannerDpHeight) {
                                            mWebView.requestDisallowInterceptTouchEvent(true);

                                        } else {
                                            mWebView.requestDisallowInterceptTouchEvent(false);
                                        }
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        float y = event.getY();

                                        // A release above the press point counts as an upward
                                        // swipe. On a play page it tints the title bar with a
                                        // translucent black and latches isTransparent, so the
                                        // listener stops handling gestures.
                                        if (y - mDownY < 0.0) {
                                            if (mLoadUrl.contains("play.html")) {
                                                mContext.findViewById(R.id.rl_title).setBackgroundResource(R.color.black_alpha_10);
                                                isTransparent = true;
                                            }
                                        }

                                        break;
                                }
                            }
                            return false;
                        }
                    });

                }

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStartedurl ==" + url);
            }

            // Always returns true, so the WebView never navigates by itself. Without Wi-Fi the
            // dialog is shown; otherwise the link's query decides how the detail activity is set
            // up.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!AppUtil.isWifiConnected(mContext)) {

                    if (mWifiDialog == null) {
                        mWifiDialog = new LifeKitAlertDialog(mContext);
                        mWifiDialog.setMessage(R.string.turn_on_wifi_tips);
                        mWifiDialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                        });
                    }
                    mWifiDialog.show();
                } else {
                    String title=null;
                    String type=null;
                    String openAddToPlayListView=null;
                    boolean displayAddToPlaylist= true;
                    String from = "";


                    LogUtil.e(TAG,"shouldOverrideUrlLoading ="+url);
                    try {
                        // Reads the query parameters title, type, openAddToPlayList and from. A
                        // malformed URL is logged, and the defaults below are used.
                        List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
                        for (NameValuePair param : params) {
                            if (param.getName().equals("title")) {
                                  title = param.getValue();
                            }else if(param.getName().equals("showCategoryView")){
                                  param.getValue();

                            }else if (param.getName().equals("type")){
                                  type = param.getValue();


                            }else if (param.getName().equals("openAddToPlayList")){
                                  openAddToPlayListView=param.getValue();


                            } else if (param.getName().equals("from")) {
                                from = param.getValue();
                            }
                        }
                    }catch (URISyntaxException e1) {
                        LogUtil.e(TAG,"URISyntaxException = "+e1.getMessage());
                    } catch (Exception e){

                        LogUtil.e(TAG,"Exception = "+e.getMessage());
                    }

                    LogUtil.e(TAG, "from = " + from);
                    // The add-to-playlist button is shown only when the link has an
                    // openAddToPlayList parameter and its type is not "rank".
                    if (openAddToPlayListView==null || (type != null && type.equals("rank"))) {
                        displayAddToPlaylist= false;

                    }
                    // from starts as "", so a link without the parameter sets the flag to false.
                    mIsFromFlyme = from.equals("flyme");

                    // The host's current track name, artist and cover are passed on so the new
                    // activity can show them.
                    if (mContext instanceof MusicHomeActivity) {
                        mTrackName = ((MusicHomeActivity) mContext).getTrackName();
                        mTrackArtist = ((MusicHomeActivity) mContext).getTrackArtist();
                        mTrackCoverUrl = ((MusicHomeActivity) mContext).getTrackCoverUrl();

                    } else if (mContext instanceof A8CollectDetailActivity) {
                        mTrackName = ((A8CollectDetailActivity) mContext).getTrackName();
                        mTrackArtist = ((A8CollectDetailActivity) mContext).getTrackArtist();
                        mTrackCoverUrl = ((A8CollectDetailActivity) mContext).getTrackCoverUrl();
                    }

                    if (isAdded()){
                        LogUtil.e(TAG,"loardurl"+url);
                        LogUtil.e(TAG,"title"+title);
                        LogUtil.d(TAG, "mUrl = " + mUrl);
                        // A second tap on the same link opens nothing more. Because mUrl is
                        // static, a link that one instance has just opened is also blocked for
                        // every other instance until onDestroyView clears it.
                        if (mUrl == null || !mUrl.equals(url)) {
                            mUrl = url;
                            Intent intent = new Intent(mContext, A8CollectDetailActivity.class);
                            intent.putExtra("loadUrl", url);
                            intent.putExtra("title", title);
                            LogUtil.e(TAG,"displayCategoryView"+displayCategoryView);
                            intent.putExtra("displayCategoryView",true);
                            intent.putExtra("fragment_type", 1);
                            intent.putExtra("track_name", mTrackName);
                            intent.putExtra("track_artist", mTrackArtist);
                            intent.putExtra("track_cover_url", mTrackCoverUrl);
                            intent.putExtra("displayAddToPlaylist",displayAddToPlaylist);
                            intent.putExtra("from", mIsFromFlyme);
                            startActivity(intent);
                        }

                    }
                }

                return true;
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
        // The matching page gets extra bottom space before it loads.
        if (mLoadUrl.contains(FLYME_AITINGR_ADIO_LISTS_URL_STR)) {
            adjustFlyMeAittingRadioListsView(viewGroup, mWebView);
        }
        mWebView.loadUrl(mLoadUrl);

    }

    /**
     * Implemented by the host. OnCategoryViewClicked runs on the UI thread after the page calls
     * closeCategoryView, and setActivityTitle receives the playlist name from getTrackList.
     */
    public interface OnWebViewClickedListener {

        void OnCategoryViewClicked();

        void setActivityTitle(String title);

    }

    /**
     * The icon changes only at the next changeTitleColor call, not right away.
     */
    public void setIsAddToPlaylist(boolean isAddToPlaylist) {
        isAddToPlayList = isAddToPlaylist;
    }

}
