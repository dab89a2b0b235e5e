/*
 * Lists a playlist's tracks in a ListView with title, artist and cover for each row. Tracks whose
 * cp is "dlan_player" and that lack a cover URL get their cover from LocalMusicUtil; all others
 * load through Glide, with the ImageView tag remembering the last URL loaded. A looping wave
 * animation marks the track whose ID matches the value passed to setSongId, and in the list's
 * multi-choice mode each row shows a select icon bound to the list's checked state instead.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.a8.entity.Track;

import java.util.ArrayList;

import com.android.volley.toolbox.Volley;

public class PlaylistSongsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Track> mTrackList;
    private String mSongId;

    private ListView mListView;

    /**
     * Keeps the caller's track list by reference; every count, item and bind reads that same list.
     */
    public PlaylistSongsAdapter(ArrayList<Track> trackList, Context context, ListView listView) {
        this.mTrackList = trackList;
        this.mContext = context;
        // The queue is built and stopped at once; the adapter keeps no reference to it.
        Volley.newRequestQueue(context).stop();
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
        // Only a new row is inflated and given a ViewHolder; the holder is then read back from the
        // tag for new and recycled rows alike.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_songs, null);
            ViewHolder holder = new ViewHolder();
            holder.mIvCover = (ImageView) convertView.findViewById(R.id.iv_song_cover);
            holder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.mTvSinger = (TextView) convertView.findViewById(R.id.tv_singer_name);
            holder.mIvWave = (ImageView) convertView.findViewById(R.id.iv_music_wave);
            holder.mIvSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mTvSongName.setText(mTrackList.get(position).getTrackTitle());
        holder.mTvSinger.setText(mTrackList.get(position).getArtistName());
        if (mTrackList.get(position).getCp().equals("dlan_player") && mTrackList.get(position).getCoverUrl() == null) {
            LocalMusicUtil.fetchBitmapAsyncCache(mContext, mTrackList.get(position).getPlayUrl(), holder.mIvCover);
        } else {
            // The tag holds the URL last loaded into this ImageView, so a recycled row already
            // showing that URL is not reloaded. With tag "a.jpg" and track URL "a.jpg" Glide is
            // skipped; with "b.jpg" the tag is cleared, Glide loads, and "b.jpg" is stored.
            if (holder.mIvCover.getTag() != null) {
                if (!mTrackList.get(position).getCoverUrl().equals(holder.mIvCover.getTag())) {
                    holder.mIvCover.setTag(null);
                    Glide.with(mContext.getApplicationContext()).load(mTrackList.get(position).getCoverUrl()).dontAnimate()
                            .error(R.drawable.ic_a8_default_cover).into(holder.mIvCover);
                    holder.mIvCover.setTag(mTrackList.get(position).getCoverUrl());
                }

            } else {
                Glide.with(mContext.getApplicationContext()).load(mTrackList.get(position).getCoverUrl()).dontAnimate()
                        .error(R.drawable.ic_a8_default_cover).into(holder.mIvCover);
                holder.mIvCover.setTag(mTrackList.get(position).getCoverUrl());
            }
        }


        // The wave drawable is reset and started as a looping animation on every bind, whether or
        // not the row shows it.
        holder.mIvWave.setImageResource(R.drawable.music_wave_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.mIvWave.getDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // Only the row whose track ID equals the stored song ID shows the wave; with no ID set,
        // equals receives null and every wave is hidden.
        if (mTrackList.get(position).getTrackID().equals(getSongId())) {
            holder.mIvWave.setVisibility(View.VISIBLE);
        } else {
            holder.mIvWave.setVisibility(View.GONE);
        }
        // Multi-choice mode hides the wave even on the playing row and shows the select icon,
        // whose selected state reads the list's checked flag at position + 1, one past this
        // adapter index.
        if (mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            holder.mIvWave.setVisibility(View.GONE);
            holder.mIvSelect.setVisibility(View.VISIBLE);
            holder.mIvSelect.setSelected(mListView.isItemChecked(position + 1));
        } else {
            holder.mIvSelect.setVisibility(View.GONE);
        }
        return convertView;
    }

    private String getSongId() {
        return mSongId;
    }

    /**
     * Only stores the ID; rows pick it up on their next bind.
     */
    public void setSongId(String songId) {
        mSongId = songId;
    }

    private static class ViewHolder {
        private ImageView mIvCover;
        private TextView mTvSongName;
        private TextView mTvSinger;
        private ImageView mIvWave;
        private ImageView mIvSelect;
    }
}
