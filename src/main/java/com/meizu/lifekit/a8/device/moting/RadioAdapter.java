/*
 * Binds a list of mixed item types to the same playlist grid cell. getView checks each element's
 * type at runtime, and Channel, PlaylistItems and TopListDescription each supply their own name,
 * count and picture fields. setData only swaps the list, so the caller must call
 * notifyDataSetChanged for the grid to update.
 */
package com.meizu.lifekit.a8.device.moting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.ixderex.music.model.Channel;
import com.ixderex.music.model.PlaylistItems;
import com.ixderex.music.model.TopListDescription;

import java.util.List;

public class RadioAdapter extends BaseAdapter {
    private Context context;

    /**
     * Raw list, because one adapter shows radio channels, playlists and ranking lists.
     */
    private List data;

    public RadioAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify; MotingTopCategyActivity calls notifyDataSetChanged right after setting
     * data.
     */
    public void setData(List data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return null != data ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the element itself, which lets callers cast it to the type they put in.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are reused whenever the grid offers one, and the holder saves looking up the
        // children again.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_moting_playlist, null);
            holder = new ViewHolder();
            holder.imgPic = (ImageView) convertView.findViewById(R.id.iv_bg);
            holder.txtName = (TextView) convertView.findViewById(R.id.tv_collect_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_collect_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object item = data.get(position);
        // An element of any other type leaves a reused cell showing the values it had before.
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            holder.txtName.setText(channel.mName);
            // Each type fills the count with a different figure: listen count for channels,
            // listenum for playlists and like count for ranking lists, each with two leading
            // spaces.
            holder.count.setText("  " + channel.mListenCount);
            Glide.with(context.getApplicationContext())
                    .load(channel.mThumb).dontAnimate().error(R.drawable.ic_a8_default_cover)
                    .into(holder.imgPic);
        } else if (item instanceof PlaylistItems) {
            PlaylistItems playlistItems = (PlaylistItems) item;
            holder.txtName.setText(playlistItems.getTitle());
            holder.count.setText("  " + playlistItems.getListenum());
            Glide.with(context.getApplicationContext())
                    .load(playlistItems.getPic_w300()).dontAnimate().error(R.drawable.ic_a8_default_cover)
                    .into(holder.imgPic);

        } else if (item instanceof TopListDescription) {
            TopListDescription topListDescription = (TopListDescription) item;
            holder.txtName.setText(topListDescription.type);
            holder.count.setText("  " + topListDescription.likeCount);
            Glide.with(context.getApplicationContext())
                    .load(topListDescription.picUrl).dontAnimate().error(R.drawable.ic_a8_default_cover)
                    .into(holder.imgPic);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imgPic;
        TextView txtName;
        TextView count;
    }
}
