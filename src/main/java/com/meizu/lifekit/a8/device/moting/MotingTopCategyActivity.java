/*
 * Shows a grid of ranking lists loaded from an online top-list service and opens the chosen one in
 * MotingPlaylistActivity. onCreate binds the views in initView, then iniData asks the
 * TopListManager for the list descriptions. One shared TopListener takes every async result: it
 * fills RadioAdapter, or switches between the loading, error and empty views. Tapping the category
 * selector opens a popup grid that fills when onGetToplistCategory arrives. Picking a category
 * requests that category's descriptions through the same listener and closes the popup, and retry
 * resets the views and runs iniData again.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.TopListDescription;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.model.ToplistCategoryList;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.TopListManager;

import java.util.List;

public class MotingTopCategyActivity extends A8BaseReceiverActivity {

    public static final String TAG = MotingTopCategyActivity.class.getSimpleName();

    /**
     * Passed as the count argument to every getTopListDescAsync call, both on the first load and
     * on each category switch.
     */
    public static final int TOPLIST_SONGS_NUM = 5;

    private PopupWindow mCategoryPopupWindow;

    private TextView mTvCategorySelcetor;

    private GridView mGvCategory;
    private GridView mGvPlayList;

    private RadioAdapter mRadioAdapter;

    /**
     * One listener serves all requests, so descriptions from the first load and from a category
     * pick arrive in the same handler and replace the same grid's data.
     */
    private TopListener mTopListener = new TopListener();

    private TextView mTvTitle;

    private TopListManager mTopListManager;

    private View mRlLoading;

    private View mRlEmpty;

    /**
     * Shown when a description result is null or has an error code, and hidden again by retry or
     * by the next successful result.
     */
    private View viewError;

    /**
     * Loading view inside the category popup; it is bound when the popup is first built and hidden
     * once categories arrive.
     */
    private View mPopLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionbar_playlist_category);

        initView();
        iniData();
    }

    /**
     * Runs from onCreate and again on every retry, so each time it gets the manager again, starts
     * a new description request and replaces the grid's click listener.
     */
    private void iniData() {
        mTvTitle.setText(R.string.rank);
        mTopListManager = OnlineManagerEngine.getInstance(this)
                .getTopListManager(this);
        mTopListManager.getTopListDescAsync(mContext, TOPLIST_SONGS_NUM, true, mTopListener);

        mGvPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter here holds only TopListDescription items from onGetDescriptionList,
                // so the grid position maps straight to one ranking list.
                TopListDescription topDesc = (TopListDescription) mRadioAdapter.getItem(position);
                Intent intent = new Intent(mContext, MotingPlaylistActivity.class);
                // Type 7, the name, the cover URL and the list id are the extras
                // MotingPlaylistActivity reads to open this ranking list.
                intent.putExtra("moting_type", 7);
                intent.putExtra("title", topDesc.type);
                intent.putExtra("pic", topDesc.picUrl);
                intent.putExtra("topListid", topDesc.id);
                startActivity(intent);

            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_category_select:
                showCategoryPop();
                break;
            case R.id.tv_retry:
                // Retry puts the screen back into its loading state before asking again, so the
                // result handler starts from a hidden error and empty view.
                mRlLoading.setVisibility(View.VISIBLE);
                mRlEmpty.setVisibility(View.GONE);
                viewError.setVisibility(View.GONE);
                iniData();
                break;
        }
    }

    /**
     * Opens the category dropdown under the selector, builds it on first use, flips the arrow
     * icon, and shows the dim background view from the base class.
     */
    private void showCategoryPop() {
        // The popup is built only on first use; later taps reuse it and send the category request
        // again until the categories have loaded.
        if (mCategoryPopupWindow == null) {
            mTopListManager.getToplistCategoryAsync(this, false, mTopListener);
            View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout__radio_category_popup, null);
            int popupHeight = (int) (MeizuA8Utils.getScreenHeight(this) * 0.7);
            mCategoryPopupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mGvCategory = (GridView) convertView.findViewById(R.id.lv_category);
            mPopLoading = convertView.findViewById(R.id.rl_loading);
            mCategoryPopupWindow.setOutsideTouchable(false);
            mCategoryPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            mCategoryPopupWindow.setFocusable(true);
            mCategoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Closing the popup hides the dim background and puts the collapsed arrow back, which
            // undoes what opening it did.
            mCategoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRlMusichomeBg.setVisibility(View.GONE);
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_title_retract);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    mTvCategorySelcetor.setCompoundDrawables(null, null, rightDrawable, null);
                }
            });
        } else if (mGvCategory.getAdapter() == null) {
            mTopListManager.getToplistCategoryAsync(this, false, mTopListener);
        }

        // The dim background comes from the base class, so it is checked for null before it is
        // shown.
        if (mRlMusichomeBg != null) {
            mRlMusichomeBg.setVisibility(View.VISIBLE);
        }
        mCategoryPopupWindow.showAsDropDown(mTvCategorySelcetor);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_title_drop_black);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // size first; without them the icon would take up no space.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        mTvCategorySelcetor.setCompoundDrawables(null, null, rightDrawable, null);
    }

    @Override
    protected void initView() {
        super.initView();
        // These fields are declared in the base activity; this layout gives them their views so
        // that the base class's play controls work on this screen.
        mRlMusichomeBg = (RelativeLayout) findViewById(R.id.rl_music_home_bg);
        mIvCover = (ImageView) findViewById(R.id.iv_song_cover);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mGvPlayList = (GridView) findViewById(R.id.gv_playlist);
        mTvMeizuMusic = (TextView) findViewById(R.id.tv_meizu_music);
        mTvSongName = (TextView) findViewById(R.id.tv_song_name);
        mTvArtist = (TextView) findViewById(R.id.tv_artist_name);
        mRlback = (RelativeLayout) findViewById(R.id.rl_back);
        mRlPlayControl = (RelativeLayout) findViewById(R.id.rl_play_control);
        mRlNext = (RelativeLayout) findViewById(R.id.rl_music_next);
        mRlPlay = (RelativeLayout) findViewById(R.id.rl_music_play);
        mRlCvCollectSong = (RelativeLayout) findViewById(R.id.rl_collect_song);
        mPlayBtn = (Button) findViewById(R.id.btn_play);
        mRlA8MusicHome = (RelativeLayout) findViewById(R.id.main_layout);


        mRlLoading = findViewById(R.id.rl_loading);
        mRlEmpty = findViewById(R.id.rl_empty);
        viewError = findViewById(R.id.view_error);
        // Retry goes through onClick, which resets the state views and calls iniData again.
        findViewById(R.id.tv_retry).setOnClickListener(this);

        mTvCategorySelcetor = (TextView) findViewById(R.id.tv_category_select);
        // The selector starts hidden; its click still goes to onClick, which opens the category
        // popup.
        mTvCategorySelcetor.setVisibility(View.GONE);

        mRlCvCollectSong.setOnClickListener(this);
        mRlPlayControl.setOnClickListener(this);
        mRlPlay.setOnClickListener(this);
        mRlNext.setOnClickListener(this);
        mRlback.setOnClickListener(this);
        mTvCategorySelcetor.setOnClickListener(this);
    }


    /**
     * Handles the manager's async callbacks and updates this activity's views directly, so every
     * callback touches views bound in initView.
     */
    class TopListener implements TopListManager.TopListListener {


        @Override
        public void onGetTopList(MusicList musicList) {
            if (null == musicList || musicList.getErrorCode() != 50000) {
            } else {
            }
        }

        @Override
        public void onGetDescriptionList(TopListDescriptionList topListDescriptionList) {
            // Loading is hidden whatever the outcome; only 50000 is treated as success, and
            // anything else, or a null result, shows the error view.
            mRlLoading.setVisibility(View.GONE);
            if (null == topListDescriptionList || topListDescriptionList.getErrorCode() != 50000) {
                viewError.setVisibility(View.VISIBLE);
            } else {
                viewError.setVisibility(View.GONE);
                mRlEmpty.setVisibility(View.GONE);
                // The adapter is made on the first success and kept, so a later category switch
                // only swaps its data.
                if (null == mRadioAdapter) {
                    mRadioAdapter = new RadioAdapter(mContext);
                    mGvPlayList.setAdapter(mRadioAdapter);
                }

                // Only a null item list shows the empty view; setData(null) then makes getCount
                // return 0. An empty but non-null list leaves the grid blank without the empty
                // view.
                if (null == topListDescriptionList.getItems()) {
                    mRlEmpty.setVisibility(View.VISIBLE);
                }
                mRadioAdapter.setData(topListDescriptionList.getItems());
                mRadioAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetToplistCategory(ToplistCategoryList toplistCategoryList) {
            // If the categories are unavailable or have no items, nothing changes and the popup's
            // loading view stays visible; a later tap on the selector asks again because the grid
            // still has no adapter.
            if (toplistCategoryList.isAvailable() && null != toplistCategoryList.getItems()) {
                final List<TopListDescriptionList> topDescList = toplistCategoryList.getItems();
                // Titles are copied in list order, so grid position i picks topDescList element i
                // in the click handler below.
                String[] topCategory = new String[topDescList.size()];
                for (int i = 0; i < topDescList.size(); i++) {
                    topCategory[i] = topDescList.get(i).mTitle;
                }
                mPopLoading.setVisibility(View.GONE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_grid_category, topCategory);
                mGvCategory.setAdapter(adapter);
                mGvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TopListDescriptionList topListDescriptionList = topDescList.get(position);
                        // Asks again by the category's code with the same shared listener, so
                        // onGetDescriptionList replaces the grid contents.
                        mTopListManager.getTopListDescAsync(mContext, topListDescriptionList.mCode, TOPLIST_SONGS_NUM, false, mTopListener);
                        mCategoryPopupWindow.dismiss();

                    }
                });
            }
        }
    }
}
