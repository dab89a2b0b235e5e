/*
 * Hosts a WebView that shows the page from AssetsHelper.getWebResUrl and feeds it album, track and
 * radio data fetched through the CommonRequest SDK. Page script calls the bridge object named
 * Lifekit: each requestX method posts a coded message to a private HandlerThread, whose handler
 * starts an SDK request. The result is serialized with Gson into a field, and a script run on the
 * UI thread makes the page call the matching sendX getter to pull that string. The home tab and
 * the radio tab are built by chains of messages, where each result stores one section and asks for
 * the next; the home result is also cached in a file tagged with today's date. Links clicked in
 * the page never navigate in place: same-origin ones open a new A8CollectDetailActivity. Track
 * lists loaded for play pages also replace mPlayList, which play() sends to a music service
 * together with the chosen index.
 */
package com.meizu.lifekit.a8.device.ximalaya;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.StatusbarColorUtils;
import com.meizu.lifekit.a8.device.A8CollectDetailActivity;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.AssetsHelper;
import com.meizu.lifekit.a8.device.util.FileService;
import com.meizu.lifekit.a8.device.util.LocationMgr;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.xiami.XiamiFragment;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.utils.common.AppUtil;
import com.meizu.lifekit.utils.common.DensityUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankAlbumList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankTrackList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class XimalayaFragment extends Fragment {
    private static final String TAG = XimalayaFragment.class.getSimpleName();

    /**
     * Created once in onCreate and kept for the fragment's whole life: onCreateView re-adds it,
     * onDestroyView detaches it, and onDestroy destroys and nulls it. That null is the signal the
     * handler and every UI runnable check before touching it.
     */
    private WebView mWebView;
    private WebViewClient mWebViewClient;
    /**
     * Host activity, set in initData and again in onAttach when still null. It supplies views,
     * dialogs, runOnUiThread and startService, and several SDK callbacks cast it to
     * A8CollectDetailActivity.
     */
    private Activity mContext;
    private HandlerThread mHandlerThread;
    /**
     * Handler on mHandlerThread's looper. Every SDK request is started from its handleMessage, and
     * the home and radio chains hand each result back to it under the next message code.
     */
    private Handler mHandler;
    private Message mMsg;
    private Gson mGson;
    private Map<String, Object> mBannerMap;
    private String mBannerData;
    private String mAlbumBannerData;
    private String mColumnBannerData;
    /**
     * Home tab JSON, either read from the cache file by requestHomeTabData or built from
     * mAllDataMap by message 82; sendHomeTabData returns it to the page.
     */
    private String mAllData;
    /**
     * Home sections keyed by name ("banner", "guessLike", "nover", "crossTalk" and so on). It is
     * written on the handler thread and serialized when message 82 adds the last section and the
     * "date" key.
     */
    private Map<String, Object> mAllDataMap;
    private String mCrossTalkData;
    private String mNovelData;
    private String mProgramData;
    private String mTalkShowData;
    private String mAllGussLikeData;
    /**
     * Radio tab sections (localRadio, countryRadio, provinceRadio, networkRadio), filled by
     * messages 36 to 39 and serialized into mRadioData by the last one.
     */
    private Map<String, Object> mRadioMap;
    private String mRadioData;
    private String mAllLocalRadioData;
    private String mAllCountryRadioData;
    private String mAllNetworkRadioData;
    private String mRadioScheduleData;
    private String mRadioProgramData;
    private String mRankListData;
    private String mRankAlbumData;
    private String mRankTrackData;
    private String mProvinceData;
    private String mCategoriesData;
    private String mAllDataByCategoryId;
    private String mHotWordsData;
    private String mTagsByCategoryId;
    private String mTracksByIdData;
    private String mSearchedTracksData;
    private String mSearchedAlbumsData;
    private String mSearchedRadiosData;
    private String mTracksBannerData;
    private String mAllProvinceRadioData;
    private String mSearchAllData;
    /**
     * Reused across searches: each full search overwrites its three keys, and the map is
     * serialized only after the album, track and radio requests have all succeeded.
     */
    private Map<String, Object> mAllSearchDataMap;
    /**
     * Payload for play(): the current list, the chosen index and the play mode, turned into one
     * JSON string for the music service.
     */
    private Map<String, Object> mPlayListMap;
    /**
     * Today's date as yyyy-MM-dd in the default locale. It is stored in the home JSON under "date"
     * and compared with the cached copy to decide whether a refetch is needed.
     */
    private String mCurDate;
    private ImageView mIvAddPlaylist;
    /**
     * Current playable list. Each successful track, schedule or search-track load replaces it with
     * the result of XimalayaUtil.setPlayList; getCurrentPlayList returns it and play() sends it.
     */
    private PlayList mPlayList;
    private PlayList mAlbumTrackList;

    /**
     * Last URL opened in a detail activity. Being static, it is shared by every instance of this
     * fragment; clicking the same URL again opens nothing until onDestroy resets it to null.
     */
    private static String mUrl = null;
    /**
     * The SDK request object from CommonRequest.getInstanse(). Its default page size is shared
     * state, so each paged fetch sets it right before its own request.
     */
    private static CommonRequest mCommonRequest;

    /**
     * Start page for the WebView. setLoadUrl can replace it only before initUi loads it, and the
     * touch handler also tests it for play.html.
     */
    private String mLoadUrl = AssetsHelper.getWebResUrl(A8Application.getContext(), "/a8_ximalaya/index.html");
    private ImageView mIvBack;
    private TextView mTvTitle;

    /**
     * Latch: once the title bar turns translucent it stays so, and onTouch skips all further
     * checks for the rest of the fragment's life.
     */
    private boolean mIsTransparent = false;
    /**
     * Y of the last ACTION_DOWN in view pixels; ACTION_UP compares against it to detect an upward
     * swipe.
     */
    private float mDownY = 0;
    private XiamiFragment.OnWebViewClickedListener mOnWebViewClickedListener;

    private String mTrackName;
    private String mTrackArtist;
    private String mTrackCoverUrl;

    /**
     * Built on first need and then reused, both by the link handler and by getAllHomeTabData when
     * Wi-Fi is off.
     */
    private LifeKitAlertDialog mWifiDialog;
    /**
     * Province code for local radio requests, from the last known location or a fixed default in
     * initData.
     */
    private int mLocalProvinceCode;
    /**
     * Last id and index given to updateCollectTrackIndex. They are sent again after each play page
     * load, so the highlighted track survives the page redrawing its list.
     */
    private long mTrackId;
    private int mTrackIndex;

    /**
     * Chooses which add-to-playlist icon changeTitleColor draws; set from outside by
     * setIsAddToPlaylist.
     */
    private boolean isAddToPlayList = false;

    /**
     * The lists exist before onCreate, so getCurrentPlayList returns a non-null list even before
     * any data loads; initData later replaces mPlayListMap with a fresh map.
     */
    public XimalayaFragment() {
        mPlayList = new PlayList();
        mAlbumTrackList = new PlayList();
        mPlayListMap = new HashMap<>();
    }

    /**
     * initData must run first, because it sets mContext, which the findViewById calls below use.
     * The WebView is built on the application context, and the back icon and title come from the
     * host activity's layout, so that layout must hold iv_back and tv_title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        mWebView = new WebView(A8Application.getContext());
        mIvBack = (ImageView) mContext.findViewById(R.id.iv_back);
        mTvTitle = (TextView) mContext.findViewById(R.id.tv_title);
    }

    /**
     * Nulling the WebView first makes any later handler message or queued UI runnable return
     * early. Quitting the thread stops the handler loop, and clearing the static mUrl lets the
     * same link open again from a new instance.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mUrl = null;
        super.onDestroy();
    }

    /**
     * Prepares everything the bridge needs before the WebView loads: today's date, the result
     * maps, the SDK with its HTTP settings, the handler thread with its message switch, and the
     * local province code.
     */
    private void initData() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        mCurDate = formatter.format(curDate);
        LogUtil.e(TAG, "mCurDate == " + mCurDate);

        mContext = getActivity();

        mBannerMap = new HashMap<>();
        mAllDataMap = new HashMap<>();
        mRadioMap = new HashMap<>();
        mPlayListMap = new HashMap<>();
        mAllSearchDataMap = new HashMap<>();
        // The SDK is initialised with the host activity and an app secret before any request can
        // be made.
        mCommonRequest = CommonRequest.getInstanse();
        mCommonRequest.init(mContext, "YOUR_XIMALAYA_APP_SECRET");
        mGson = new Gson();

        // Connection and read timeouts are both set to 10000 in the SDK's Config before it is
        // applied to the request object.
        Config config = new Config();
        config.useProxy = false;
        config.proxyHost = "192.168.3.1";
        config.proxyPort = 1080;
        config.authorization = "YOUR_PROXY_AUTHORIZATION";
        config.connectionTimeOut = 10000;
        config.readTimeOut = 10000;
        mCommonRequest.setHttpConfig(config);

        // SDK calls and JSON building start on this thread rather than the UI thread; each page
        // update is posted back with runOnUiThread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A null WebView means onDestroy has run, so any message still queued is dropped
                // instead of starting a request for a page that no longer exists.
                if (mWebView == null) {
                    return;
                }
                // Codes fall into three groups. Entry points posted by the bridge (17, 34, 35, 40
                // to 73 and 4609) start one request each. The home chain runs 33, 20, 22, 23, 24,
                // 25, 80, 82, each step storing the last result and requesting the next category.
                // The radio chain runs 36, 37, 38, 39. Any other code does nothing.
                switch (msg.what) {
                    case 17:
                        getAllHomeTabData();
                        break;
                    case 19:
                        // The banner request runs beside the chain and does not advance it, so the
                        // banner is in the saved JSON only if it is stored before message 82
                        // serializes the map.
                        mAllDataMap.put("banner", msg.obj);
                        break;
                    case 20:
                        mAllDataMap.put("nover", msg.obj);
                        getHomeInfo("12", 22);//crossTalk
                        break;
                    case 22:
                        mAllDataMap.put("crossTalk", msg.obj);
                        getHomeInfo("1", 23);//news
                        break;
                    case 23:
                        mAllDataMap.put("news", msg.obj);
                        getHomeInfo("4", 24);//entertainment 娱乐
                        break;
                    case 24:
                        mAllDataMap.put("entertainment", msg.obj);
                        getHomeInfo("10", 25);//emotional
                        break;
                    case 25:
                        mAllDataMap.put("emotional", msg.obj);
                        getHomeInfo("9", 80);//history
                        break;
                    case 33:
                        // Entry to the category chain. When the guess-like request fails the
                        // message arrives with a null obj, so null is stored and the chain still
                        // goes on.
                        mAllDataMap.put("guessLike", msg.obj);
                        getHomeInfo("3", 20);//nover
                        break;
                    case 34:
                        getCategoriesData();
                        break;
                    case 35:
                        // 电台也要获取三条数据
                        getRadioData();
                        break;
                    // Radio chain: each step stores one radio_type result and asks for the next,
                    // ending at 39, which serializes the four results.
                    case 36://localPro
                        mRadioMap.put("localRadio", msg.obj);
                        getRadioTypeData(1, -1, 37);//countryRadio
                        break;
                    case 37://countryRadio
                        mRadioMap.put("countryRadio", msg.obj);
                        // Province radio always asks for 110000, the same value initData uses when
                        // there is no location, not the local province code.
                        getRadioTypeData(2, 110000, 38);//provinceRadio
                        break;
                    case 38://provinceRadio
                        mRadioMap.put("provinceRadio", msg.obj);
                        getRadioTypeData(3, -1, 39);//networkRadio
                        break;
                    case 39://networkRadio
                        mRadioMap.put("networkRadio", msg.obj);
                        mRadioData = mGson.toJson(mRadioMap);
                        // The page is told to load on the UI thread; the script makes it call
                        // sendRadioData, which returns the string just built.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    String js = "A8_fm.radios.loadPage(Lifekit.sendRadioData())";
                                    mWebView.loadUrl("javascript:" + js);
                                }
                            }
                        });
                        break;
                    case 40:
                        // Paged requests carry their arguments in the message Bundle. A key that
                        // is absent reads as 0 for getInt and null for getString.
                        Bundle bundle1 = msg.getData();
                        getAllLocalRadioData(bundle1.getInt("page"), bundle1.getInt("limit_size"));
                        break;
                    case 41:
                        Bundle bundle2 = msg.getData();
                        getAllCountryRadioData(bundle2.getInt("page"), bundle2.getInt("limit_size"));
                        break;
                    case 48:
                        Bundle bundle4 = msg.getData();
                        getAllProvinceRadioData(bundle4.getInt("page"), bundle4.getInt("province_code"), bundle4.getInt("limit_size"));
                        break;
                    case 49:
                        Bundle bundle5 = msg.getData();
                        getAllNetworkRadioData(bundle5.getInt("page"), bundle5.getInt("limit_size"));
                        break;
                    case 50:
                        getProvinceData();
                        break;
                    case 51:
                        // arg1 carries the radio id set by requestRadioScheduleData.
                        getRadioSchedule(msg.arg1);
                        break;
                    case 53:
                        getRankListData();
                        break;
                    case 54:
                        Bundle bundle6 = msg.getData();
                        getRankListAlbumData(bundle6.getString("rank_key"), bundle6.getInt("page"), bundle6.getInt("limit_size"));
                        break;
                    case 55:
                        Bundle bundle7 = msg.getData();
                        getRankListTrackData(bundle7.getString("rank_key"), bundle7.getInt("page"), bundle7.getInt("limit_size"));
                        break;
                    case 56:
                        Bundle bundle8 = msg.getData();
                        getTracksbyAlbumIdData(bundle8.getInt("album_id"), bundle8.getInt("page"), bundle8.getInt("limit_size"));
                        break;
                    case 57:
                        Bundle bundle9 = msg.getData();
                        getAllGuessLikeData(bundle9.getInt("page"), bundle9.getInt("limit_size"));
                        break;
                    case 64:
                        Bundle bundle12 = msg.getData();
                        int page = bundle12.getInt("page");
                        int categoryId = bundle12.getInt("category_id");
                        int limitSize = bundle12.getInt("limit_size");
                        String tagName = bundle12.getString("tag_name");
                        getAllDataByIdAndTag(categoryId, page, limitSize, tagName);
                        break;
                    case 65:
                        Bundle bundle13 = msg.getData();
                        getTagsByCategoryId(bundle13.getInt("category_id"), bundle13.getInt("type"));
                        break;
                    case 66:
                        // obj is the count string from requestHotwords.
                        getHotWordsData((String) msg.obj);
                        break;
                    case 67:
                        Bundle bundle14 = msg.getData();
                        // Search pages travel as strings here, unlike the int pages of the other
                        // list requests.
                        getSearchedAlbumData(bundle14.getString("keyword"), bundle14.getString("page"), bundle14.getInt("limit_size"));
                        break;
                    case 68:
                        Bundle bundle15 = msg.getData();
                        getSearchedTracksData(bundle15.getString("keyword"), bundle15.getString("page"), bundle15.getInt("limit_size"));
                        break;
                    case 69:
                        Bundle bundle16 = msg.getData();
                        getSearchedRadiosData(bundle16.getString("keyword"), bundle16.getString("page"), bundle16.getInt("limit_size"));
                        break;
                    case 70:
                        Bundle bundle17 = msg.getData();
                        getColumnBannerData(bundle17.getInt("album_id"), bundle17.getInt("page"), bundle17.getInt("limit_size"));
                        break;
                    case 71:
                        Bundle bundle18 = msg.getData();
                        getBannerAlbumData(bundle18.getInt("album_id"), bundle18.getInt("page"), bundle18.getInt("limit_size"));
                        break;
                    case 72:
                        getTracksByTrackIdData(msg.arg1);
                        break;
                    case 73:
                        Bundle bundle19 = msg.getData();
                        // Full search: albums, then tracks, then radios, one after another, all
                        // under the same keyword.
                        loadAllSearchData(bundle19.getString("keyword"), bundle19.getInt("limit_size"));
                        break;
                    case 80:
                        mAllDataMap.put("history", msg.obj);
                        getHomeInfo("6", 82);//childrenStory
                        break;
                    case 82:
                        // Last home step: adds today's date, serializes the map, tells the page,
                        // then writes the same JSON to the cache file that requestHomeTabData
                        // reads. A write failure is only logged, since the page has already been
                        // updated.
                        mAllDataMap.put("childrenStory", msg.obj);
                        mAllDataMap.put("date", mCurDate);
                        mAllData = mGson.toJson(mAllDataMap);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    String js = "A8_fm.home.loadPage(Lifekit.sendHomeTabData())";
                                    mWebView.loadUrl("javascript:" + js);
                                }
                            }
                        });
                        FileService fileService = new FileService(mContext);
                        try {
                            fileService.save("XimalayaHomeData.json", mAllData);
                            LogUtil.d(TAG, "写入数据");
                        } catch (IOException e) {
                            LogUtil.e(TAG, "error == " + e.getMessage());
                        }
                        break;
                    case 4609:
                        // The colour name comes from page script through the bridge;
                        // changeTitleColor applies it on the UI thread.
                        String color = (String) msg.obj;
                        changeTitleColor(color);
                        break;
                }
            }
        };

        // The province for local radio comes from the last full location, and
        // A8Util.getProvinceCode maps the province name to the code used in radio_type 2 requests.
        BDLocation bDLocation = LocationMgr.getInstance().getLastFullLocation();
        LogUtil.e(TAG, "bDLocation = " + bDLocation);
        if (bDLocation != null) {
            mLocalProvinceCode = A8Util.getProvinceCode(bDLocation.getProvince());
        } else {
            mLocalProvinceCode = 110000;//无定位信息时默认北京电台
        }
    }

    /**
     * onAttach runs before onCreate, so mContext is usually set here first. The click listener is
     * kept only when the activity implements it; closeCategoryView relies on it being set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mContext == null) {
            mContext = getActivity();
        }
        if (mContext instanceof XiamiFragment.OnWebViewClickedListener) {
            mOnWebViewClickedListener = (XiamiFragment.OnWebViewClickedListener) mContext;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each call inflates a new layout and adds the long-lived WebView to it. mIvAddPlaylist is
     * looked up in the activity, not in this layout, and initUi then configures the WebView and
     * loads mLoadUrl.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_meizu_a8_ximalaya, container, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);
        mWebView.setId(R.id.webview_ximalaya);
        viewGroup.addView(mWebView);
        mWebView.setVerticalScrollBarEnabled(false);
        mIvAddPlaylist = (ImageView) mContext.findViewById(R.id.iv_add_to_playlist);
        initUi();
        return viewGroup;
    }

    @Override
    public void onDestroyView() {
        // The WebView outlives the view hierarchy, so it must leave its old parent here; addView
        // in the next onCreateView would throw for a child that still has a parent.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        super.onDestroyView();
    }

    /**
     * Takes effect only if called before onCreateView runs initUi, which loads the URL once.
     */
    public void setLoadUrl(String url) {
        this.mLoadUrl = url;
    }

    /**
     * Configures the WebView, installs the bridge and the link and touch handling, then loads
     * mLoadUrl. It runs on the UI thread from onCreateView.
     */
    private void initUi() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        // Offline, cached content is used when present and the network only as a fallback; online,
        // the default mode is used.
        if (!AppUtil.isNetworkConnected(mContext)) {//有网的时候加载最新数据，没网的时候加载缓存数据
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        }
        webSettings.setDomStorageEnabled(true);//开启DomStorage缓存
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);//开启缓存机制
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Remote debugging is turned on only for builds with the debuggable flag, and only on API
        // 19 and up, where the static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean debuggable = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }

        // The name "Lifekit" must match the object every injected script calls, such as
        // Lifekit.sendHomeTabData().
        mWebView.addJavascriptInterface(new XimalayaDataInterface(), "Lifekit");

        mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebView != null) {
                    LogUtil.d(TAG, "url==" + mWebView.getUrl());
                }

                if (mIvAddPlaylist != null) {
                    // The icon shows on play.html pages, then the query check below hides it again
                    // when type is radio. A play.html page with type=radio ends hidden; one with
                    // type=album stays visible.
                    if (url.contains("play.html")) {
                        mIvAddPlaylist.setVisibility(View.VISIBLE);
                    } else {
                        mIvAddPlaylist.setVisibility(View.GONE);
                    }

                    try {
                        // A URL that does not parse is only logged, and the visibility chosen
                        // above stays.
                        List<NameValuePair> uriValues = URLEncodedUtils.parse(new URI(url), "UTF-8");
                        for (NameValuePair param : uriValues) {
                            if (param.getName().equals("type") && param.getValue().equals("radio")) {
                                // 此时加载的为电台列表详情页
                                mIvAddPlaylist.setVisibility(View.GONE);
                            }
                        }
                    } catch (URISyntaxException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                }

                if (mWebView != null) {
                    // The listener is set again on every finished page; each new one replaces the
                    // old.
                    mWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Focus is requested on every touch so the WebView receives key input
                            // for page fields.
                            mWebView.requestFocus();
                            // 标题栏尚未变为透明背景时才进行以下判断
                            if (!mIsTransparent) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        // 按在顶部banner区域时禁止父布局拦截触摸事件
                                        mDownY = event.getY();
                                        // 190dp converted to pixels marks the height of the top
                                        // banner. Touches that go down above it keep the parent
                                        // from taking the gesture, so a horizontal banner swipe
                                        // reaches the page; lower touches let the parent scroll as
                                        // usual.
                                        int bannerDpHeight = DensityUtil.dip2px(mContext, 190);
                                        if (mDownY < bannerDpHeight) {
                                            mWebView.requestDisallowInterceptTouchEvent(true);
                                        } else {
                                            mWebView.requestDisallowInterceptTouchEvent(false);
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // 播放页中手指向上移动时，标题栏改为半透明背景
                                        if (event.getY() - mDownY < 0 && mLoadUrl.contains("play.html")) {
                                            mContext.findViewById(R.id.rl_title).setBackgroundResource(R.color.black_alpha_10);
                                            mIsTransparent = true;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Returning false leaves the event to the WebView's own handling, so
                            // scrolling and taps still work.
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Always returns true, so the WebView never navigates in place. A link either shows
            // the Wi-Fi dialog or opens in a new A8CollectDetailActivity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "ximalayaurl==" + url);
                // With no Wi-Fi nothing opens; the dialog's positive button opens the system Wi-Fi
                // settings.
                if (!AppUtil.isWifiConnected(mContext)) {
                    if (mWifiDialog == null) {
                        mWifiDialog = new LifeKitAlertDialog(mContext);
                        mWifiDialog.setMessage(R.string.turn_on_wifi_tips);
                        mWifiDialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                        });
                    }
                    mWifiDialog.show();
                } else {
                    String title = null;
                    String showCategoryView = null;
                    String type = null;
                    boolean displayCategoryView = true;
                    try {
                        // Reads the title, showCategoryView and type query parameters; a URL that
                        // fails to parse leaves all three null.
                        List<NameValuePair> uriValues = URLEncodedUtils.parse(new URI(url), "UTF-8");
                        for (NameValuePair param : uriValues) {
                            if (param.getName().equals("title")) {
                                title = param.getValue();
                            }
                            if (param.getName().equals("showCategoryView")) {
                                showCategoryView = param.getValue();
                            }
                            if (param.getName().equals("type")) {
                                type = param.getValue();
                            }
                        }
                    } catch (URISyntaxException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }

                    // A query holding showCategoryView with type=rank gives false, as does any URL
                    // lacking showCategoryView; only a present showCategoryView with another type
                    // or none gives true.
                    if (showCategoryView == null || (type != null && type.equals("rank"))) {
                        displayCategoryView = false;
                    }
                    // Copies the now-playing name, artist and cover from whichever of the two host
                    // activities this is, so the new activity can show the playing state; other
                    // hosts keep the previous values.
                    if (mContext instanceof MusicHomeActivity) {
                        mTrackName = ((MusicHomeActivity) mContext).getTrackName();
                        mTrackArtist = ((MusicHomeActivity) mContext).getTrackArtist();
                        mTrackCoverUrl = ((MusicHomeActivity) mContext).getTrackCoverUrl();
                    } else if (mContext instanceof A8CollectDetailActivity) {
                        mTrackName = ((A8CollectDetailActivity) mContext).getTrackName();
                        mTrackArtist = ((A8CollectDetailActivity) mContext).getTrackArtist();
                        mTrackCoverUrl = ((A8CollectDetailActivity) mContext).getTrackCoverUrl();
                    }

                    // 当mUrl不为空并且url和mUrl相同时，阻止跳转
                    if (isAdded() && isSameOrigin(url) && (mUrl == null || !mUrl.equals(url))) {
                        mUrl = url;
                        Intent intent = new Intent(mContext, A8CollectDetailActivity.class);
                        intent.putExtra("loadUrl", url);
                        intent.putExtra("title", title);
                        intent.putExtra("displayCategoryView", displayCategoryView);
                        // fragment_type 2 tells the opened activity which fragment kind to host
                        // for this page.
                        intent.putExtra("fragment_type", 2);
                        // 用于显示播放中的状态
                        intent.putExtra("track_name", mTrackName);
                        intent.putExtra("track_artist", mTrackArtist);
                        intent.putExtra("track_cover_url", mTrackCoverUrl);
                        startActivity(intent);
                    }
                }
                return true;
            }
        };

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.loadUrl(mLoadUrl);
    }

    /**
     * Compares scheme without case and then authority (host and port) with mLoadUrl. Two file URLs
     * with no host both have a null authority and match; a target whose scheme differs from the
     * start page's returns false; a null or unparsable URL returns false.
     */
    private boolean isSameOrigin(String url) {
        if (url == null || mLoadUrl == null) {
            return false;
        }
        try {
            URI target = new URI(url);
            URI base = new URI(mLoadUrl);
            String targetScheme = target.getScheme();
            String baseScheme = base.getScheme();
            if (targetScheme == null || baseScheme == null || !targetScheme.equalsIgnoreCase(baseScheme)) {
                return false;
            }
            String targetAuthority = target.getAuthority();
            String baseAuthority = base.getAuthority();
            return targetAuthority == null ? baseAuthority == null : targetAuthority.equalsIgnoreCase(baseAuthority);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Stores the pair so later play-page loads can apply it again, then runs the page script: id
     * 123 and index 4 give A8_fm.util.updateSongActive(123,4). WebView.loadUrl must be called on
     * the UI thread; the callbacks here call this inside runOnUiThread.
     */
    public void updateCollectTrackIndex(long id, int index) {
        mTrackId = id;
        mTrackIndex = index;
        String js = "A8_fm.util.updateSongActive(" + id + "," + index + ")";
        Log.d(TAG, "更新歌单index=" + js);
        if (mWebView != null) {
            mWebView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Returns the field itself, so the caller sees later replacements only by calling again.
     */
    public PlayList getCurrentPlayList() {
        return mPlayList;
    }

    /**
     * The object page script sees as Lifekit. Each requestX posts a message and returns at once;
     * when data is ready, native code runs a script that calls the matching sendX, which returns
     * the JSON string kept in a field. Bridge methods run off the UI thread, so any view work
     * inside them goes through runOnUiThread.
     */
    private class XimalayaDataInterface {

        /**
         * Holder for the message being built; each request method overwrites it before sending.
         */
        Message msg;

        /**
         * The cached home JSON is shown at once when it is not empty. An empty cache starts a
         * network fetch instead. If the cached date is not today the fetch message is also sent.
         */
        @JavascriptInterface
        public void requestHomeTabData() {
            LogUtil.e(TAG, "ximalaya 页面请求数据");
            FileService fileService = new FileService(mContext);
            try {
                // The fetch message is made before the read so every branch below, including the
                // catch blocks, can send it.
                msg = mHandler.obtainMessage();
                msg.what = 17;
                String data = fileService.read("XimalayaHomeData.json");
                mAllData = data;
                LogUtil.e(TAG, "本地的备份数据为" + data);
                if (!data.isEmpty()) {
                    LogUtil.e(TAG, "same data ! not need to update");
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView != null) {
                                String js = "A8_fm.home.loadPage(Lifekit.sendHomeTabData())";
                                mWebView.loadUrl("javascript:" + js);
                            }
                        }
                    });
                }

                // An empty string is not valid JSON and throws JSONException, so an empty cache
                // continues in the JSON catch branch below, which alone sends the fetch message.
                JSONObject obj = new JSONObject(data);
                String date = obj.getString("date");
                LogUtil.e(TAG, "date == " + date);
                // A cache written on an earlier day carries that day's date, which differs from
                // mCurDate, so message 17 fetches fresh data while the old data stays on screen; a
                // cache from today sends nothing.
                if (!mCurDate.equals(date)) {
                    mHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "获取本地数据出错 e = " + e.getMessage());
                try {
                    String data = fileService.read("XimalayaHomeData.json");
                    mAllData = data;
                    if (!data.isEmpty()) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    String js = "A8_fm.home.loadPage(Lifekit.sendHomeTabData())";
                                    mWebView.loadUrl("javascript:" + js);
                                }
                            }
                        });
                    } else {
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e1) {
                    mHandler.sendMessage(msg);
                    LogUtil.e(TAG, "获取本地数据出错 e1 = " + e.getMessage());
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "解析json出错 e = " + e.getMessage());
                try {
                    String data = fileService.read("XimalayaHomeData.json");
                    mAllData = data;
                    if (!data.isEmpty()) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    String js = "A8_fm.home.loadPage(Lifekit.sendHomeTabData())";
                                    mWebView.loadUrl("javascript:" + js);
                                }
                            }
                        });
                    } else {
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e1) {
                    mHandler.sendMessage(msg);
                    LogUtil.e(TAG, "解析json出错 e1 = " + e.getMessage());
                }
            }
        }

        @JavascriptInterface
        public String sendHomeTabData() {
            return mAllData;
        }

        @JavascriptInterface
        public void requestCategoriesData() {
            msg = mHandler.obtainMessage();
            msg.what = 34;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendCategoriesData() {
            return mCategoriesData;
        }

        @JavascriptInterface
        public void requestRadioData() {
            msg = mHandler.obtainMessage();
            msg.what = 35;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void changeTitleColor(String color) {
            Message message = mHandler.obtainMessage();
            message.what = 4609;
            message.obj = color;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public String sendRadioData() {
            return mRadioData;
        }

        @JavascriptInterface
        public void requestAllLocalRadioData(int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 40;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAllLocalRadioData() {
            return mAllLocalRadioData;
        }

        // 由页面调用以下两个方法来隐藏或显示分类栏
        @JavascriptInterface
        public void hideCategory() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout rlSelectCategory = (LinearLayout) mContext.findViewById(R.id.rl_select_category);
                    rlSelectCategory.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void displayCategory() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout rlSelectCategory = (LinearLayout) mContext.findViewById(R.id.rl_select_category);
                    rlSelectCategory.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void requestAllCountryRadioData(int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 41;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAllCountryRadioData() {
            return mAllCountryRadioData;
        }

        @JavascriptInterface
        public void requestProvinceData() {
            msg = mHandler.obtainMessage();
            msg.what = 50;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendProvinceData() {
            return mProvinceData;
        }

        @JavascriptInterface
        public void requestAllProvinceRadioData(int page, int provinceCode, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("page", page);
            bundle.putInt("province_code", provinceCode);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 48;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAllProvinceRadioData() {
            return mAllProvinceRadioData;
        }

        @JavascriptInterface
        public void requestAllNetWorkRadioData(int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.what = 49;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAllNetWorkRadioData() {
            return mAllNetworkRadioData;
        }

        @JavascriptInterface
        public void requestRadioScheduleData(int radioId) {
            msg = mHandler.obtainMessage();
            msg.arg1 = radioId;
            msg.what = 51;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendRadioScheduleData() {
            return mRadioScheduleData;
        }

        @JavascriptInterface
        public void requestRankListData() {
            msg = mHandler.obtainMessage();
            msg.what = 53;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendRankListData() {
            return mRankListData;
        }

        @JavascriptInterface
        public void requestRankAlbumData(String rankKey, int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("rank_key", rankKey);
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 54;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendRankAlbumData() {
            return mRankAlbumData;
        }

        @JavascriptInterface
        public void requestRankTrackData(String rankKey, int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("rank_key", rankKey);
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 55;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendRankTrackData() {
            return mRankTrackData;
        }

        @JavascriptInterface
        public void requestGetTracksData(int albumId, int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("album_id", albumId);
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 56;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendGetTracksData() {
            return mTracksByIdData;
        }

        @JavascriptInterface
        public void requestAllGuessLikeData(int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 57;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAllGuessLikeData() {
            return mAllGussLikeData;
        }

        @JavascriptInterface
        public void requestAllDataByCategoryId(int categoryId, int page, int limitSize, String tagName) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", categoryId);
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            LogUtil.e(TAG, "tagName === " + tagName);
            bundle.putString("tag_name", tagName);
            msg.what = 64;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAllDataByCategoryId() {
            return mAllDataByCategoryId;
        }

        @JavascriptInterface
        public void requestTagsDataByCategoryId(int categoryId, int type) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", categoryId);
            bundle.putInt("type", type);
            msg.setData(bundle);
            msg.what = 65;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendTagsDataByCategoryId() {
            return mTagsByCategoryId;
        }

        @JavascriptInterface
        public void requestHotwords(String count) {
            msg = mHandler.obtainMessage();
            msg.obj = count;
            msg.what = 66;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendHotWords() {
            return mHotWordsData;
        }

        /**
         * Fills the activity's search box with the keyword, cursor at the end, on the UI thread,
         * then starts the three-part search. keyWord must not be null, since its length is read.
         */
        @JavascriptInterface
        public void requestAllSearchData(final String keyWord, int limitSize) {
            // 使搜索框显示关键词
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditText searchEditText = (EditText) mContext.findViewById(R.id.et_search);
                    searchEditText.setText(keyWord);
                    searchEditText.setSelection(keyWord.length());
                }
            });
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyWord);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 73;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAllSearchData() {
            return mSearchAllData;
        }

        @JavascriptInterface
        public void requestSearchedAlbumsData(String keyWord, String page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyWord);
            bundle.putString("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 67;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendSearchedAlbumsData() {
            return mSearchedAlbumsData;
        }

        @JavascriptInterface
        public void requestSearchedTracksData(String keyword, int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            bundle.putString("page", "" + page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 68;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendSearchedTracksData() {
            return mSearchedTracksData;
        }

        @JavascriptInterface
        public void requestSearchedRadiosData(String keyword, String page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            bundle.putString("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 69;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendSearchedRadiosData() {
            return mSearchedRadiosData;
        }

        @JavascriptInterface
        public void requestColumnBannerData(int columnId, int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("album_id", columnId);
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 70;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendColumnBannerData() {
            return mColumnBannerData;
        }

        @JavascriptInterface
        public void requestAlbumBannerData(int albumId, int page, int limitSize) {
            msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("album_id", albumId);
            bundle.putInt("page", page);
            bundle.putInt("limit_size", limitSize);
            msg.setData(bundle);
            msg.what = 71;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendAlbumBannerData() {
            return mAlbumBannerData;
        }

        @JavascriptInterface
        public void requestTracksBannerData(int trackId) {
            msg = mHandler.obtainMessage();
            msg.arg1 = trackId;
            msg.what = 72;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String sendTracksBannerData() {
            return mTracksBannerData;
        }

        @JavascriptInterface
        public void playCollect(long id, int index) {
            play(index);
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

    }

    /**
     * Runs on the handler thread for message 17. Without Wi-Fi it only shows the dialog, built and
     * shown on the UI thread, and fetches nothing. Otherwise it starts two requests side by side:
     * the banner result comes back as 19 and is only stored, while the guess-like result comes
     * back as 33 and starts the category chain.
     */
    private void getAllHomeTabData() {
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
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
            mWifiDialog.show();
                }
            });
        } else {

            Map<String, String> discoverryMap = new HashMap<>();
            discoverryMap.put("image_scale", "2");
            CommonRequest.getDiscoveryBannerList(discoverryMap, new IDataCallBack<DiscoveryBannerList>() {
                @Override
                public void onSuccess(DiscoveryBannerList discoveryBannerList) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 19;
                    msg.obj = discoveryBannerList.getBannerList();
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG, "discoveryBannerList i === " + i + "s === " + s);
                }
            });

            Map<String, String> guessLikeMap = new HashMap<>();
            // Page size 3 is set on the shared request object before the guess-like call;
            // getHomeInfo sets it again before each category.
            mCommonRequest.setDefaultPagesize(3);
            CommonRequest.getGuessLikeAlbum(guessLikeMap, new IDataCallBack<GussLikeAlbumList>() {
                @Override
                public void onSuccess(GussLikeAlbumList gussLikeAlbumList) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 33;
                    msg.obj = gussLikeAlbumList.getAlbumList();
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG, "gussLikeAlbumList i === " + i + "s === " + s);
                    // An empty 33 still starts the chain, so the home tab loads without that
                    // section; a banner error sends nothing and leaves the chain alone.
                    mHandler.sendEmptyMessage(33);
                }
            });
        }
    }

    /**
     * The result comes back on the handler as message `type`. The chain in handleMessage depends
     * on that code to know which key to store and which category to fetch next. On error the
     * message is sent without a result, so the chain goes on without that category.
     */
    public void getHomeInfo(final String categoryId, final int type) {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", categoryId);
        CommonRequest.getInstanse().setDefaultPagesize(3);
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                Message msg = mHandler.obtainMessage();
                msg.what = type;
                msg.obj = albumList;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "albumList i === " + i + "s === " + s + " categoryId = " + categoryId);
                // sendEmptyMessage leaves obj null, so handleMessage stores null under that
                // section's key.
                mHandler.sendEmptyMessage(type);
            }
        });
    }

    /**
     * The list is wrapped under "categoryList" before serializing. An error is only logged, so the
     * page receives no call.
     */
    private void getCategoriesData() {
        Map<String, String> map = new HashMap<>();
        CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                Map<String, Object> categoriesMap = new HashMap<>();
                categoriesMap.put("categoryList", categoryList.getCategories());
                mCategoriesData = mGson.toJson(categoriesMap);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.categories.loadPage(Lifekit.sendCategoriesData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "categoryList i === " + i + "s === " + s);
            }
        });
    }

    /**
     * First radio step: local province radios, answered as message 36.
     */
    private void getRadioData() {
        getRadioTypeData(2, mLocalProvinceCode, 36);//localPro
    }

    /**
     * province_code is sent only for radio_type 2, so the -1 passed for other types never leaves
     * this method. Page size is fixed at 3. On error only a log line is written and no message is
     * posted, so the chain halts there and the page gets no radio data.
     */
    private void getRadioTypeData(int radioType, int provinceCode, final int messageType) {
        Map<String, String> map = new HashMap<>();
        map.put("radio_type", "" + radioType);
        if (radioType == 2) {
            map.put("province_code", "" + provinceCode);
        }
        mCommonRequest.setDefaultPagesize(3);
        CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                Message msg = mHandler.obtainMessage();
                msg.what = messageType;
                msg.obj = radioList;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "radioList i ==== " + i + " s==== " + s);
            }
        });
    }

    /**
     * Local radios use mLocalProvinceCode from initData; the page chooses only the page number and
     * size.
     */
    private void getAllLocalRadioData(final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("radio_type", "2");
        map.put("province_code", "" + mLocalProvinceCode);
        map.put("page", "" + page);
        LogUtil.e(TAG, "limitSize = " + limitSize);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                // The whole RadioList is serialized, so the page receives the SDK's own field
                // layout.
                mAllLocalRadioData = mGson.toJson(radioList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendAllLocalRadioData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getAllLocalRadioData i ==== " + i + " s === " + s);
            }
        });
    }

    /**
     * Country radios, radio_type 1, paged by the page's numbers; an error is only logged.
     */
    private void getAllCountryRadioData(final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("radio_type", "1");
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                mAllCountryRadioData = mGson.toJson(radioList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {

                            String js = "A8_fm.lists.loadPage(Lifekit.sendAllCountryRadioData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getAllCountryRadioData i ==== " + i + " s === " + s);
            }
        });
    }

    /**
     * Province radios, radio_type 2, for the code the page passed; an error is only logged.
     */
    private void getAllProvinceRadioData(final int page, int provinceCode, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("radio_type", "2");
        map.put("province_code", "" + provinceCode);
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                mAllProvinceRadioData = mGson.toJson(radioList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendAllProvinceRadioData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getAllProvinceRadioData i ==== " + i + " s === " + s);
            }
        });
    }

    /**
     * The province list goes to the page's loadRadioCategoryPage, not the usual loadPage.
     */
    private void getProvinceData() {
        Map<String, String> map = new HashMap<>();
        CommonRequest.getProvinces(map, new IDataCallBack<ProvinceList>() {
            @Override
            public void onSuccess(ProvinceList provinceList) {
                mProvinceData = mGson.toJson(provinceList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadRadioCategoryPage(Lifekit.sendProvinceData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getProvinceData i ==== " + i + " s === " + s);
            }
        });
    }

    /**
     * Network radios, radio_type 3; the same callback shape as the other radio lists.
     */
    private void getAllNetworkRadioData(final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("radio_type", "3");
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                mAllNetworkRadioData = mGson.toJson(radioList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendAllNetWorkRadioData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getAllNetworkRadioData i ==== " + i + " s === " + s);
            }
        });
    }

    /**
     * Turns the schedule into a PlayList titled with the host's playlist title, so the host must
     * be A8CollectDetailActivity or the cast throws. A null result is sent as "{}" so the page
     * still renders, and mPlayList then stays as it was; page 1 is passed to setPlayList.
     */
    private void getRadioSchedule(int radioId) {
        Map<String, String> map = new HashMap<>();
        map.put("radio_id", "" + radioId);
        CommonRequest.getSchedules(map, new IDataCallBack<ScheduleList>() {
            @Override
            public void onSuccess(ScheduleList scheduleList) {
                PlayList playList = new PlayList();
                playList = XimalayaUtil.getRadioPlayList(scheduleList, playList, ((A8CollectDetailActivity) mContext).getPlaylistTitle());
                if (playList == null) {
                    mRadioScheduleData = "{}";
                } else {
                    mRadioScheduleData = mGson.toJson(playList);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.play.loadPage(Lifekit.sendRadioScheduleData())";
                            mWebView.loadUrl("javascript:" + js);
                            // The highlight is sent again after the page has drawn the new list.
                            updateCollectTrackIndex(mTrackId, mTrackIndex);
                        }
                    }
                });
                if (playList != null) {
                    mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, 1);
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getRadioSchedule i ==== " + i + " s === " + s);
            }
        });
    }

    /**
     * rank_type is fixed at 1. Unlike most fetches here, an error still calls the page, with "{}",
     * so the list view renders empty instead of waiting for data.
     */
    private void getRankListData() {
        Map<String, String> map = new HashMap<>();
        map.put("rank_type", "1");
        CommonRequest.getRankList(map, new IDataCallBack<RankList>() {
            @Override
            public void onSuccess(RankList rankList) {
                mRankListData = mGson.toJson(rankList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendRankListData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "rankListData i = " + i + " s = " + s);
                mRankListData = "{}";
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendRankListData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }
        });
    }

    /**
     * Paged rank albums for a list page; an error is only logged.
     */
    private void getRankListAlbumData(String rankKey, int page, int limitSize) {
        LogUtil.e(TAG, "rankKey == " + rankKey);
        LogUtil.e(TAG, "page == " + page);
        Map<String, String> map = new HashMap<>();
        map.put("rank_key", rankKey);
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getRankAlbumList(map, new IDataCallBack<RankAlbumList>() {
            @Override
            public void onSuccess(RankAlbumList rankAlbumList) {
                mRankAlbumData = mGson.toJson(rankAlbumList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendRankAlbumData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getRankListAlbumData i === " + i + "s === " + s);
            }
        });
    }

    /**
     * Builds a playable list for the play page. A null conversion sends "{}" and keeps mPlayList;
     * otherwise setPlayList receives the requested page number along with the new list.
     */
    private void getRankListTrackData(String rankKey, final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("rank_key", rankKey);
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getRankTrackList(map, new IDataCallBack<RankTrackList>() {
            @Override
            public void onSuccess(RankTrackList rankTrackList) {
                PlayList playList = new PlayList();
                playList = XimalayaUtil.getTrackPlayList(rankTrackList, playList, ((A8CollectDetailActivity) mContext).getPlaylistTitle());
                if (playList == null) {
                    mRankTrackData = "{}";
                } else {
                    mRankTrackData = mGson.toJson(playList);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.play.loadPage(Lifekit.sendRankTrackData())";
                            mWebView.loadUrl("javascript:" + js);
                            updateCollectTrackIndex(mTrackId, mTrackIndex);
                        }
                    }
                });
                if (playList != null) {
                    mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, page);
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getRankListTrackData i === " + i + "s === " + s);
            }
        });
    }

    /**
     * Tracks of one album for the play page. It uses the same request as getBannerAlbumData, but a
     * null conversion sends "{}" instead of the raw list.
     */
    private void getTracksbyAlbumIdData(final int albumId, final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("album_id", "" + albumId);
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                PlayList playList = new PlayList();
                playList = XimalayaUtil.getAlbumPlayList(trackList, playList);
                if (playList == null) {
                    mTracksByIdData = "{}";
                } else {
                    mTracksByIdData = mGson.toJson(playList);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.play.loadPage(Lifekit.sendGetTracksData())";
                            mWebView.loadUrl("javascript:" + js);
                            updateCollectTrackIndex(mTrackId, mTrackIndex);
                        }
                    }
                });
                if (playList != null) {
                    mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, page);
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, " i === " + i + "s === " + s);
            }
        });
    }

    /**
     * limitSize is sent as like_count, and this paged call does not touch the shared page size.
     */
    private void getAllGuessLikeData(final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("like_count", "" + limitSize);
        CommonRequest.getGuessLikeAlbum(map, new IDataCallBack<GussLikeAlbumList>() {
            @Override
            public void onSuccess(GussLikeAlbumList gussLikeAlbumList) {
                mAllGussLikeData = mGson.toJson(gussLikeAlbumList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendAllGuessLikeData())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getAllGuessLikeData i === " + i + " s === " + s);
            }
        });
    }

    /**
     * The tag filter is added only for a non-empty name, and the result goes to a list page.
     */
    private void getAllDataByIdAndTag(int categoryId, final int page, int limitSize, String tagName) {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", "" + categoryId);
        if (tagName != null && !tagName.equals("")) {
            LogUtil.e(TAG, "tagName is not null");
            map.put("tag_name", tagName);
        }
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumlist) {
                mAllDataByCategoryId = mGson.toJson(albumlist);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadPage(Lifekit.sendAllDataByCategoryId())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, " i === " + i + " s === " + s);
            }
        });
    }

    /**
     * The tag list goes to the page's loadCategory function.
     */
    private void getTagsByCategoryId(int categoryId, int type) {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", "" + categoryId);
        map.put("type", "" + type);
        CommonRequest.getTags(map, new IDataCallBack<TagList>() {
            @Override
            public void onSuccess(TagList tagList) {
                mTagsByCategoryId = mGson.toJson(tagList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.lists.loadCategory(Lifekit.sendTagsDataByCategoryId())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getTagsByCategoryId i === " + i + " s=== " + s);
            }
        });
    }

    /**
     * Hot words are passed to saveSearchHot; an error is only logged.
     */
    private void getHotWordsData(String count) {
        Map<String, String> map = new HashMap<>();
        map.put("top", count);
        CommonRequest.getHotWords(map, new IDataCallBack<HotWordList>() {
            @Override
            public void onSuccess(HotWordList hotWordList) {
                mHotWordsData = mGson.toJson(hotWordList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.search.saveSearchHot(Lifekit.sendHotWords())";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getHotWordsData i === " + i + " s=== " + s);
            }
        });
    }

    /**
     * category_id "0" is sent with every album search; the page shows results in its "album"
     * pagination slot.
     */
    private void getSearchedAlbumData(final String keyword, final String page, final int limitSize) {
        Map<String, String> map = new HashMap<>();
        LogUtil.e(TAG, "Album keyword = " + keyword);
        map.put("q", keyword);
        map.put("category_id", "0");
        map.put("page", page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList searchAlbumList) {
                mSearchedAlbumsData = mGson.toJson(searchAlbumList);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.search.loadPaginationData(Lifekit.sendSearchedAlbumsData(),\"album\")";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getSearchedAlbumData i === " + i + " s=== " + s);
            }
        });
    }

    /**
     * Searched tracks become a playable list when possible; otherwise the raw SDK result is sent
     * so the page still gets data.
     */
    private void getSearchedTracksData(final String keyword, final String page, final int limitSize) {
        Map<String, String> map = new HashMap<>();
        LogUtil.e(TAG, "Tracks keyword = " + keyword);
        map.put("q", keyword);
        map.put("page", page);
        map.put("category_id", "0");
        LogUtil.e(TAG, "limitSize = " + limitSize);
        LogUtil.e(TAG, "page = " + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getSearchedTracks(map, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList trackList) {
                LogUtil.e(TAG, "searchTrackList = " + trackList);
                PlayList playList = new PlayList();
                playList = XimalayaUtil.getSearchTrackPlayList(trackList, playList);
                if (playList == null) {
                    mSearchedTracksData = mGson.toJson(trackList);
                } else {
                    mSearchedTracksData = mGson.toJson(playList);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.search.loadPaginationData(Lifekit.sendSearchedTracksData(),\"song\")";
                            mWebView.loadUrl("javascript:" + js);
                        }
                        // Called even when the WebView is gone; updateCollectTrackIndex checks for
                        // null itself.
                        updateCollectTrackIndex(mTrackId, mTrackIndex);
                    }
                });
                if (playList != null) {
                    // page must be a decimal string, or Integer.valueOf throws;
                    // requestSearchedTracksData always supplies one.
                    mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, Integer.valueOf(page));
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "search song i==" + i + "==s ==" + s);
                // Error code 100 runs setIllegalOperation, which clears the search box and shows
                // the keyword_is_illegal toast; other codes are only logged.
                if (i == 100) {
                    setIllegalOperation();
                }
            }
        });
    }

    /**
     * Three requests run one after another: albums, then tracks with the same map, then radios
     * with only the keyword. The result reaches the page only after the radio request succeeds; an
     * error at any step stops the chain, and only an album error with code 100 resets the search
     * UI.
     */
    private void loadAllSearchData(final String keyword, final int limitSize) {
        LogUtil.e(TAG, "loadAllSearchData");
        final Map<String, String> searchMap = new HashMap<>();
        searchMap.put("q", keyword);
        searchMap.put("category_id", "0");
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getSearchedAlbums(searchMap, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList searchAlbumList) {
                mAllSearchDataMap.put("searchAlbumList", searchAlbumList);
                mCommonRequest.setDefaultPagesize(limitSize);
                CommonRequest.getSearchedTracks(searchMap, new IDataCallBack<SearchTrackList>() {
                    @Override
                    public void onSuccess(SearchTrackList searchTrackList) {
                        PlayList playList = new PlayList();
                        playList = XimalayaUtil.getSearchTrackPlayList(searchTrackList, playList);
                        // A playable list is stored when conversion succeeds, otherwise the raw
                        // track result; mPlayList changes only in the first case.
                        mAllSearchDataMap.put("searchTracksList", playList != null ? playList : searchTrackList);
                        if (playList != null) {
                            mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, 1);
                        }
                        Map<String, String> radiosMap = new HashMap<>();
                        radiosMap.put("q", keyword);
                        // The radio search sends only q, with no category or page, and runs at
                        // whatever page size is set on the shared request object at that moment.
                        CommonRequest.getSearchedRadios(radiosMap, new IDataCallBack<RadioList>() {
                            @Override
                            public void onSuccess(RadioList radioList) {
                                mAllSearchDataMap.put("searchRadiosList", radioList);
                                mSearchAllData = mGson.toJson(mAllSearchDataMap);
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mWebView != null) {
                                            String js = "A8_fm.search.loadSearchResult(Lifekit.sendAllSearchData())";
                                            mWebView.loadUrl("javascript:" + js);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.e(TAG, "radioList i == " + i + " s == " + s);
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.e(TAG, "searchTrackList i == " + i + " s == " + s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "searchAlbum i == " + i + " s == " + s);
                if (i == 100) {
                    setIllegalOperation();
                }
            }
        });
    }

    /**
     * Resets the search UI on the UI thread: empties the box, shows the toast, hides the clear
     * icon, switches the page back to hot words and resets the search label colour.
     */
    private void setIllegalOperation() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditText etSearch = (EditText) mContext.findViewById(R.id.et_search);
                etSearch.setText("");
                ToastUtil.show(mContext, R.string.keyword_is_illegal);
                mContext.findViewById(R.id.iv_cancel).setVisibility(View.GONE);
                showHotWordSearchPage();
                TextView tvSearch = (TextView) mContext.findViewById(R.id.tv_search);
                tvSearch.setTextColor(Color.parseColor("#454d5e"));
            }
        });
    }

    /**
     * Searched radios for the page's "radio" slot; the raw RadioList is sent.
     */
    private void getSearchedRadiosData(final String keyword, final String page, final int limitSize) {
        Map<String, String> map = new HashMap<>();
        LogUtil.e(TAG, "radio keyword = " + keyword);
        map.put("page", page);
        map.put("q", keyword);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getSearchedRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radiolist) {
                mSearchedRadiosData = mGson.toJson(radiolist);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.search.loadPaginationData(Lifekit.sendSearchedRadiosData(),\"radio\")";
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getSearchedRadiosData i === " + i + " s=== " + s);
            }
        });
    }

    /**
     * Content type 1 is a column of albums, sent to a list page; type 2 is a column of tracks,
     * converted into a playable list for a play page. Any other type sends nothing.
     */
    private void getColumnBannerData(final int columnId, final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + columnId);
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getComlumnDetail(map, new IDataCallBack<ColumnDetail>() {
            @Override
            public void onSuccess(ColumnDetail columnDetail) {
                PlayList playList = new PlayList();
                LogUtil.e(TAG, "columnDetail.getColumnContentType() = " + columnDetail.getColumnContentType());
                if (columnDetail.getColumnContentType() == 1) {
                    ColumnDetailAlbum albumList = (ColumnDetailAlbum) columnDetail;
                    mColumnBannerData = mGson.toJson(albumList);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView != null) {
                                String js = "A8_fm.lists.loadPage(Lifekit.sendColumnBannerData())";
                                mWebView.loadUrl("javascript:" + js);
                                updateCollectTrackIndex(mTrackId, mTrackIndex);
                            }
                        }
                    });

                    // The JSON is logged in 1000-character slices. A 2500-character string gives
                    // slices 0-1000, 1000-2000 and 2000-2500; a string of exactly 2000 also logs
                    // an empty third slice.
                    String str = mColumnBannerData;
                    int maxLogSize = 1000;
                    for (int i = 0; i <= str.length() / maxLogSize; i++) {
                        int start = i * maxLogSize;
                        int end = (i + 1) * maxLogSize;
                        end = end > str.length() ? str.length() : end;
                        LogUtil.e(TAG, str.substring(start, end));
                    }
                } else if (columnDetail.getColumnContentType() == 2) {
                    ColumnDetailTrack trackList = (ColumnDetailTrack) columnDetail;
                    // The cast needs the host to be A8CollectDetailActivity, as in the other
                    // play-list builders.
                    playList = XimalayaUtil.getColumnTrackPlayList(trackList, playList, ((A8CollectDetailActivity) mContext).getPlaylistTitle());
                    if (playList == null) {
                        mColumnBannerData = "{}";
                    } else {
                        mColumnBannerData = mGson.toJson(playList);
                    }
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView != null) {
                                String js = "A8_fm.play.loadPage(Lifekit.sendColumnBannerData())";
                                mWebView.loadUrl("javascript:" + js);
                                updateCollectTrackIndex(mTrackId, mTrackIndex);
                            }
                        }
                    });

                    if (playList != null) {
                        mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, page);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getColumnBannerData i === " + i + " s=== " + s);
            }
        });
    }

    /**
     * A single track is fetched through the batch call with its id as the only entry in ids.
     */
    private void getTracksByTrackIdData(int trackId) {
        Map<String, String> map = new HashMap<>();
        String ids = "" + trackId;
        map.put("ids", ids);
        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(BatchTrackList batchTrackList) {
                PlayList playList = new PlayList();
                playList = XimalayaUtil.getBannerTrackPlayList(batchTrackList, playList, ((A8CollectDetailActivity) mContext).getPlaylistTitle());
                if (playList == null) {
                    mTracksBannerData = "{}";
                } else {
                    mTracksBannerData = mGson.toJson(playList);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.play.loadPage(Lifekit.sendTracksBannerData())";
                            mWebView.loadUrl("javascript:" + js);
                            updateCollectTrackIndex(mTrackId, mTrackIndex);
                        }
                    }
                });

                if (playList != null) {
                    mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, 1);
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "getBatchTracks i === " + i + "s === " + s);
            }
        });
    }

    /**
     * Same request as getTracksbyAlbumIdData, but a null conversion sends the raw TrackList
     * instead of "{}", and the page pulls it through sendAlbumBannerData.
     */
    private void getBannerAlbumData(final int albumId, final int page, int limitSize) {
        Map<String, String> map = new HashMap<>();
        map.put("album_id", "" + albumId);
        map.put("page", "" + page);
        mCommonRequest.setDefaultPagesize(limitSize);
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                PlayList playList = new PlayList();
                playList = XimalayaUtil.getAlbumPlayList(trackList, playList);
                // 判断playlist是否为空，为空的话传递trackList给前端
                if (playList != null) {
                    mAlbumBannerData = mGson.toJson(playList);
                } else {
                    mAlbumBannerData = mGson.toJson(trackList);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            String js = "A8_fm.play.loadPage(Lifekit.sendAlbumBannerData())";
                            mWebView.loadUrl("javascript:" + js);
                            updateCollectTrackIndex(mTrackId, mTrackIndex);
                        }
                    }
                });
                if (playList != null) {
                    mPlayList = XimalayaUtil.setPlayList(mPlayList, playList, page);
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, " i === " + i + "s === " + s);
            }
        });
    }

    /**
     * Only picks which icon changeTitleColor draws next; it does not redraw anything by itself.
     */
    public void setIsAddToPlaylist(boolean isAddToPlayList) {
        this.isAddToPlayList = isAddToPlayList;
    }

    /**
     * Sends the current list, the index and the play mode to the music service as one JSON string.
     * The play mode is read from the host only when it is an A8CollectDetailActivity, and is 0 for
     * any other host.
     */
    private void play(int index) {
        mPlayListMap.put("playList", mPlayList);
        mPlayListMap.put("trackIndex", index);
        int playMode = getActivity() instanceof A8CollectDetailActivity ? ((A8CollectDetailActivity) mContext).getPlayMode() : 0;
        mPlayListMap.put("playMode", playMode);

        // 将播放列表和要播放的曲目序号发送给音乐服务
        Intent intent = new Intent();
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        Bundle bundle = new Bundle();
        bundle.putInt("MSG", 14);
        // The map is serialized at send time, so the list sent is whatever mPlayList holds at this
        // moment.
        bundle.putString("playList", mGson.toJson(mPlayListMap));
        intent.putExtras(bundle);
        // setPackage makes the intent explicit to the app's own package, which startService needs
        // for an action-only intent on newer platform versions.
        intent.setPackage("com.meizu.lifekit.a8");

        mContext.startService(intent);
    }

    /**
     * Tells the page to open its category chooser; posted to the UI thread so it can be called
     * from any thread.
     */
    public void displayCategoryinfo() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    String js = "A8_fm.lists.toggleBtnChoose('open')";
                    mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Tells the page to close its category chooser; the same UI-thread posting as
     * displayCategoryinfo.
     */
    public void closeCategoryinfo() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    String js = "A8_fm.lists.toggleBtnChoose('close')";
                    mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Switches the search page to its hot-word view, as setIllegalOperation does after a rejected
     * keyword.
     */
    public void showHotWordSearchPage() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    String js = "A8_fm.search.toggleView('hotWord')";
                    mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Runs the page's search with the given word, posted to the UI thread. JSONObject.quote wraps
     * and escapes it: a"b becomes "a\"b", so the generated script stays one valid string argument.
     */
    public void startSearch(final String hotWord) {
        Log.d(TAG, "startSearch=" + hotWord);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // 关键词转义为JS字符串字面量，避免引号破坏脚本
                    String js = "A8_fm.search.startSearch(" + JSONObject.quote(hotWord) + ")";
                    Log.d(TAG, "js=" + js);
                    mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * "white" picks light icons and light status-bar icons for a dark header; any other value
     * picks the dark set. The add-to-playlist icon follows both the colour and isAddToPlayList,
     * and an A8CollectDetailActivity host is told which set is in use.
     */
    private void changeTitleColor(final String color) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // color must not be null, since equals is called on it.
                if (color.equals("white")) {
                    mIvBack.setImageResource(R.drawable.ic_back_white);
                    mTvTitle.setTextColor(getResources().getColor(R.color.white));
                    StatusbarColorUtils.setStatusBarDarkIcon(mContext, false);
                    if (mIvAddPlaylist != null) {
                        if (isAddToPlayList) {
                            mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist_success);
                        } else {
                            mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist);
                        }
                    }
                    if (mContext instanceof A8CollectDetailActivity) {
                        ((A8CollectDetailActivity) mContext).setAddImageJudge(false);
                    }

                } else {
                    mIvBack.setImageResource(R.drawable.back);
                    mTvTitle.setTextColor(getResources().getColor(R.color.default_black));
                    StatusbarColorUtils.setStatusBarDarkIcon(mContext, true);
                    if (mIvAddPlaylist != null) {
                        if (isAddToPlayList) {
                            mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist_success_black);
                        } else {
                            mIvAddPlaylist.setBackgroundResource(R.drawable.ic_add_to_playlist_black);
                        }
                    }
                    if (mContext instanceof A8CollectDetailActivity) {
                        ((A8CollectDetailActivity) mContext).setAddImageJudge(true);
                    }
                }
            }
        });
    }
}
