/*
 * Adapts a list of PlaylistItems to grid cells with a picture, a title and a like count, and can
 * add one trailing loading cell. The constructor that takes a GridView turns the footer on and
 * keeps the grid so the footer can match its width. getCount adds one for the footer when it is
 * on. getView returns that footer at the last position, and binds a ViewHolder for every other
 * position.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.ixderex.music.model.PlaylistItems;

import java.util.List;

class PlayListAdapter extends BaseAdapter {
    private Context context;
    private List<PlaylistItems> data;
    private boolean mFootViewEnable = false;
    private View mFootView;
    private GridView mGridView;

    public PlayListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The grid is kept only so the footer cell can be sized to the grid's full width.
     */
    public PlayListAdapter(Context context, GridView gridView) {
        this.context = context;
        mGridView = gridView;
        mFootViewEnable = true;
    }

    public void setData(List<PlaylistItems> data) {
        this.data = data;
    }

    /**
     * Notifies at once because the flag changes getCount and so the number of cells shown.
     */
    public void setmFootViewEnable(boolean mFootViewEnable) {
        this.mFootViewEnable = mFootViewEnable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 10 items the count is 11 when the footer is on and 10 when it is off; null data
        // gives 0 whatever the flag.
        return null != data ? mFootViewEnable ? data.size() + 1 : data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PlaylistItems at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Repeated requests for the first cell hand back the existing view unchanged
        if (position != parent.getChildCount() && position == 0 && null != convertView
                && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).item == data.get(0)) {
            // This only applies when the grid already has children, position 0 is asked for again,
            // and the recycled view still holds data.get(0); the image is then not loaded again.
            return convertView;
        } else if (mFootViewEnable && position == data.size()) {
            // A new footer view is inflated on each request and stored, so the recycling check
            // below can tell it apart from item cells.
            mFootView = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
            AbsListView.LayoutParams layoutParams = new GridView.LayoutParams(mGridView.getWidth(), GridView.LayoutParams.WRAP_CONTENT);
            mFootView.setLayoutParams(layoutParams);
            return mFootView;
        } else {
            ViewHolder holder;

            // The footer view has no holder, so it is never reused as an item cell; a fresh cell
            // is inflated in its place.
            if (null == convertView || (null != convertView && convertView == mFootView) || null == convertView.getTag()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_moting_playlist, null);
                holder = new ViewHolder();
                holder.imgPic = (ImageView) convertView.findViewById(R.id.iv_bg);
                holder.txtName = (TextView) convertView.findViewById(R.id.tv_collect_name);
                holder.count = (TextView) convertView.findViewById(R.id.tv_collect_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PlaylistItems item = data.get(position);
            // Remembering the bound item lets the position-0 check above see that this view
            // already shows the first playlist.
            holder.item = item;

            holder.txtName.setText(item.getTitle());
            holder.count.setText("  " + item.getLikeCount());
            // Glide is given the application context, so the load follows the app's lifecycle
            // rather than an activity's; a failed load shows the default cover.
            Glide.with(context.getApplicationContext())
                    .load(item.getPic_w300()).dontAnimate().error(R.drawable.ic_a8_default_cover)
                    .into(holder.imgPic);
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView imgPic;
        TextView txtName;
        TextView count;
        PlaylistItems item;
    }
}
