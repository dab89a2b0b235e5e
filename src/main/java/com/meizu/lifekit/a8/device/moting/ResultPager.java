/*
 * Builds one tab of paged music results (songs, artists or albums, chosen by the type given at
 * construction) and shows them in a list inside an inflated root view. A caller starts a load with
 * requireHotData or requireSearchData. Each resets paging and asks SearchManager for page 1, and
 * the shared listener routes the reply through processData or getDataError, which switch between
 * the loading, empty, error and list views. Scrolling to the bottom asks the same source for the
 * next page while moreData and loadfinish are both true; loadfinish is cleared on each request and
 * set again once that page is shown or has failed. Tapping a row opens MotingPlaylistActivity for
 * that item.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.HotKeyword;
import com.ixderex.music.model.HotKeywordList;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.SearchAlbumResult;
import com.ixderex.music.model.SearchArtistResult;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResult;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.model.SearchSuggestion;
import com.ixderex.music.onlinedata.AlbumManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.SearchManager;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ResultPager {
    public static final String TAG = ResultPager.class.getSimpleName();
    private View mFootView;
    private View mViewLoading;
    private View mViewError;
    /**
     * Holds the items of every loaded page in order. The adapter reads it directly and reset
     * clears it, so a row position in the list is the same as the index here.
     */
    private List mDataContainer = new ArrayList();
    private Context mContext;
    private ResultAdapter mResultAdapter;
    /**
     * The minimum time in milliseconds that a later page's loading footer stays up, measured from
     * mRequireTime.
     */
    private static final int MIN_LOAD_TIME = 1000;
    /**
     * These three values are compared against motingType to pick the search call, the hot-result
     * list and the cast of a tapped item.
     */
    private static final int TYPE_MUSIC = 0;
    private static final int TYPEE_ARTIST = 1;
    private static final int TYPE_ALBUM = 2;
    /**
     * Time of the last load-more request, read by processData and getDataError to work out how
     * long to hold a reply back.
     */
    private long mRequireTime;
    public View mRootView;

    private View mRlEmpty;
    private ListView mLvSearchResult;
    private SearchManager mSearchManager;
    private int mHotId;
    private String mKeyword;

    /**
     * Set once in the constructor. A value other than 0, 1 or 2 sends no keyword search and leaves
     * the hot-result list null.
     */
    private int motingType = -1;
    /**
     * One-based page index. It is raised before each load-more call and lowered again by
     * getDataError when that page fails, so a failed page is asked for again on the next try.
     */
    private int pagerNum = 1;
    private int pagerSize = 20;

    private MotingSeachListener searchListener = new MotingSeachListener();
    /**
     * Set by processData when the last page came back full, meaning another page may exist.
     */
    boolean moreData = false;
    /**
     * true 是滑动到底部的事件处理完毕。 false，需要等到下次滑动的时候重新设置此值
     */
    private boolean loadfinish = false;
    /**
     * Chooses which request load-more repeats: keyword search with mKeyword when true, hot list by
     * mHotId when false.
     */
    boolean isSearchMode;

    /**
     * @param motingType 0 music 1 singer 2 album
     */
    public ResultPager(Context context, int motingType) {
        this.mContext = context;
        this.motingType = motingType;
        // The views are built before anything else because getRootView also assigns
        // mLvSearchResult, the state views and the adapter that every later call touches.
        this.mRootView = getRootView();
        mSearchManager = OnlineManagerEngine.getInstance(mContext).getSearchManager(mContext);
    }

    private View getRootView() {
        // Inflated without a parent; the views are found by id here and kept in fields, so the
        // layout must contain all four ids.
        View rootView = View.inflate(mContext.getApplicationContext(), R.layout.layout_search_result, null);
        mLvSearchResult = (ListView) rootView.findViewById(R.id.lv_type_result);
        mRlEmpty = rootView.findViewById(R.id.rl_empty);
        mViewLoading = rootView.findViewById(R.id.rl_loading);
        mViewError = rootView.findViewById(R.id.viwe_error);
        mResultAdapter = new ResultAdapter();
        mLvSearchResult.setAdapter(mResultAdapter);
        mLvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View lastChildView = mLvSearchResult.getChildAt(mLvSearchResult.getChildCount() - 1);
                // The list counts as at its bottom only when its last visible child, which may be
                // the loading footer, ends exactly at the list's height.
                if (lastChildView != null && lastChildView.getBottom() == mLvSearchResult.getHeight()) {
                    LogUtil.e(TAG, "##### 滑动到底部 ######");

                    // Both flags must hold: moreData says the last page was full, and loadfinish
                    // says the previous page has been shown or has failed. This way, the many
                    // scroll events during one load send just one request.
                    if (moreData && loadfinish) {
                        LogUtil.e(TAG, "##### 加载更多 ######++pagerNum  " + (pagerNum + 1));
                        if (isSearchMode) {
                            if (motingType == TYPE_MUSIC)
                                mSearchManager.searchMusicAsync(mKeyword, ++pagerNum,
                                        pagerSize, true, searchListener);
                            else if (motingType == TYPEE_ARTIST)
                                mSearchManager.searchArtistAsync(mKeyword, ++pagerNum,
                                        pagerSize, true, searchListener);
                            else if (motingType == TYPE_ALBUM)
                                mSearchManager.searchAlbumAsync(mKeyword, ++pagerNum,
                                        pagerSize, true, searchListener);
                        } else {
                            mSearchManager.getHotResultAsync(mContext, mHotId, ++pagerNum, pagerSize, true, searchListener);
                        }
                        // The time is stamped so that processData and getDataError can hold the
                        // next page back until MIN_LOAD_TIME has passed. Clearing loadfinish
                        // blocks further requests until that page has been shown or has failed.
                        mRequireTime = System.currentTimeMillis();
                        loadfinish = false;
                    }
                }
            }
        });

        mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the loading footer has no data item behind it
                if (position >= mDataContainer.size()) return;
                // The item is cast by motingType, not by its runtime class, so the container must
                // hold only objects of this pager's type.
                final Object object = mDataContainer.get(position);
                switch (motingType) {
                    case TYPE_MUSIC:
                        Music music = (Music) object;
                        Intent intent_music = new Intent(mContext, MotingPlaylistActivity.class);
                        // Each branch passes a different moting_type extra (4 for a song, 1 for an
                        // artist, 2 for an album), together with the fields for that kind.
                        intent_music.putExtra("moting_type", 4);
                        intent_music.putExtra("musicId", music.mId);
                        mContext.startActivity(intent_music);
                        break;
                    case TYPEE_ARTIST:
                        Artist artist = (Artist) object;
                        Intent intent_artist = new Intent(mContext, MotingPlaylistActivity.class);
                        intent_artist.putExtra("moting_type", 1);
                        intent_artist.putExtra("artistId", artist.mArtistId);
                        intent_artist.putExtra("pic", artist.mAvatarBig);
                        intent_artist.putExtra("title", artist.mName);
                        mContext.startActivity(intent_artist);
                        break;
                    case TYPE_ALBUM:
                        final Album album = (Album) object;
                        AlbumManager aMgr = OnlineManagerEngine.getInstance(mContext).getAlbumManager(mContext);
                        // An album is not opened from the search item itself. The full album is
                        // fetched first by its id, parsed from the string mAlbumId, and only the
                        // returned object is passed to the activity.
                        aMgr.getAlbumAsync(mContext, Long.parseLong(album.mAlbumId), new AlbumManager.AlbumListener() {
                            @Override
                            public void onGetAlbumList(int page, int pageSize, AlbumList albumList) {

                            }

                            @Override
                            public void onGetNewAlbumList(int page, int pageSize, AlbumList albumList) {

                            }

                            @Override
                            public void onGetAlbum(Album album) {
                                // The playlist opens only when the fetched album carries the 50000
                                // code; a null album or any other code shows a retry toast
                                // instead.
                                if (album != null && 50000 == album.getErrorCode()) {
                                    Intent intent_album = new Intent(mContext, MotingPlaylistActivity.class);
                                    intent_album.putExtra("moting_type", 2);
                                    intent_album.putExtra("album", album);
                                    mContext.startActivity(intent_album);
                                } else {
                                    ToastUtil.show(mContext,R.string.click_retry);
                                }
                            }
                        });
                        break;
                }
            }
        });
        return rootView;
    }

    /**
     * Starts hot-list mode. The id and mode are stored before the request so that later load-more
     * calls in onScroll ask for the same list.
     */
    public void requireHotData(int hotId) {
        this.mHotId = hotId;
        isSearchMode = false;
        reset();
        mSearchManager.getHotResultAsync(mContext, hotId, pagerNum, pagerSize, true, searchListener);
    }

    /**
     * Starts keyword mode. The keyword is kept so that load-more in onScroll repeats the same
     * search with the next page number.
     */
    public void requireSearchData(String keyword) {
        this.mKeyword = keyword;
        isSearchMode = true;
        reset();
        if (motingType == TYPE_MUSIC)
            mSearchManager.searchMusicAsync(keyword, pagerNum, pagerSize, true, searchListener);
        else if (motingType == TYPEE_ARTIST)
            mSearchManager.searchArtistAsync(keyword, pagerNum, pagerSize, true, searchListener);
        else if (motingType == TYPE_ALBUM)
            mSearchManager.searchAlbumAsync(keyword, pagerNum, pagerSize, true, searchListener);
    }

    /**
     * Binds mDataContainer rows to one shared song-row layout for all three types. The second text
     * line shows the singer for a song, is hidden for an artist, and shows the track count for an
     * album.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataContainer != null ? mDataContainer.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return mDataContainer.get(pos);

        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new row gets a ViewHolder stored as its tag, so recycled rows skip the
            // findViewById lookups.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_songs,null);
                ViewHolder holder = new ViewHolder();
                holder.mIvCover = (ImageView)convertView.findViewById(R.id.iv_song_cover);
                holder.mTvSongName = (TextView)convertView.findViewById(R.id.tv_song_name);
                holder.mTvSinger = (TextView)convertView.findViewById(R.id.tv_singer_name);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if(mDataContainer == null) return convertView;

            Object object = mDataContainer.get(position);
            // The row is filled according to the item's runtime class; an object of any other
            // class leaves the recycled row's old content in place.
            if (object instanceof Music) {
                Music music = (Music) object;
                holder.mTvSongName.setText(music.mTitle);
                holder.mTvSinger.setText(music.mArtist);
                // Glide loads the cover by URL into the recycled ImageView and shows the default
                // cover if the load fails.
                Glide.with(mContext.getApplicationContext())
                        .load(music.mPicBig)
                        .dontAnimate()
                        .error(R.drawable.ic_a8_default_cover)
                        .into(holder.mIvCover);
            } else if (object instanceof Artist) {
                Artist artist = (Artist) object;
                holder.mTvSongName.setText(artist.mName);
                holder.mTvSinger.setVisibility(View.GONE);
                Glide.with(mContext.getApplicationContext())
                        .load(artist.mPic1000)
                        .dontAnimate()
                        .error(R.drawable.ic_a8_default_cover)
                        .into(holder.mIvCover);
            } else if (object instanceof Album) {
                Album album = (Album) object;
                holder.mTvSongName.setText(album.mTitle);
                // An album with no tracks hides the count line; otherwise songs_count is formatted
                // with the number, and the line is made visible again in case a recycled row had
                // hidden it.
                if(album.mMusicCount == 0){
                    holder.mTvSinger.setVisibility(View.GONE);
                }else{
                    holder.mTvSinger.setVisibility(View.VISIBLE);
                    holder.mTvSinger.setText(String.format(mContext.getResources().getString(R.string.songs_count),album.mMusicCount));
                }
                Glide.with(mContext.getApplicationContext())
                        .load(album.mPicBig)
                        .dontAnimate()
                        .error(R.drawable.ic_a8_default_cover)
                        .into(holder.mIvCover);

            }

            return convertView;
        }
    }

    /**
     * Receives every SearchManager reply for this pager. Only the music, album, artist and
     * hot-result callbacks act: each hides the loading view, then passes a good list to
     * processData or reports an error.
     */
    class MotingSeachListener implements SearchManager.SearchListener {

        @Override
        public void onSearchMusic(int page, int pageSize, SearchResult searchResult) {
            Log.e(TAG, "onSearchMusic: ");
            mViewLoading.setVisibility(View.GONE);
            if (searchResult != null && 50000 == searchResult.getErrorCode()) {
                mViewError.setVisibility(View.GONE);
                mLvSearchResult.setVisibility(View.VISIBLE);
                // processData decides between the empty view and the list, and updates paging from
                // the page size.
                processData(searchResult.getItems());
            } else {
                getDataError();
            }
        }

        @Override
        public void onSearchAlbum(int page, int pageSize, SearchAlbumResult searchAlbumResult) {
            Log.e(TAG, "onSearchAlbum: ");
            mViewLoading.setVisibility(View.GONE);
            if (searchAlbumResult != null && 50000 == searchAlbumResult.getErrorCode()) {
                mViewError.setVisibility(View.GONE);
                mLvSearchResult.setVisibility(View.VISIBLE);
                processData(searchAlbumResult.mAlbums);
            } else {
                getDataError();
            }
        }

        @Override
        public void onSearchPlaylist(int page, int pageSize, SearchPlaylistResult searchPlaylistResult) {

        }

        @Override
        public void onSearchArtist(int page, int pageSize, SearchArtistResult searchArtistResult) {
            Log.e(TAG, "onSearchArtist: ");
            mViewLoading.setVisibility(View.GONE);
            // Like the other handlers, the artist reply is shown only with the 50000 code.
            if (searchArtistResult == null || 50000 != searchArtistResult.getErrorCode()) {
                getDataError();
            } else {
                mViewError.setVisibility(View.GONE);
                mLvSearchResult.setVisibility(View.VISIBLE);
                processData(searchArtistResult.mArtists);
            }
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

        }

        @Override
        public void onGetHotResult(int page, int pageSize, HotKeyword hotKeyword) {
            Log.e(TAG, "onGetHotResult: ");
            mViewLoading.setVisibility(View.GONE);
            List list = null;
            if (hotKeyword == null || 50000 != hotKeyword.getErrorCode()) {
                getDataError();
            } else {
                // A hot reply holds lists for all three types; only the one matching this pager's
                // type is shown.
                if (motingType == TYPE_MUSIC)
                    list = hotKeyword.getMusics();
                else if (motingType == TYPEE_ARTIST)
                    list = hotKeyword.getArtists();
                else if (motingType == TYPE_ALBUM)
                    list = hotKeyword.getAlbums();
                // Empty here shows the empty view only on the first page; on a later page
                // processData just stops paging.
                if (CollectionUtil.isEmpty(list) && pagerNum == 1) {
                    mRlEmpty.setVisibility(View.VISIBLE);
                } else {
                    mLvSearchResult.setVisibility(View.VISIBLE);
                    // A null list becomes an empty one so that processData always gets a list; on
                    // a later page that empty list stops paging.
                    processData(list != null ? list : new ArrayList());
                }
            }
        }
    }

    /**
     * Returns paging and view state to the start of a new query: page 1 of 20, no further pages,
     * and the loading view shown alone.
     */
    private void reset() {
        pagerNum = 1;
        pagerSize = 20;
        loadfinish = false;
        moreData = false;
        mDataContainer.clear();
        mViewLoading.setVisibility(View.VISIBLE);
        mLvSearchResult.setVisibility(View.GONE);
        mViewError.setVisibility(View.GONE);
        mRlEmpty.setVisibility(View.GONE);
        // Dropping the adapter makes processData create and attach a fresh one. It also lets
        // delayed posts from the old query see that their adapter is stale and skip appending.
        mResultAdapter = null;
    }

    /**
     * Shows one page of results and updates paging state from its size.
     */
    private void processData(List list) {
        mViewLoading.setVisibility(View.GONE);
        if (CollectionUtil.isEmpty(list) && pagerNum == 1) {
            mLvSearchResult.setVisibility(View.GONE);
            mRlEmpty.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "processData:size " + list.size());
            mRlEmpty.setVisibility(View.GONE);
            mLvSearchResult.setVisibility(View.VISIBLE);

            // A page counts as full when it has at least pagerSize items, for example 20 of 20. A
            // full page adds the load-more footer once and reuses it later, while a shorter page
            // removes it and ends paging.
            if (!CollectionUtil.isEmpty(list) && list.size() >= pagerSize) {
                moreData = true;
                if (mLvSearchResult.getFooterViewsCount() == 0) {
                    if (mFootView == null) {
                        mFootView = LayoutInflater.from(mContext).inflate(R.layout.layout_loading, null);
                    }
                    mLvSearchResult.addFooterView(mFootView);
                }
            } else {
                moreData = false;
                if (mLvSearchResult.getFooterViewsCount() > 0) {
                    mLvSearchResult.removeFooterView(mFootView);
                }
            }

            if (mResultAdapter == null) {
                mResultAdapter = new ResultAdapter();
                mLvSearchResult.setAdapter(mResultAdapter);
            }
            // The first page is shown at once; later pages are held back by the minimum load time
            // below.
            if (pagerNum == 1) {
                mDataContainer.addAll(list);
                mResultAdapter.notifyDataSetChanged();
                loadfinish = true;
            } else {
                final long now = System.currentTimeMillis();
                // A later page that returns in under MIN_LOAD_TIME is held back for the rest of
                // that time so the loading footer stays visible. A reply after 400 ms is shown 600
                // ms later. The delayed part is posted to the list's thread, since it touches the
                // views.
                if (now - mRequireTime < MIN_LOAD_TIME) {
                    final List pageList = list;
                    final ResultAdapter adapter = mResultAdapter;
                    mLvSearchResult.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A reset between posting and running has cleared or replaced
                            // mResultAdapter, so a page from the old query is dropped instead of
                            // being appended to the new one.
                            if (adapter != mResultAdapter) return;
                            mDataContainer.addAll(pageList);
                            mResultAdapter.notifyDataSetChanged();
                            loadfinish = true;
                        }
                    }, MIN_LOAD_TIME - (now - mRequireTime));
                } else {
                    mDataContainer.addAll(list);
                    mResultAdapter.notifyDataSetChanged();
                    loadfinish = true;
                }
            }
        }
    }


    /**
     * Reports a failed load. On page 1 the error view replaces the list; on a later page the page
     * number is rolled back so that the next bottom scroll asks for the same page again.
     */
    private void getDataError() {
        if (pagerNum == 1) {
            mViewError.setVisibility(View.VISIBLE);
            mLvSearchResult.setVisibility(View.GONE);
        } else {
            pagerNum--;
            final long now = System.currentTimeMillis();
            // As in processData, the reply is held back until MIN_LOAD_TIME has passed since the
            // request.
            if (now - mRequireTime < MIN_LOAD_TIME) {
                mLvSearchResult.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls up by 70 dp (for example -210 px at density 3) so the list
                        // leaves its bottom and the user must scroll down again to retry. Setting
                        // loadfinish afterwards reopens the load-more gate.
                        mLvSearchResult.scrollListBy((int) (-70 * mContext.getResources().getDisplayMetrics().density));
                        loadfinish = true;
                        ToastUtil.show(mContext, R.string.scroll_retry);
                    }
                }, MIN_LOAD_TIME - (now - mRequireTime));
            } else {
                mLvSearchResult.scrollListBy((int) (-70 * mContext.getResources().getDisplayMetrics().density));
                loadfinish = true;
                ToastUtil.show(mContext, R.string.scroll_retry);
            }
        }
    }

    /**
     * Cached child views of one row, kept in that row's tag by getView.
     */
    private static class ViewHolder{
        private ImageView mIvCover;
        private TextView mTvSongName;
        private TextView mTvSinger;
    }
}
