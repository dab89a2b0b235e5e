/*
 * An activity for searching online music, either by typing a keyword or by tapping a hot keyword,
 * with results shown in a three-tab pager. onCreate binds views in initView, then initData asks
 * the SearchManager for up to twenty hot keywords in the background and wires every listener; the
 * hot-keyword callback fills the list under a bold header. A typed search or a hot-keyword tap
 * hides the list, shows the result area and asks the first ResultPager for data. After that, each
 * tab change fetches data for that tab. Which request it sends depends on the shared fields
 * isSearchMode, mKeyword, hotPosition and mHotItems, so these must be set before the pager is
 * moved.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.adapter.HotAdapter;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.music.model.HotKeyword;
import com.ixderex.music.model.HotKeywordList;
import com.ixderex.music.model.SearchAlbumResult;
import com.ixderex.music.model.SearchArtistResult;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResult;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.model.SearchSuggestion;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.SearchManager;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The player-bar fields assigned in initView (cover, title, play buttons and so on) come from
 * A8BaseReceiverActivity, which also gets every click first through super.onClick.
 */
public class MotingSearchActivity extends A8BaseReceiverActivity {
    public static final String TAG = A8BaseReceiverActivity.class.getSimpleName();
    private EditText mEtSearch;
    private TextView mTvSearch;
    private ImageView mIvCancel;
    private ListView mLvhot;
    private String mKeyword;
    private SearchManager mSearchManager;
    private List<HotKeyword> mHotItems;
    /**
     * Item count passed to getHotKeywordAsync.
     */
    public static final int HOT_KEY_NUM = 20;
    /**
     * Index into mHotItems of the last tapped hot keyword, which is the list position minus one
     * for the header; onPageSelected reads it again when the tab changes.
     */
    private int hotPosition;
    private ViewPager mVpSearchResult;
    /**
     * One pager per tab, where the list index equals the tab index; the adapter attaches their
     * existing root views and never creates new pages.
     */
    private ArrayList<ResultPager> mResultPagers;
    private SearchResultAdapter mSearchResultAdapter;
    private String[] mTabTitle;
    private View mLlSearchResult;
    private PagerSlidingTabStrip mTabstripmoting;
    /**
     * Set to true by a typed search and false by a hot-keyword tap; onPageSelected uses it to
     * choose between a keyword request and a hot-item request.
     */
    boolean isSearchMode;
    private MotingSeachListener searchListener = new MotingSeachListener();

    class MotingSeachListener implements SearchManager.SearchListener {

        @Override
        public void onSearchMusic(int i, int i1, SearchResult searchResult) {

        }

        @Override
        public void onSearchArtist(int i, int i1, SearchArtistResult searchArtistResult) {

        }

        @Override
        public void onSearchAlbum(int i, int i1, SearchAlbumResult searchAlbumResult) {

        }

        @Override
        public void onSearchPlaylist(int i, int i1, SearchPlaylistResult searchPlaylistResult) {

        }

        @Override
        public void onGetSearchSuggestion(SearchSuggestion searchSuggestion) {

        }

        @Override
        public void onSearchLyric(String s) {

        }

        @Override
        public void onAggregateSearch(SearchResultEx searchResultEx) {

        }

        @Override
        public void onGetHotKeyword(HotKeywordList hotKeywordList) {
            // An unavailable result hides the list. An available but empty result leaves the list
            // visible with no header and no adapter.
            if (hotKeywordList.isAvailable()) {
                if (!CollectionUtil.isEmpty(hotKeywordList.getItems())) {
                    // The view is inflated without a parent and added as a header, so it takes
                    // list position 0, and the item click handler subtracts one.
                    View groupView =
                            LayoutInflater.from(mContext).inflate(R.layout.item_group_view, null);
                    TextView tvGroup = (TextView) groupView.findViewById(R.id.tv_item_group);
                    tvGroup.setText(R.string.hot_search);
                    //设置item为加粗体
                    TextPaint tp = tvGroup.getPaint();
                    tp.setFakeBoldText(true);
                    mLvhot.addHeaderView(groupView);
                    // mHotItems stays null until this callback fills it, and both the click
                    // handler and onPageSelected index into it.
                    mHotItems = hotKeywordList.getItems();
                    HotAdapter hotAdapter = new HotAdapter(mContext, mHotItems);
                    mLvhot.setAdapter(hotAdapter);
                }
            } else {
                mLvhot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetHotResult(int i, int i1, HotKeyword hotKeyword) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moting_search);
        initView();
        initData();
    }

    private void initData() {
        mSearchManager = OnlineManagerEngine.getInstance(mContext).getSearchManager(mContext);
        // The result comes back through searchListener.onGetHotKeyword.
        mSearchManager.getHotKeywordAsync(this, HOT_KEY_NUM, true, searchListener);
        mLvhot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "hot search" header view
                if (position < 1) {
                    return;
                }
                // The mode and hotPosition are set before the pager moves, because the page-change
                // listener reads them.
                isSearchMode = false;
                mLlSearchResult.setVisibility(View.VISIBLE);
                mLvhot.setVisibility(View.GONE);
                hotPosition = position - 1;
                mEtSearch.setText(mHotItems.get(hotPosition).getName());
                mEtSearch.setSelection(mHotItems.get(hotPosition).getName().length());
                Log.e(TAG, "onItemClick: "+ mHotItems.get(hotPosition).getName());
                // Moving the pager to tab 0 fires onPageSelected, which does the fetch. When tab 0
                // is already showing, no page event fires, so the request is made here instead.
                if(mVpSearchResult.getCurrentItem() != 0) {
                    mVpSearchResult.setCurrentItem(0);
                } else {
                    mResultPagers.get(0).requireHotData(mHotItems.get(hotPosition).getId());
                }

            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, so even an empty field shows the cancel icon and
                // highlights the search label.
                findViewById(R.id.iv_cancel).setVisibility(View.VISIBLE);
                mTvSearch.setTextColor(getResources().getColor(R.color.title_color));
                findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text runs afterTextChanged again, which shows the icon once
                        // more; hiding it must therefore come after setText, as it does on the
                        // next lines.
                        mEtSearch.setText("");
                        mLlSearchResult.setVisibility(View.GONE);
                        mLvhot.setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_cancel).setVisibility(View.GONE);
                    }
                });
            }
        });
        setTabsProperty();
        // The order of this array fixes the tab indices (0 songs, 1 artists, 2 albums), and its
        // length sets the tab count returned by the adapter.
        mTabTitle = new String[]{
                getString(R.string.single_song),
                getString(R.string.a8_artist),getString(R.string.a8_album),
        };
        mResultPagers = new ArrayList<ResultPager>();
        for (int i = 0; i < mTabTitle.length; i++) {
            // Each ResultPager gets its tab index, which matches its position in mResultPagers.
            mResultPagers.add(new ResultPager(mContext,i));
        }
        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus, focus moves to the search label and the keyboard
                // closes.
                if (!hasFocus) {
                    mTvSearch.requestFocus();
                    hideKeyboard();
                }
            }
        });
        mVpSearchResult.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected: " + position);
                // For example, after a search for "abc", swiping to tab 1 calls
                // requireSearchData("abc") on pager 1. After a hot-keyword tap, the same swipe
                // sends that keyword's id instead.
                if(isSearchMode) {
                    mResultPagers.get(position).requireSearchData(mKeyword);
                } else {
                    mResultPagers.get(position).requireHotData(mHotItems.get(hotPosition).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.e(TAG, "actionId == " + actionId);
                // Only the keyboard's search action is handled and consumed (true). Any other
                // action returns false, so its default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    String key = mEtSearch.getText().toString().trim();
                    // The text is trimmed, so input of only spaces shows the input-keyword toast
                    // instead of searching; searchMoting trims and checks the text again itself.
                    if(TextUtils.isEmpty(key)) {
                        ToastUtil.show(mContext, R.string.input_keyword);
                    } else {
                        searchMoting();
                    }
                    return true;
                }
                return false;
            }
        });
        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mTvSearch.requestFocus();
                    hideKeyboard();
                }
            }
        });
        // The adapter is set only after mResultPagers is filled, because instantiateItem reads
        // from it. The tab strip is linked last so that it can read titles from this adapter.
        mSearchResultAdapter = new SearchResultAdapter();
        mVpSearchResult.setAdapter(mSearchResultAdapter);
        mTabstripmoting.setViewPager(mVpSearchResult);
    }

    @Override
    protected void initView() {
        // The base class initializes first, and then the shared player-bar views are bound here,
        // followed by the views specific to searching.
        super.initView();
        mRlMusichomeBg = (RelativeLayout)findViewById(R.id.rl_music_home_bg);
        mIvCover = (ImageView)findViewById(R.id.iv_song_cover);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvMeizuMusic = (TextView)findViewById(R.id.tv_meizu_music);
        mTvSongName = (TextView)findViewById(R.id.tv_song_name);
        mTvArtist = (TextView)findViewById(R.id.tv_artist_name);
        mRlback = (RelativeLayout)findViewById(R.id.rl_back);
        mRlPlayControl = (RelativeLayout)findViewById(R.id.rl_play_control);
        mRlNext = (RelativeLayout)findViewById(R.id.rl_music_next);
        mRlPlay = (RelativeLayout)findViewById(R.id.rl_music_play);
        mRlCvCollectSong = (RelativeLayout)findViewById(R.id.rl_collect_song);
        mPlayBtn = (Button)findViewById(R.id.btn_play);
        mRlA8MusicHome = (RelativeLayout)findViewById(R.id.main_layout);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mIvCancel = (ImageView)findViewById(R.id.iv_cancel);
        mLvhot = (ListView)findViewById(R.id.lv_hot);
        mTabstripmoting = (PagerSlidingTabStrip) findViewById(R.id.tabstrip_moting);
        mVpSearchResult = (ViewPager) findViewById(R.id.vp_motingtype);
        mLlSearchResult = findViewById(R.id.ll_search_result);
        // Every one of these clicks goes to onClick, which passes it to the base class before
        // handling the search label here.
        mRlCvCollectSong.setOnClickListener(this);
        mRlPlayControl.setOnClickListener(this);
        mRlPlay.setOnClickListener(this);
        mRlNext.setOnClickListener(this);
        mRlback.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mIvCancel.setOnClickListener(this);
    }
    /**
     * Sizes are converted from dp and sp into pixels for the current screen. For example, at
     * density 2.0 the 4dp indicator becomes 8px and the side padding 10*density becomes 20px,
     * while the 0dp underline stays 0.
     */
    private void setTabsProperty() {
        // Initialize the PageIndicator.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        mTabstripmoting.setTextColor(getResources().getColor(R.color.divider_line_color));//Lable Color
        // With expand turned on, the three tabs share the strip's width.
        mTabstripmoting.setShouldExpand(true);
        mTabstripmoting.setDividerColor(Color.TRANSPARENT);
        mTabstripmoting.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));//大横线
        mTabstripmoting.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        //字体大小
        mTabstripmoting.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, dm));
        //Bottom Line高亮部分颜色
        mTabstripmoting.setIndicatorColor(getResources().getColor(R.color.divider_line_color));
        mTabstripmoting.setSelectedTextColor(getResources().getColor(R.color.divider_line_color));
        mTabstripmoting.setTabBackground(0);
        mTabstripmoting.setTabPaddingLeftRight((int) (10 * density));
    }
    @Override
    public void onClick(View v) {
        // The base class handles the player-bar and back controls, and only the search label is
        // handled below.
        super.onClick(v);
        switch(v.getId()) {
            case R.id.tv_search:
                searchMoting();
                break;
        }
    }

    /**
     * Runs a typed search from the label click or the keyboard's search action. The trimmed text
     * is stored in mKeyword first, because onPageSelected reuses it for every later tab change.
     */
    private void searchMoting() {
        mKeyword = mEtSearch.getText().toString().trim();
        if(TextUtils.isEmpty(mKeyword)) {
            ToastUtil.show(mContext,R.string.input_keyword);
        } else {
            isSearchMode = true;
            mLlSearchResult.setVisibility(View.VISIBLE);
            mLvhot.setVisibility(View.GONE);
            // This branch works the same way as the hot-keyword tap: moving to tab 0 triggers
            // onPageSelected, and otherwise tab 0 is asked for data directly.
            if(mVpSearchResult.getCurrentItem() != 0) {
                mVpSearchResult.setCurrentItem(0);
            } else {
                mResultPagers.get(0).requireSearchData(mKeyword);
            }
            hideKeyboard();
        }
    }

    /**
     * Uses the search field's window token, so it works no matter which view currently has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }
    /**
     * Serves the pre-built ResultPagers instead of inflating pages. Each root view is its own page
     * key, and a destroyed page is only removed from the container, so the same ResultPager and
     * view are attached again later.
     */
    class SearchResultAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitle[position];
        }

        @Override
        public int getCount() {
            return mTabTitle.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matching by identity works because instantiateItem returns the root view itself as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ResultPager resultPager = mResultPagers.get(position);
            container.addView(resultPager.mRootView);
            return resultPager.mRootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
