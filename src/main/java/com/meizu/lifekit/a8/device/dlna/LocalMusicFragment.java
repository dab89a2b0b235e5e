/*
 * Shows the audio files found on the device in a list and starts LocalMusicService to play them on
 * a connected speaker. After the activity is created, a pool thread scans audio files, records in
 * preferences whether any were found, and signals UiHandler, which calls refreshUI on the main
 * thread to build the adapter. Playback always goes through the static LocalMusicService.trackList
 * plus a position extra, either from a row tap or from resetPlay matching a track reported by the
 * speaker. currentposition marks the playing row, and callers update it and the connection state
 * through the public notify and set methods.
 */
package com.meizu.lifekit.a8.device.dlna;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.LocalMusicService;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocalMusicFragment extends Fragment {
    private static final String TAG = LocalMusicFragment.class.getSimpleName();

    private ListView mLvSong;
    private ArrayList<Track> trackList;
    private LocalMusicAdapter localMusicAdapter;
    private UiHandler mUiHandler;
    private static final int MSG_SCAN_COMPLETE = 0x101;
    private RelativeLayout mRlScanMusic;
    private View mPbScan;
    private TextView mTvScaning;
    /**
     * DEFAULT_POSITION (-1) means no row is marked as playing; only this value lets
     * nofifyResetPlay act.
     */
    public final static int DEFAULT_POSITION = -1;
    private int currentposition = DEFAULT_POSITION;

    /**
     * Pending retries of resetPlay, set by nofifyResetPlay and cleared by resetPlay once it has
     * searched a loaded list while connected.
     */
    private ScanListener scanListener;
    private  ConnectListener connectListener;
    /**
     * Changed only by notifyConnectChanged; until it is true a tap only shows a toast and
     * resetPlay does nothing.
     */
    private boolean isConnected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);
        return view;
    }

    /**
     * Needs getView() to be non-null, so it can only run after onCreateView has returned the
     * layout.
     */
    private void initView() {
        mLvSong = (ListView) getView().findViewById(R.id.lv_song);
        mRlScanMusic = (RelativeLayout) getView().findViewById(R.id.rl_scan_music);
        mPbScan = getView().findViewById(R.id.pb_scan_music);
        mTvScaning = (TextView) getView().findViewById(R.id.tv_scanning);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must exist first, because initData registers the click listener on mLvSong.
        initView();
        initData();
    }

    private void initData() {
        // Created here on the main thread, so scan messages are handled on the main thread and
        // refreshUI may touch views.
        mUiHandler = new UiHandler(this);
        // The pool thread uses the application context: the fragment may be detached (and
        // getActivity() null) before the scan returns.
        final Context appContext = getActivity().getApplicationContext();

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // trackList is assigned before the message is sent, so refreshUI reads the scanned
                // list.
                trackList = LocalMusicUtil.scanAllAudioFiles(appContext);//扫描所有音频文件,完成后通知界面显示
                mUiHandler.sendEmptyMessage(MSG_SCAN_COMPLETE);
                // Each scan records whether it found local songs.
                SharedPreferences sharedPreferences = appContext.getSharedPreferences("APPSETTING", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // This write happens after the message is sent, so the list may be shown before
                // the flag is stored; apply saves to disk asynchronously.
                editor.putBoolean("hasLocalMusic", trackList.size() > 0);
                editor.apply();
            }
        });
        mLvSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isConnected) {
                    ToastUtil.show(getActivity(), R.string.dlnadevice_not_found);
                } else {
                    //启动本地音乐后台服务
                    LocalMusicService.trackList = trackList;
                    Intent intent = new Intent(getActivity(), LocalMusicService.class);
                    // Command 0 with the tapped position i tells the service which entry of the
                    // shared list to play.
                    intent.putExtra("key_command", 0);
                    intent.putExtra("key_postiont",i);
                    getActivity().startService(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes the scan-complete message to refreshUI, skipping it when the fragment is no longer
     * added so the views of a removed fragment are not touched.
     */
    private class UiHandler extends Handler {
        private WeakReference<LocalMusicFragment> mFragmentRefer;
        private LocalMusicFragment mMyMusicFragment;

        private UiHandler(LocalMusicFragment fragmentRefer) {
            mFragmentRefer = new WeakReference<>(fragmentRefer);
            mMyMusicFragment = mFragmentRefer.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_COMPLETE:
                    if (mMyMusicFragment.isAdded()) {
                        mMyMusicFragment.refreshUI();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public LocalMusicAdapter getLocalMusicAdapter() {
        return localMusicAdapter;
    }

    /**
     * Marks the row whose track ID equals trackID. The loop does not stop at a match, so with
     * duplicate IDs the last one wins: IDs a, b, a and trackID a give position 2. With no match
     * currentposition keeps its old value, and nothing happens before the scan has filled the
     * list.
     */
    public void nofifyChangeAdapter(String trackID) {

        if (trackList != null && !trackList.isEmpty()) {
            for (int i = 0;i < trackList.size();i++) {
                Track track = trackList.get(i);
                if (track.getTrackID().equals(trackID)) {
                    currentposition = i;
                }
            }
            if (localMusicAdapter != null) {
                localMusicAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Acts only when nothing is marked as playing. Stores listeners, then tries once now; the
     * same match is retried when the scan finishes or a connection arrives.
     */
    public void nofifyResetPlay(final Track speakertrack){
        // Any other position leaves the listeners untouched and starts nothing.
        if(currentposition == DEFAULT_POSITION){
            scanListener = new ScanListener() {
                @Override
                public void play() {
                    resetPlay(speakertrack);
                }
            };
            connectListener = new ConnectListener() {
                @Override
                public void play() {
                    resetPlay(speakertrack);
                }
            };
            resetPlay(speakertrack);
        }
    }
    /**
     * Matches by artist, title and duration; the local duration is divided by 1000, so a speaker
     * duration of 215 matches a local value of 215000 to 215999. The first match starts playback
     * and clears the listeners.
     */
    private void resetPlay(Track speakertrack) {
        // When not connected or before the scan, nothing changes and the listeners stay set for a
        // later retry.
        if (isConnected && (trackList != null)) {
            for (int i = 0;i < trackList.size();i++) {
                Track track = trackList.get(i);
                if (speakertrack.getArtistName().equals(track.getArtistName()) && speakertrack.getTrackTitle().equals(track.getTrackTitle()) && (speakertrack.getDuration() == track.getDuration()/1000)) {
                    currentposition = i;
                    connectListener = null;
                    scanListener = null;
                    Intent intent = new Intent(getActivity(),LocalMusicService.class);
                    intent.putExtra("key_command", 0);
                    intent.putExtra("key_postiont",i);
                    getActivity().startService(intent);
                    return;
                }
            }
            // The loop found no match, so both retries are dropped and later scans or connections
            // do not repeat the search.
            connectListener = null;
            scanListener = null;
    }
    }
    /**
     * Each switch to connected runs the pending retry, if any; disconnecting only records the
     * flag.
     */
    public void notifyConnectChanged(boolean connceted) {
        isConnected = connceted;
        if(isConnected && connectListener!=null){
            connectListener.play();
    }
    }

    public void refreshUI() {
        // With no songs the progress bar is hidden and the scanning text is replaced, so the scan
        // area stays visible as the message.
        if (trackList.isEmpty()) {
            // 显示没有歌曲
            mPbScan.setVisibility(View.GONE);
            mTvScaning.setText(R.string.no_song);
        } else {
            mRlScanMusic.setVisibility(View.GONE);
            // Shares the list with the service before any tap or retry can start playback.
            LocalMusicService.trackList = trackList;
            localMusicAdapter = new LocalMusicAdapter(getActivity(), trackList);
            mLvSong.setAdapter( localMusicAdapter);
            // Runs a retry queued by nofifyResetPlay before the scan had finished.
            if(scanListener!=null){
                scanListener.play();
            }
        }
    }
    /**
     * Binds tracks to rows; each row shows cover, title, artist and a wave animation that is
     * visible only on the row at currentposition.
     */
    public class LocalMusicAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<Track> trackList ;
        public LocalMusicAdapter(Context context, ArrayList trackList) {
            this.mContext = context;
            this.trackList = trackList;
        }
        public ArrayList getTrackList() {
            return trackList;
        }

        @Override
        public int getCount() {
            return trackList.size();
        }

        @Override
        public Object getItem(int i) {
            return trackList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Child views are looked up only when a row is inflated; recycled rows reuse the
                // holder stored in their tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_songs, null);

                viewHolder.iv_ablum = (ImageView) convertView.findViewById(R.id.iv_song_cover);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_song_name);
                viewHolder.tv_artist = (TextView) convertView.findViewById(R.id.tv_singer_name);
                viewHolder.mIvWave = (ImageView) convertView.findViewById(R.id.iv_music_wave);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Cover URLs use the image view tag to avoid reloading into a recycled row; a tag
            // holding the same URL skips the load and keeps the current image.
            Track track = trackList.get(i);
            if (!TextUtils.isEmpty(track.getCoverUrl())) {
                if (viewHolder.iv_ablum.getTag() ==null || !track.getCoverUrl().equals(viewHolder.iv_ablum.getTag() )){
                    viewHolder.iv_ablum.setTag(null);
                    Glide.with(mContext.getApplicationContext())
                            .load(track.getCoverUrl())
                            .dontAnimate()
                            .error(R.drawable.ic_a8_default_cover)
                            .into(viewHolder.iv_ablum);
                    viewHolder.iv_ablum.setTag(track.getCoverUrl());
                }
            } else {
                // Without a cover URL the artwork is fetched from the track's play URL through
                // LocalMusicUtil.
                LocalMusicUtil.fetchBitmapAsyncCache(mContext, track.getPlayUrl(), viewHolder.iv_ablum);
            }
            viewHolder.tv_title.setText(track.getTrackTitle());
            viewHolder.tv_artist.setText(track.getArtistName());


            // The animation is set and restarted in a loop on every bind, even on rows where the
            // wave is then hidden.
            viewHolder.mIvWave.setImageResource(R.drawable.music_wave_animation);
            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.mIvWave.getDrawable();
            animationDrawable.setOneShot(false);
            animationDrawable.start();

            if (currentposition == i) {
                viewHolder.mIvWave.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIvWave.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    class ViewHolder {
        ImageView iv_ablum;
        TextView tv_title;
        TextView tv_artist;
        ImageView mIvWave;
    }

    /**
     * Lets callers mark a row directly, for example DEFAULT_POSITION to clear the marker; the list
     * redraws at once if the adapter exists.
     */
    public void setCurrentposition(int currentposition) {
        this.currentposition = currentposition;
        if (localMusicAdapter != null) {
            localMusicAdapter.notifyDataSetChanged();
        }
    }

     /**
      * Callbacks that carry a deferred resetPlay for one speaker track: ScanListener fires from
      * refreshUI, ConnectListener from notifyConnectChanged.
      */
     interface ScanListener {
        void play();
    }

     interface ConnectListener {
        void play();
    }
}
