/*
 * Renders playlist rows from maps read by the keys "number", "trackTitle", "artistName",
 * "isClicked" and "coverUrl". Rows are recycled through a ViewHolder kept in the view tag. The
 * clicked row shows its cover and a looping wave animation, and multiple-choice mode shows a
 * selection icon instead of the wave. setItems swaps the list, and the ListView only redraws once
 * notifyDataSetChanged is called.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 列表在listview展示时构造数据源的适配器
 */
public class PlayListAdapter extends BaseAdapter {

    public static final String TAG = PlayListAdapter.class.getSimpleName();

    /**
     * One map per row; getView reads it by fixed string keys.
     */
    private List<HashMap<String, Object>> mItems;
    private final Context mContext;
    /**
     * Holder of the row bound most recently, reassigned on every getView call.
     */
    private ViewHolder mViewHolder;
    private ImageLoader mImageLoader;
    private ListView mListView;

    public PlayListAdapter(Context context, ImageLoader imageLoader, List<HashMap<String, Object>> data, ListView listView) {
        mContext = context;
        mItems = data;
        mImageLoader = imageLoader;
        this.mListView = listView;
    }

    @Override
    public int getCount() {
        return null == mItems ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            //使用自定义控件,item_list_a8_playlist,作为listitem的构造体，复用
            convertView = View.inflate(mContext, R.layout.item_list_a8_playlist, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // From position 99, the hundredth row, on, the number text drops from size 30 to 24.
        if(position > 98) {
            mViewHolder.tvNumber.setTextSize(24);
        } else {
            mViewHolder.tvNumber.setTextSize(30);
        }

        // "number", "trackTitle" and "artistName" must be present and non-null, since each is read
        // through toString.
        mViewHolder.tvNumber.setText(mItems.get(position).get("number").toString());
        // 构造数据源并显示在各个控件中
        mViewHolder.tvTrackTitle.setText(mItems.get(position).get("trackTitle").toString());
        mViewHolder.tvSongName.setText(mItems.get(position).get("artistName").toString());

        // "isClicked" must hold a Boolean; the cast unboxes it directly.
        if((Boolean) mItems.get(position).get("isClicked")){
            mViewHolder.ivCover.setVisibility(View.VISIBLE);
            // A cover is loaded only for a non-empty URL. A URL containing "localsong_logo" clears
            // the image and shows the default cover background instead.
            if (mItems.get(position).get("coverUrl") != null && !TextUtils.isEmpty(mItems.get(position).get("coverUrl").toString())) {
                String url = mItems.get(position).get("coverUrl").toString();
                if(!url.contains("localsong_logo")){
                    mImageLoader.displayImage(url, mViewHolder.ivCover);
                }else {
                    mImageLoader.displayImage(null, mViewHolder.ivCover);
                    mViewHolder.ivCover.setBackgroundResource(R.drawable.ic_a8_default_cover);
                }
            }
            mViewHolder.ivMusicWave.setVisibility(View.VISIBLE);
            // Setting the resource on each bind gives the view a fresh AnimationDrawable;
            // setOneShot(false) makes it loop until the view changes.
            mViewHolder.ivMusicWave.setImageResource(R.drawable.music_wave_animation);
            AnimationDrawable animationDrawable = (AnimationDrawable)  mViewHolder.ivMusicWave.getDrawable();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }else {
            mViewHolder.ivCover.setVisibility(View.GONE);
            mViewHolder.ivMusicWave.setVisibility(View.GONE);
        }

        // Runs after the clicked-row branch, so in multiple-choice mode the wave stays hidden even
        // on the clicked row.
        if(mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE){
            mViewHolder.ivMusicWave.setVisibility(View.GONE);
            mViewHolder.ivSelect.setVisibility(View.VISIBLE);
            mViewHolder.ivSelect.setSelected(mListView.isItemChecked(position));
        }else{
            // Outside multiple-choice mode, the wave keeps the visibility chosen by the isClicked
            // branch.
            mViewHolder.ivSelect.setVisibility(View.GONE);
        }
        return convertView;

    }

    public List<HashMap<String, Object>> getItems() {
        return mItems;
    }

    /**
     * Replaces the list reference only; it does not notify the ListView.
     */
    public void setItems(List<HashMap<String, Object>> items){
        mItems = items;
    }

    /**
     * 自定义viewHolder类声明控件
     */
    public class ViewHolder {
        private TextView tvNumber;
        private ImageView ivCover;
        private TextView tvTrackTitle;
        private TextView tvSongName;
        private ImageView ivSelect;
        private ImageView ivMusicWave;


        public ViewHolder(View convertView) {
            tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            ivCover = (ImageView) convertView.findViewById(R.id.iv_cover_img);
            tvTrackTitle = (TextView) convertView.findViewById(R.id.tv_track_title);
            tvSongName = (TextView) convertView.findViewById(R.id.artistName);
            ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            ivMusicWave = (ImageView) convertView.findViewById(R.id.iv_music_wave);
        }
    }

}
