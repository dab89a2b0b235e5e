/*
 * Adapter for choosing songs. Rows come from a track list sorted by sort letters, and each row
 * shows the title and artist. A letter heading appears above the first track of each letter. The
 * tick mirrors the ListView's own checked state, so the adapter keeps no selection of its own.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.entity.Track;

import java.util.List;

/**
 * 选择歌曲列表: the local songs sorted by their sort letters; the first song of each letter shows
 * the letter above it, and each row shows whether the list has it checked.
 */
public class SongListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Track> mTrackList;
    /**
     * Kept only to read isItemChecked, so row ticks always follow the list's checked items.
     */
    private ListView mListView;

    public SongListAdapter(Context context, List<Track> trackList, ListView listView) {
        mContext = context;
        mTrackList = trackList;
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mTrackList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTrackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_add_song, parent, false);
            holder = new ViewHolder();
            holder.mTvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.mTvSinger = (TextView) convertView.findViewById(R.id.tv_singer_name);
            holder.mIvSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Track track = mTrackList.get(position);
        String letter = track.getSortLetters();
        // A heading shows on row 0 and wherever the letter differs from the previous track's, so
        // letters A, A, B give headings on rows 0 and 2.
        boolean firstOfLetter = position == 0
                || (letter != null && !letter.equals(mTrackList.get(position - 1).getSortLetters()));
        // A null letter never shows a heading. GONE keeps heading-less rows compact, and the
        // visibility is set on every bind because a recycled row may still carry an earlier
        // heading.
        holder.mTvLetter.setVisibility(firstOfLetter && letter != null ? View.VISIBLE : View.GONE);
        holder.mTvLetter.setText(letter);
        holder.mTvSongName.setText(track.getTrackTitle());
        holder.mTvSinger.setText(track.getArtistName());
        // The checked state is read again on every bind because rows are reused for other
        // positions.
        holder.mIvSelect.setSelected(mListView.isItemChecked(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView mTvLetter;
        TextView mTvSongName;
        TextView mTvSinger;
        ImageView mIvSelect;
    }
}
