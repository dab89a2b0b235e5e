/*
 * Backs a playlist grid where position 0 is drawn as the favourites playlist, the last position as
 * a create-playlist tile, and the positions between as user playlists with covers. The tile is an
 * empty PlayList that the constructor and setData each append after the real entries, so getCount
 * is the playlist count plus one. getView reads the grid's choice mode and checked state to decide
 * whether a middle cell updates only its selection overlay or its whole cover. Covers come from
 * the album URL, then the first track's cover URL, then a bitmap LocalMusicUtil derives from the
 * first track's play URL.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.a8.device.view.PlayListGridView;
import com.meizu.lifekit.a8.entity.PlayList;
import com.ixderex.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PlayListGridViewAdapter extends BaseAdapter {
    private static final String TAG = PlayListGridViewAdapter.class.getSimpleName();
    private Context mContext;

    /**
     * The list created here is always replaced in the constructor, either by the caller's list or
     * by a new list when that is null.
     */
    private List<PlayList> mItems = new ArrayList();
    private LayoutInflater listContainer;
    private PlayListGridView mGridView;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;


    public PlayListGridViewAdapter(Context context, List<PlayList> mItems, ImageLoader imageLoader, PlayListGridView gridview) {
        // Options for rounded corners with memory and disk caching; they are used only for the
        // ImageLoader call on playlists without tracks.
        mOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(4))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.mContext = context;

        this.mItems = mItems;
        mImageLoader = imageLoader;
        mGridView = gridview;
        listContainer = LayoutInflater.from(mContext);
        PlayList playlist = new PlayList();
        // A null list becomes a new list holding only the placeholder, giving a count of 1.
        if (this.mItems == null) {
            this.mItems = new ArrayList<PlayList>();
            this.mItems.add(playlist);
        } else {
            // The placeholder is added to the caller's own list, so the caller sees one extra
            // entry after construction.
            this.mItems.add(playlist);
        }
    }

    /**
     * Replaces the contents with the new list and appends a placeholder each time.
     */
    public void setData(List<PlayList> playList) {

        // Clearing drops the earlier placeholder along with the old playlists, so repeated calls
        // do not stack extra create tiles.
        mItems.clear();
        mItems.addAll(playList);
        PlayList playlist = new PlayList();
        // The insert index is playList.size(), not mItems.size(). With 3 items passed, the
        // placeholder goes at index 3 and the list holds 4. With an empty list, it goes at index
        // 0 and is the only item.
        mItems.add(playList.size(), playlist);
    }

    @Override
    public int getCount() {
        return mItems.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new cell is inflated and its views are looked up once into a ViewHolder kept in the
        // tag; a recycled cell reads that holder back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_grid_a8_playlist, null);
            viewHolder.mTvPlayListName = (TextView) convertView.findViewById(R.id.tv_collect_name);
            viewHolder.mTvPlayListName.getPaint().setFakeBoldText(true);
            viewHolder.mTvPlayListCount = (TextView) convertView.findViewById(R.id.tv_collect_count);
            viewHolder.mIvCover = (ImageView) convertView.findViewById(R.id.iv_bg);
            viewHolder.mRlPlaylist = (RelativeLayout) convertView.findViewById(R.id.rl_playlist);
            viewHolder.mRlCreatePlaylist = (RelativeLayout) convertView.findViewById(R.id.rl_create_playlist);
            viewHolder.mRlChooseBackGround = (RelativeLayout) convertView.findViewById(R.id.rl_choose_mode);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Name and count are written only when both album name and track list are present;
        // otherwise a recycled cell keeps its last text. A list of 12 tracks shows "12 首".
        if (mItems.get(position).getAlbumName() != null && mItems.get(position).getTrackList() != null) {
            viewHolder.mTvPlayListName.setText(mItems.get(position).getAlbumName());
            viewHolder.mTvPlayListCount.setText(mItems.get(position).getTrackList().size() + " 首");
        }
        /**
         * 收藏列表封面设置
         */
        if (position == 0) {
            viewHolder.mIvCover.setBackgroundResource(R.drawable.ic_favourite_playlist_cover);
            viewHolder.mRlPlaylist.setVisibility(View.VISIBLE);
            viewHolder.mRlCreatePlaylist.setVisibility(View.GONE);
            viewHolder.mRlChooseBackGround.setVisibility(View.GONE);
        } else if (position == mItems.size() - 1) {
            // The last position is the placeholder tile. With only the placeholder in the list,
            // position 0 is also the last, and the favourites branch above takes it.
            viewHolder.mRlCreatePlaylist.setVisibility(View.VISIBLE);
            viewHolder.mRlPlaylist.setVisibility(View.GONE);
            viewHolder.mRlChooseBackGround.setVisibility(View.GONE);
        } else {
            // In multi-choice mode a middle cell only updates its selection overlay from the
            // grid's checked state; its cover, panel and tile visibility stay as last set on this
            // view.
            if (mGridView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                if (mGridView.isItemChecked(position)) {
                    viewHolder.mRlChooseBackGround.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mRlChooseBackGround.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mRlChooseBackGround.setVisibility(View.GONE);
                viewHolder.mRlPlaylist.setVisibility(View.VISIBLE);
                // The background is set first; the loaders below put their image in the
                // foreground, so this background shows wherever no image is drawn.
                viewHolder.mIvCover.setBackgroundResource(R.drawable.ic_default_playlist_cover);
                // A playlist with no tracks gets the no-track cover, since there is no first track
                // to take a cover or play URL from.
                if (mItems.get(position).getTrackList() == null || mItems.get(position).getTrackList().isEmpty()) {
                    mImageLoader.displayImage(null, viewHolder.mIvCover, mOptions);
                    viewHolder.mIvCover.setBackgroundResource(R.drawable.ic_a8_default_cover);
                } else {
                    String url = mItems.get(position).getAlbumCoverUrl();
                    // An album URL that is empty or contains the text "null" falls back to the
                    // first track's cover URL.
                    if (TextUtils.isEmpty(url) || url.contains("null")) {
                        url = mItems.get(position).getTrackList().get(0).getCoverUrl();
                    }
                    LogUtil.e(TAG, "url=" + url);
                    if (TextUtils.isEmpty(url) || url.contains("null")) {
                        url = mItems.get(position).getTrackList().get(0).getCoverUrl();
                    }
                    // With no cover URL at all, the first track's play URL is used: an async
                    // cached fetch into the view starts, then a synchronous cache lookup and a
                    // retrieval are tried, and a bitmap found is set at once; with none, the
                    // no-track cover background is set.
                    if (TextUtils.isEmpty(url)) {
                        LocalMusicUtil.fetchBitmapAsyncCache(mContext, mItems.get(position).getTrackList().get(0).getPlayUrl(), viewHolder.mIvCover);
                        Bitmap b = LocalMusicUtil.getBitmap(mContext, mItems.get(position).getTrackList().get(0).getPlayUrl());
                        if (b == null) {
                            b = LocalMusicUtil.retrieveBitmap(mContext, mItems.get(position).getTrackList().get(0).getPlayUrl());
                        }
                        if (b != null) {
                            viewHolder.mIvCover.setImageBitmap(b);
                        } else {
                            viewHolder.mIvCover.setBackgroundResource(R.drawable.ic_a8_default_cover);
                        }
                    } else {
                        // Glide loads through the application context and shows the song-play
                        // cover drawable if the load fails.
                        Glide.with(mContext.getApplicationContext())
                                .load(url).dontAnimate().error(R.drawable.ic_song_play_activity_cover)
                                .into(viewHolder.mIvCover);
                    }
                }

                viewHolder.mRlCreatePlaylist.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * Keeps a cell's views so a recycled cell skips the lookups; stored as the cell's tag.
     */
    class ViewHolder {
        public ImageView mIvCover;
        public TextView mTvPlayListName;
        public TextView mTvPlayListCount;
        private RelativeLayout mRlPlaylist;
        private RelativeLayout mRlCreatePlaylist;
        private RelativeLayout mRlChooseBackGround;
    }
}
