/*
 * Shows online radio channels in a grid and lets the user switch category through a dropdown
 * popup. onCreate binds the views and fires an async radio-list request. One shared RadioListener
 * receives the replies: it either asks for the channels of the first radio or turns the list into
 * category titles for the popup. Picking a category requests that radio's channels, and onGetRadio
 * fills the main grid through a lazily created RadioAdapter. Tapping a channel opens
 * MotingPlaylistActivity with that Channel.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.music.model.Channel;
import com.ixderex.music.model.Radio;
import com.ixderex.music.model.RadioList;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.RadioManager;

import java.util.List;

public class MotingRadioCategoryActivity extends A8BaseReceiverActivity {
    public static final String TAG = MotingRadioCategoryActivity.class.getSimpleName();
    private TextView mTvTitle;
    private GridView mGvPlayList;
    private TextView mTvCategorySelcetor;
    private RadioAdapter mRadioAdapter;
    private PopupWindow mCategoryPopupWindow;
    private GridView mGvCategory;
    private View mPopLoading;
    private View mRlLoading;
    private View mRlEmpty;
    private RadioManager mRadioManager;
    /**
     * One listener instance serves every RadioManager request here, so all replies land in the
     * same callbacks and are told apart only by which method is called and by the list's first
     * title.
     */
    private RadioListener mRadioListener = new RadioListener();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView must run before
        // iniData, which writes to mTvTitle and mGvPlayList.
        setContentView(R.layout.actionbar_playlist_category);
        initView();
        iniData();
    }

    private void iniData() {
        this.mTvTitle.setText(R.string.radio);

        mRadioManager = OnlineManagerEngine.getInstance(this.mContext).getRadioManager(this.mContext);
        // The request is async, so until a reply reaches onGetRadioList the grid has no adapter
        // and mRlLoading keeps its layout visibility.
        this.mRadioManager.getRadioListAsync(true, this.mRadioListener);


        mGvPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The adapter holds the items of the last Radio handled by onGetRadio, so each
                // position maps to one Channel, which the playlist screen receives along with a
                // fixed type value of 6.
                Channel channel = (Channel) MotingRadioCategoryActivity.this.mRadioAdapter.getItem(position);
                Intent intent = new Intent(MotingRadioCategoryActivity.this.mContext, MotingPlaylistActivity.class);
                intent.putExtra("moting_type", 6);
                intent.putExtra("channel", channel);
                startActivity(intent);
            }
        });
    }


    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_category_select:
                // Without a connection the popup is never opened, since opening it can send a
                // category request.
                if (!AppUtil.isNetworkConnected(this)) {
                    ToastUtil.show(this, R.string.click_retry);
                    return;
                }
                showCategoryPop();
                break;
        }
    }

    /**
     * Handles every async reply for this screen on the same instance; only onGetRadioList and
     * onGetRadio act, and the other callbacks are left empty.
     */
    class RadioListener implements RadioManager.RadioListener {
        RadioListener() {
        }

        public void onGetRadioList(RadioList radioList) {
            // Only a non-null list whose error code is 50000 is used; anything else hides the page
            // loader and shows the retry toast.
            if ((radioList != null) && (radioList.getErrorCode() == 50000)) {
                String title = ((Radio) radioList.getItems().get(0)).mTitle;
                // The first item is read unchecked, so a good list must hold at least one entry.
                // When its title matches this fixed title, its channels are fetched and the reply
                // goes to onGetRadio; any other list is taken as category titles for the popup.
                if (title.equals("公共电台")) {
                    MotingRadioCategoryActivity.this.mRadioManager.getRadioAsync(((Radio) radioList.getItems().get(0)).mId, true, MotingRadioCategoryActivity.this.mRadioListener);
                } else {
                    MotingRadioCategoryActivity.this.processCategoryData(radioList);
                }
            } else {
                MotingRadioCategoryActivity.this.mRlLoading.setVisibility(View.GONE);
                ToastUtil.show(MotingRadioCategoryActivity.this, R.string.click_retry);
            }
        }

        public void onGetPublicChannel(Channel channel) {
        }

        public void onGetArtistChannel(Channel channel) {
        }

        public void onGetRadio(Radio radio) {
            // The page loader is hidden on every reply, whether it succeeded or not.
            MotingRadioCategoryActivity.this.mRlLoading.setVisibility(View.GONE);
            if ((radio != null) && (radio.getErrorCode() == 50000)) {
                MotingRadioCategoryActivity.this.mRlEmpty.setVisibility(View.GONE);
                // The adapter is created on the first good reply and reused afterwards, so
                // switching category only swaps its data.
                if (MotingRadioCategoryActivity.this.mRadioAdapter == null) {
                    MotingRadioCategoryActivity.this.mRadioAdapter = new RadioAdapter(MotingRadioCategoryActivity.this);
                    MotingRadioCategoryActivity.this.mGvPlayList.setAdapter(MotingRadioCategoryActivity.this.mRadioAdapter);
                }
                MotingRadioCategoryActivity.this.mGvPlayList.setVisibility(View.VISIBLE);
                // A null item list hides the grid again and shows the empty view in its place.
                if (radio.getItems() == null) {
                    MotingRadioCategoryActivity.this.mRlEmpty.setVisibility(View.VISIBLE);
                    MotingRadioCategoryActivity.this.mGvPlayList.setVisibility(View.GONE);
                }
                MotingRadioCategoryActivity.this.mRadioAdapter.setData(radio.getItems());
                MotingRadioCategoryActivity.this.mRadioAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(MotingRadioCategoryActivity.this, R.string.click_retry);
            }
        }

        public void onGetChannel(Channel channel) {
        }
    }

    /**
     * Builds the popup once and reuses it on later opens, when the category request is resent only
     * if no category adapter has been set yet, that is, no category reply has been processed.
     */
    private void showCategoryPop() {
        if (this.mCategoryPopupWindow == null) {
            // The category request is sent when the popup is first built and again on later opens
            // until the categories have loaded; its reply
            // fills mGvCategory through processCategoryData, so the popup can show before the data
            // arrives and mPopLoading covers that gap.
            this.mRadioManager.getRadioCategoryAsync("Group_Radio", true, this.mRadioListener);

            View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout__radio_category_popup, null);
            int windowHeight = (int) (MeizuA8Utils.getScreenHeight(this) * 0.7D);

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the popup spans the
            // screen and sizes to its grid.
            this.mCategoryPopupWindow = new PopupWindow(convertView, -1, -2);
            this.mGvCategory = (GridView) convertView.findViewById(R.id.lv_category);
            this.mPopLoading = convertView.findViewById(R.id.rl_loading);
            this.mCategoryPopupWindow.setOutsideTouchable(false);
            this.mCategoryPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            this.mCategoryPopupWindow.setFocusable(true);
            this.mCategoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Dismissing undoes what showCategoryPop does on open: it hides the dim background and
            // swaps the arrow back to the retract icon.
            this.mCategoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    MotingRadioCategoryActivity.this.mRlMusichomeBg.setVisibility(View.GONE);
                    Drawable drawable = MotingRadioCategoryActivity.this.getResources().getDrawable(R.drawable.ic_title_retract);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    MotingRadioCategoryActivity.this.mTvCategorySelcetor.setCompoundDrawables(null, null, drawable, null);
                }
            });
        } else if (this.mGvCategory.getAdapter() == null) {
            this.mRadioManager.getRadioCategoryAsync("Group_Radio", true, this.mRadioListener);
        }
        // The dim background is shown under the popup while it is open; onDismiss hides it again.
        if (this.mRlMusichomeBg != null) {
            this.mRlMusichomeBg.setVisibility(View.VISIBLE);
        }
        this.mCategoryPopupWindow.showAsDropDown(this.mTvCategorySelcetor);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_title_drop_black);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.mTvCategorySelcetor.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Turns each Radio's title into one cell of the popup grid, so three radios become titles at
     * positions 0 to 2, and hides the popup loader. It writes to mPopLoading and mGvCategory,
     * which exist only after showCategoryPop has built the popup.
     */
    private void processCategoryData(final RadioList radioList) {
        final List<Radio> items = radioList.getItems();
        String[] redioCategory = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            redioCategory[i] = ((Radio) items.get(i)).mTitle;
        }
        this.mPopLoading.setVisibility(View.GONE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.mContext, R.layout.item_grid_category, redioCategory);
        this.mGvCategory.setAdapter(adapter);
        this.mGvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!AppUtil.isNetworkConnected(MotingRadioCategoryActivity.this)) {
                    ToastUtil.show(MotingRadioCategoryActivity.this, R.string.click_retry);
                    return;
                }
                // items is captured from this reply, so the tapped position indexes the same list
                // the titles came from.
                Radio radio = (Radio) items.get(position);
                MotingRadioCategoryActivity.this.mRadioManager.getRadioAsync(radio.mId, true, MotingRadioCategoryActivity.this.mRadioListener);
                // Dismissing fires the popup's OnDismissListener, which restores the retract icon
                // and hides the background.
                MotingRadioCategoryActivity.this.mCategoryPopupWindow.dismiss();
            }
        });
    }

    /**
     * Binds this screen's views, including player-bar fields it inherits, and routes their clicks
     * to onClick.
     */
    protected void initView() {
        super.initView();
        this.mRlMusichomeBg = ((RelativeLayout) findViewById(R.id.rl_music_home_bg));
        this.mIvCover = ((ImageView) findViewById(R.id.iv_song_cover));
        this.mTvTitle = ((TextView) findViewById(R.id.tv_title));
        this.mGvPlayList = ((GridView) findViewById(R.id.gv_playlist));
        this.mTvMeizuMusic = ((TextView) findViewById(R.id.tv_meizu_music));
        this.mTvSongName = ((TextView) findViewById(R.id.tv_song_name));
        this.mTvArtist = ((TextView) findViewById(R.id.tv_artist_name));
        this.mRlback = ((RelativeLayout) findViewById(R.id.rl_back));
        this.mRlPlayControl = ((RelativeLayout) findViewById(R.id.rl_play_control));
        this.mRlNext = ((RelativeLayout) findViewById(R.id.rl_music_next));
        this.mRlPlay = ((RelativeLayout) findViewById(R.id.rl_music_play));
        this.mRlCvCollectSong = ((RelativeLayout) findViewById(R.id.rl_collect_song));
        this.mPlayBtn = ((Button) findViewById(R.id.btn_play));
        this.mRlA8MusicHome = ((RelativeLayout) findViewById(R.id.main_layout));
        this.mRlLoading = findViewById(R.id.rl_loading);
        this.mRlEmpty = findViewById(R.id.rl_empty);
        this.mTvCategorySelcetor = ((TextView) findViewById(R.id.tv_category_select));
        this.mRlCvCollectSong.setOnClickListener(this);
        this.mRlPlayControl.setOnClickListener(this);
        this.mRlPlay.setOnClickListener(this);
        this.mRlNext.setOnClickListener(this);
        // mIvBack gets no lookup in this method, so it must already be set when this line runs.
        this.mIvBack.setOnClickListener(this);
        this.mTvCategorySelcetor.setOnClickListener(this);
        this.mRlback.setOnClickListener(this);
    }
}
