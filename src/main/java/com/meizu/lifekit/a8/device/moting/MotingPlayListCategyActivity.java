/*
 * Shows online playlists from one playlist category as a grid, loading them a page at a time (21
 * per page) through PlaylistManager, with results arriving in the shared PlaylistListener.
 * Scrolling the grid to its exact bottom asks for the next page, and the fields pagerNum,
 * hasMoreData and loadfinish make sure only one page request is open at a time. The category
 * selector opens a popup that fetches five category groups one after another: each callback stores
 * its group and requests the next one, keyed by mCategoryCode. When the last group arrives, the
 * groups are shown in an expandable list with one grid per group. Picking a category resets paging
 * and reloads page one for that category's id.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistCategoryList;
import com.ixderex.music.model.PlaylistItems;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.PlaylistManager;

import java.util.ArrayList;

/**
 * The play-control views and mContext used here are not declared in this class, so they come from
 * A8BaseReceiverActivity; initView assigns the inherited views.
 */
public class MotingPlayListCategyActivity extends A8BaseReceiverActivity implements View.OnClickListener {
    public static final String TAG = MotingPlayListCategyActivity.class.getSimpleName();
    private TextView mTvTitle, mTvCategorySelcetor;
    private GridView mGvPlayList;
    private PlaylistManager mPlaylistManager;
    private PlayListAdapter mPlayListAdapter;
    ViewHolder mViewHolder;
    private ArrayList<PlaylistItems> playlistDataContainer;
    private CategoryExpandAdapter categoryExpandAdapter;
    private PlaylistListener mPlayListListener = new PlaylistListener();
    private ExpandableListView mLvCategory;
    /**
     * This is the 1-based number of the page last requested. It is raised before a load-more
     * request and lowered again if that page fails, so a retry asks for the same page.
     */
    private int pagerNum = 1;
    private int pageSize = 21;
    /**
     * This becomes false once a page returns fewer than pageSize items, or returns no item list,
     * and after that the grid asks for no more pages.
     */
    private boolean hasMoreData = true;
    /**
     * This gates load-more so that only one page request is open at a time. It is false while a
     * request is running and set back to true by refreshData or by the error path of getDataError.
     */
    private boolean loadfinish = false;
    /**
     * These are the group titles. Index i here names the group at index i of mCategoryData,
     * because both follow the same request order.
     */
    private String[] mGroupCategory;
    private String playlistId;
    private View mRlEmpty;
    private View mRlLoading;
    private ArrayList<PlaylistCategoryList> mCategoryData;
    /**
     * This holds the group code that the next category callback answers to. It decides which group
     * is requested after the current one.
     */
    private String mCategoryCode;
    private PopupWindow mCategoryPopupWindow;
    private View mPopLoading;
    /**
     * The load-more request time is used to keep the loading footer visible for at least
     * MIN_LOAD_TIME milliseconds before results or an error are shown.
     */
    private long mRequireTime;//请求开始的时间
    private static final int MIN_LOAD_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionbar_playlist_category);
        // initView must run first, because iniData attaches listeners to mGvPlayList, which
        // initView looks up.
        initView();
        iniData();
    }

    @Override
    protected void onDestroy() {
        LogUtil.e(TAG, "onDestroy");
        super.onDestroy();
    }

    private void iniData() {
        mPlaylistManager = OnlineManagerEngine.getInstance(mContext).getPlayListManager(mContext);
        // This is the category id requested when the screen first opens. Choosing a category in
        // the popup replaces it.
        playlistId = "389";
        // Page one is requested with the flag set to true. The result arrives in
        // mPlayListListener.onGetPlayList.
        mPlaylistManager.getPlaylistAsync(this, playlistId, pagerNum, pageSize, true, mPlayListListener);
        mGvPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes playlistDataContainer, which holds every loaded page
                // appended in order, so it lines up with the grid.
                PlaylistItems playlistItems = playlistDataContainer.get(position);
                String listid = playlistItems.getListid();
                Intent intent = new Intent(mContext, MotingPlaylistActivity.class);
                intent.putExtra("moting_type", 5);
                intent.putExtra("listid", listid);
                intent.putExtra("pic", playlistItems.getPic_300());
                startActivity(intent);
            }
        });

        mGvPlayList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断底部是否出现
                View lastVisibleItemView = mGvPlayList.getChildAt(mGvPlayList.getChildCount() - 1);
                if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == mGvPlayList.getHeight()) {
                    //底部出现
                    if (hasMoreData && loadfinish) {
                        // 加载更多
                        mPlaylistManager.getPlaylistAsync(mContext, playlistId, ++pagerNum, pageSize, false, mPlayListListener);
                        // onGetPlayList and getDataError measure elapsed time from this moment.
                        mRequireTime = System.currentTimeMillis();
                        LogUtil.d(TAG, "##### 加载更多 ######");
                        loadfinish = false;
                    }
                }
            }

        });
    }


    @Override
    protected void initView() {
        super.initView();
        mRlMusichomeBg = (RelativeLayout) findViewById(R.id.rl_music_home_bg);
        mIvCover = (ImageView) findViewById(R.id.iv_song_cover);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mGvPlayList = (GridView) findViewById(R.id.gv_playlist);
        mTvMeizuMusic = (TextView) findViewById(R.id.tv_meizu_music);
        mTvSongName = (TextView) findViewById(R.id.tv_song_name);
        mTvArtist = (TextView) findViewById(R.id.tv_artist_name);
        mRlPlayControl = (RelativeLayout) findViewById(R.id.rl_play_control);
        mRlNext = (RelativeLayout) findViewById(R.id.rl_music_next);
        mRlPlay = (RelativeLayout) findViewById(R.id.rl_music_play);
        mRlCvCollectSong = (RelativeLayout) findViewById(R.id.rl_collect_song);
        mPlayBtn = (Button) findViewById(R.id.btn_play);
        mRlA8MusicHome = (RelativeLayout) findViewById(R.id.main_layout);
        mRlLoading = findViewById(R.id.rl_loading);
        mTvCategorySelcetor = (TextView) findViewById(R.id.tv_category_select);
        mRlEmpty = findViewById(R.id.rl_empty);
        mRlback = (RelativeLayout) findViewById(R.id.rl_back);
        mRlCvCollectSong.setOnClickListener(this);
        mRlPlayControl.setOnClickListener(this);
        mRlPlay.setOnClickListener(this);
        mRlNext.setOnClickListener(this);
        mRlback.setOnClickListener(this);
        mTvCategorySelcetor.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the shared play-control clicks; only the category selector is
        // handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_category_select:
                if (!AppUtil.isNetworkConnected(this)) {
                    //无网络时显示toast
                    ToastUtil.show(this, R.string.click_retry);
                    return;
                }
                showCategoryPop();
                break;
            default:
                break;
        }
    }

    private void showCategoryPop() {
        // The popup and its category requests are created only on the first open. Later opens
        // reuse the same window and the data it already loaded.
        if (mCategoryPopupWindow == null) {
            mGroupCategory = new String[]{getString(R.string.subject), getString(R.string.scene), getString(R.string.emotion), getString(R.string.language), getString(R.string.genre)};
            //按主题，场景，情感，语种，流派的顺序依次请求分组
            mCategoryData = new ArrayList<PlaylistCategoryList>();
            // This starts the chain of five group requests. The code it answers to is stored next,
            // so the callback knows which group arrived.
            mPlaylistManager.getPlaylistCategoryAsync(this, "Group_SL_Subject", true, mPlayListListener);
            //重新请求过后，设置CODE
            mCategoryCode = "Group_SL_Subject";
            View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_category_popup, null);
            // The popup fills 70% of the screen height. For example, a 1920 px screen gives 1344
            // px.
            int height = (int) (0.7 * MeizuA8Utils.getScreenHeight(this));
            mCategoryPopupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            mLvCategory = (ExpandableListView) convertView.findViewById(R.id.lv_category);
            mPopLoading = convertView.findViewById(R.id.rl_loading);
            mCategoryPopupWindow.setOutsideTouchable(false);
            mCategoryPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            mCategoryPopupWindow.setFocusable(true);
            mCategoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            //弹出框消失时，同时隐藏背景
            mCategoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //类型弹出框消失，则让背景灰色部分消失
                    mRlMusichomeBg.setVisibility(View.GONE);
                    // Closing the popup switches the selector's right-hand arrow back to the
                    // retract icon.
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_title_retract);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    mTvCategorySelcetor.setCompoundDrawables(null, null, rightDrawable, null);
                }
            });
        }
        // The dimmed background appears while the popup is open, and onDismiss hides it again.
        if (mRlMusichomeBg != null) {
            mRlMusichomeBg.setVisibility(View.VISIBLE);
        }//显示背景灰色部分
        mCategoryPopupWindow.showAsDropDown(mTvCategorySelcetor);
        // While the popup is open the selector shows the drop arrow. Bounds must be set because
        // setCompoundDrawables does not measure the drawable.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_title_drop_black);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        mTvCategorySelcetor.setCompoundDrawables(null, null, rightDrawable, null);
    }

    private void refreshData(Playlist playlist) {
        // A short page is treated as the last one. For example, 15 items against a pageSize of 21
        // stops further paging and disables the footer. A full page of 21 leaves paging on.
        if (playlist.getItems().size() < pageSize) {
            // playlistDataContainer already holds the new page, because onGetPlayList appended it
            // before calling here.
            mPlayListAdapter.setData(playlistDataContainer);
            hasMoreData = false;
            mPlayListAdapter.setmFootViewEnable(false);
        } else {
            mPlayListAdapter.setData(playlistDataContainer);
            mPlayListAdapter.notifyDataSetChanged();
        }
        // This reopens the load-more gate for the next time the grid reaches the bottom.
        loadfinish = true;
    }

    private void processCategoryData() {
        // This runs only after all five groups have been added, in the order given by
        // mGroupCategory.
        categoryExpandAdapter = new CategoryExpandAdapter(mCategoryData);
        mLvCategory.setAdapter(categoryExpandAdapter);
        // Returning true consumes group clicks, so a group can never collapse.
        mLvCategory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //设置不能关闭，一直显示
                return true;
            }
        });
        // Before any group is expanded, the list's count equals the number of groups, so the loop
        // expands each of the five.
        mPopLoading.setVisibility(View.GONE);
        int groupCount = mLvCategory.getCount();
        for (int i = 0; i < groupCount; i++) {
            mLvCategory.expandGroup(i);
        }
    }

    private void getDataError() {
        // If page one fails, nothing can be shown, so the empty view replaces the grid.
        if (pagerNum == 1) {
            mRlEmpty.setVisibility(View.VISIBLE);
            mGvPlayList.setVisibility(View.GONE);
        } else {
            //如果当前页不是第一页
            pagerNum--;
            long now = System.currentTimeMillis();
            // This keeps the footer visible for at least one second. For example, a failure 300 ms
            // after the request waits another 700 ms before showing the retry state.
            if (now - mRequireTime < MIN_LOAD_TIME) {
                //请求小于最小时间，需要等待
                mGvPlayList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The grid scrolls back up by 70 dp (210 px at density 3). This moves it
                        // off the exact bottom, so the next scroll down to the bottom triggers a
                        // retry.
                        mGvPlayList.scrollListBy(((int) (-70 * getResources().getDisplayMetrics().density)));
                        loadfinish = true;
                        ToastUtil.show(MotingPlayListCategyActivity.this, R.string.scroll_retry);
                    }
                }, MIN_LOAD_TIME - (now - mRequireTime));
            } else {
                mGvPlayList.scrollListBy(((int) (-70 * getResources().getDisplayMetrics().density)));
                loadfinish = true;
                ToastUtil.show(this, R.string.scroll_retry);
            }
        }
    }


    /**
     * One listener serves both page results and category results. Both use and change the
     * activity's fields directly.
     */
    class PlaylistListener implements PlaylistManager.PlayListInterface.onGetPlayListListener, PlaylistManager.PlayListInterface.onGetPlaylistCategoryListener {
        @Override
        public void onGetPlayList(int resultCode, int requestType, Playlist playlist) {
            mRlLoading.setVisibility(View.GONE);
            // A result counts as success only when an object is returned and its error code equals
            // 50000. Anything else goes to getDataError.
            if (playlist == null || 50000 != playlist.getErrorCode()) {
                getDataError();
                return;
            }
            LogUtil.d(TAG, "onGetPlayList: pagenum   " + pagerNum);
            // A null item list stops paging for good. loadfinish stays false here, so the scroll
            // listener sends no further requests.
            if (null == playlist.getItems()) {
                mPlayListAdapter.setmFootViewEnable(false);
                hasMoreData = false;
                return;
            }
            LogUtil.d(TAG, "onGetPlayList: size   " + playlist.getItems().size());
            // The grid was hidden on a category change or a first-page error, so it is shown again
            // when page one arrives.
            if (pagerNum == 1) {
                mGvPlayList.setVisibility(View.VISIBLE);
            }
            // The adapter is null on the first load and after a category change, which discards
            // it, so a new one is bound here.
            if (mPlayListAdapter == null) {
                mPlayListAdapter = new PlayListAdapter(MotingPlayListCategyActivity.this, mGvPlayList);
                mGvPlayList.setAdapter(mPlayListAdapter);
            }
            if (playlistDataContainer == null) {
                playlistDataContainer = new ArrayList<PlaylistItems>();
            }
            // Pages accumulate in order. For example, after pages one and two, item 21 is the
            // first item of page two.
            playlistDataContainer.addAll(playlist.getItems());

            if (pagerNum > 1) {//当前加载页不为第一页时
                long now = System.currentTimeMillis();
                // This uses the same minimum-time rule as getDataError. For example, a page
                // returned after 400 ms is shown 600 ms later.
                if (now - mRequireTime < MIN_LOAD_TIME) {
                    //请求小于最小时间，需要等待
                    mGvPlayList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(playlist);
                        }
                    }, MIN_LOAD_TIME - (now - mRequireTime));
                } else {
                    refreshData(playlist);
                }

            } else {//当前为第一页时直接刷新
                refreshData(playlist);
            }
        }

        @Override
        public void onGetPlaylistCategory(PlaylistCategoryList playlistCategoryList) {
            // A failed or empty group stops the chain: no later group is requested and
            // processCategoryData is not called.
            if (playlistCategoryList.isAvailable() && playlistCategoryList.getItems() != null) {
                // The chain runs subject, then scene, emotion, language and genre. Each step adds
                // its group and then requests the next.
                switch (mCategoryCode) {
                    case "Group_SL_Subject":
                        mCategoryData.add(playlistCategoryList);
                        //请求主题成功后，接下请求场景，并设置请求code
                        mCategoryCode = "Group_SL_Scene";
                        mPlaylistManager.getPlaylistCategoryAsync(mContext, "Group_SL_Scene", true, mPlayListListener);
                        break;
                    case "Group_SL_Scene":
                        mCategoryData.add(playlistCategoryList);
                        //请求场景成功后，接下请求情感，并设置请求code
                        mCategoryCode = "Group_SL_Emotion";
                        mPlaylistManager.getPlaylistCategoryAsync(mContext, "Group_SL_Emotion", true, mPlayListListener);
                        break;
                    case "Group_SL_Emotion":
                        mCategoryData.add(playlistCategoryList);
                        //请求情感成功后，接下请求语种，并设置请求code
                        mCategoryCode = "Group_SL_Language";
                        mPlaylistManager.getPlaylistCategoryAsync(mContext, "Group_SL_Language", true, mPlayListListener);
                        break;
                    case "Group_SL_Language":
                        mCategoryData.add(playlistCategoryList);
                        //请求语种成功后，接下请求流派，并设置请求code
                        mCategoryCode = "Group_SL_Genre";
                        mPlaylistManager.getPlaylistCategoryAsync(mContext, "Group_SL_Genre", true, mPlayListListener);
                        break;
                    // Genre is the last group, so the collected data is handed to the expandable
                    // list.
                    case "Group_SL_Genre":
                        mCategoryData.add(playlistCategoryList);
                        processCategoryData();
                        break;
                }
            }
        }
    }


    /**
     * Each group has a single child row, and that row holds a grid of every category name in the
     * group.
     */
    private class CategoryExpandAdapter extends BaseExpandableListAdapter {
        LayoutInflater mInflater;
        ArrayList<PlaylistCategoryList> mCategoryList;

        public CategoryExpandAdapter(ArrayList<PlaylistCategoryList> mCategoryList) {
            super();
            mInflater = LayoutInflater.from(mContext);
            this.mCategoryList = mCategoryList;
        }

        @Override
        public int getGroupCount() {
            return mCategoryList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // There is exactly one child per group, because the whole category list is drawn
            // inside one grid.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The title comes from mGroupCategory using the same index as mCategoryList.
            return mGroupCategory[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCategoryList.get(groupPosition).getItems().get(childPosition).getName();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return getCombinedChildId(groupPosition, childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Views are recycled through the holder stored in the tag. Group and child views use
            // separate layouts, each filling its own holder field.
            if (convertView == null) {
                //convertView为null时新建View
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_group_view, null);
                mViewHolder.textView = (TextView) convertView.findViewById(R.id.tv_item_group);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.textView.setText(getGroup(groupPosition).toString());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                //convertView为null时新建View
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_child_gridview, null);
                mViewHolder.gridView = (GridView) convertView.findViewById(R.id.gv_category);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            PlaylistCategoryList category = mCategoryList.get(groupPosition);
            // The names are copied into an array so that ArrayAdapter can show them as the grid's
            // cells.
            String[] child = new String[category.getItems().size()];
            for (int i = 0; i < category.getItems().size(); i++) {
                child[i] = category.getItems().get(i).getName();
            }
            LogUtil.e(TAG, "groupPosition ::::" + groupPosition + "getChildView: " + child.length);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_grid_category, child);
            mViewHolder.gridView.setAdapter(adapter);
            // The click listener is bound again on every call, because a recycled child view may
            // now belong to a different group position.
            setGridViewListener(mViewHolder.gridView, groupPosition);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Choosing a category resets all paging state, drops the old items and adapter, shows loading,
     * requests page one for the chosen id and closes the popup.
     */
    private void setGridViewListener(GridView gridView, final int groupPosition) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isNetworkConnected(MotingPlayListCategyActivity.this)) {
                    //无网络时显示toast
                    ToastUtil.show(MotingPlayListCategyActivity.this, R.string.click_retry);
                } else {
                    // These three fields return to their first-load values, so paging starts over
                    // for the new category.
                    pagerNum = 1;
                    hasMoreData = true;
                    loadfinish = false;
                    //重新加载数据，讲相应的数据清空
                    if (playlistDataContainer != null) {
                        playlistDataContainer.clear();
                    }
                    // Dropping the adapter makes onGetPlayList create and bind a new one for the
                    // first page.
                    mPlayListAdapter = null;
                    mGvPlayList.setVisibility(View.GONE);
                    mRlLoading.setVisibility(View.VISIBLE);
                    // The cell position inside the group's grid is the index into that group's
                    // items, because the grid was built from those items in order.
                    Playlist playlist = mCategoryData.get(groupPosition).getItems().get(position);
                    // The id is kept as a string because the scroll listener reuses playlistId for
                    // every later page.
                    playlistId = playlist.getId() + "";//请求时，需先设置请求的ID
                    mPlaylistManager.getPlaylistAsync(mContext, playlistId, pagerNum, pageSize, true, mPlayListListener);
                    //类型弹出框消失
                    mCategoryPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * One holder class serves both row types. Group rows use textView and child rows use gridView.
     */
    static class ViewHolder {
        TextView textView;
        GridView gridView;
        ImageView imageView;
    }
}
