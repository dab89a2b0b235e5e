/*
 * A home-screen card that shows one speaker, chosen by MAC, with its name, the current track, and
 * play/pause and next buttons. refresh stores the MAC and also sets it as the view tag, then dims
 * or brightens the card. A background task then loads the SpeakerDevice from LitePal and calls
 * queryStatus, which asks the speaker at its IP for status JSON and redraws the card from it.
 * SpeakerStatusHelper callbacks, registered in the constructor and removed in destroy, push
 * play-state and track changes. Those changes apply only when this card's MAC equals the current
 * speaker MAC and the last status reported Wifi input. Async replies are dropped whenever the view
 * tag no longer matches the MAC they were issued for.
 */
package com.meizu.lifekit.a8.homecard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8State;
import com.meizu.lifekit.a8.device.SpeakerStatusHelper;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.server.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class CardView258 extends FrameLayout implements ICardView, SpeakerStatusHelper.OnSpeakerStatusChangeListener {
    private static final String TAG = CardView258.class.getSimpleName();
    private Context mContext;
    private View mConvertView;
    private ViewHolder mViewHolder;
    private String mDeviceMac;
    /**
     * Play state of the card, set by status replies, by helper callbacks and by button taps. While
     * it is NONE, refresh keeps the card dimmed.
     */
    private A8State mA8State = A8State.NONE;
    private SpeakerStatusHelper mSpeakerStatusHelper;
    /**
     * MAC of the speaker currently being controlled, taken from MeizuA8Utils or from helper
     * callbacks. Each update path compares it with mDeviceMac before changing the view.
     */
    private String mCurrentSpeakerMac;
    /**
     * Set by RefreshDataAsyncTask and read by queryStatus, which does nothing while it is null
     * because it needs the device's IP.
     */
    private SpeakerDevice mSpeakerDevice;
    /**
     * Stays true until a status reply reports a non-Wifi input. While false, helper callbacks only
     * record the MAC and do not redraw the card.
     */
    private boolean isWifiConType = true;

    public CardView258(Context context) {
        super(context);
        // LitePal must be initialized before the DataSupport query that refresh's background task
        // runs.
        LitePalApplication.initialize(context);
        mContext = context;
        // The layout must be inflated before initViewHolder looks up views, and the holder must
        // exist before initEvent attaches click listeners.
        mConvertView = LayoutInflater.from(mContext).inflate(R.layout.card_a8, this);
        mSpeakerStatusHelper = SpeakerStatusHelper.getInstance(mContext);
        // Both registrations made here stay active until destroy undoes them.
        mSpeakerStatusHelper.registerMusicStatusReceiver();
        mSpeakerStatusHelper.registerListener(this);
        initViewHolder();
        initEvent();
    }

    public void initViewHolder() {
        mViewHolder = new ViewHolder();
        mViewHolder.tvSpeakerName = (TextView) mConvertView.findViewById(R.id.tv_speaker_name);
        mViewHolder.tvSongName = (TextView) mConvertView.findViewById(R.id.tv_song_name);
        mViewHolder.tvArtistName = (TextView) mConvertView.findViewById(R.id.tv_artist_name);
        mViewHolder.ivPlay = (ImageView) mConvertView.findViewById(R.id.img_play);
        mViewHolder.ivNext = (ImageView) mConvertView.findViewById(R.id.img_next);
        mViewHolder.ivIcon = (ImageView) mConvertView.findViewById(R.id.iv_icon);
        mViewHolder.tvMeizuMusic = (TextView) mConvertView.findViewById(R.id.tv_meizu_music);
        // The card starts with the placeholder label instead of empty track text.
        resetViewText(mViewHolder);
    }

    @Override
    public void refresh(String deviceMac) {
        mDeviceMac = deviceMac;
        // The tag is the MAC that async callbacks compare against to detect a card that has since
        // been rebound to another speaker.
        this.setTag(mDeviceMac);
        mCurrentSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
        // The card is dimmed when there is no network or when this speaker is not the current one.
        // Otherwise it is lit only if a play state is already known.
        if (!AppUtil.isNetworkConnected(mContext) || !mCurrentSpeakerMac.equals(mDeviceMac)) {
            greyShow(mViewHolder);
        } else {
            if (mA8State != A8State.NONE)
                lightShow(mViewHolder);
            else
                greyShow(mViewHolder);
        }
        // The task runs even for a dimmed card, so the speaker name and status still load.
        new RefreshDataAsyncTask(mViewHolder, deviceMac).execute();
    }

    public void initEvent() {
        mViewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
                // Taps are ignored unless this card's speaker is the one currently controlled.
                if (!mCurrentSpeakerMac.equals(mDeviceMac)) {
                    return;
                }

                // The button toggles between two states: PLAYING sends MSG 2 and shows the play
                // icon, and PAUSE sends MSG 15 and shows the pause icon. State and icon change
                // immediately, without waiting for confirmation, and NONE or BUFFERING do nothing.
                if (mA8State == A8State.PLAYING) {
                    Intent intent = new Intent();
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 2);

                    intent.setPackage("com.meizu.lifekit.a8");
                    mContext.startService(intent);
                    mA8State = A8State.PAUSE;
                    mViewHolder.ivPlay.setImageResource(R.drawable.ic_play_a8);
                } else if (mA8State == A8State.PAUSE) {
                    Intent intent = new Intent();
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.putExtra("MSG", 15);

                    intent.setPackage("com.meizu.lifekit.a8");
                    mContext.startService(intent);
                    mA8State = A8State.PLAYING;
                    mViewHolder.ivPlay.setImageResource(R.drawable.ic_pause_a8);
                }
            }
        });

        mViewHolder.ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
                if (!mCurrentSpeakerMac.equals(mDeviceMac)) {
                    return;
                }
                Intent intent = new Intent();

                intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                // Next only sends MSG 6 to the music service; the new track reaches the card later
                // through onPlayStatusChange or a status query.
                intent.putExtra("MSG", 6);

                intent.setPackage("com.meizu.lifekit.a8");
                mContext.startService(intent);
            }
        });
    }

    @Override
    public void onPlayStateChange(String deviceMac, String playState) {
        if (playState != null) {
            LogUtil.w(TAG, "onPlayStateChange:" + playState + " mCurrentSpeakerMac:" + deviceMac + " mDeviceMac:" + mDeviceMac + " View:" + this);
            mCurrentSpeakerMac = deviceMac;
            // new Handler() binds to the calling thread's Looper, and the status is re-queried one
            // second after the state change.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    queryStatus();
                }
            }, 1000);
            // The state is applied to the view only while the last known input source was Wifi.
            if (isWifiConType) {
                onPlayState(playState);
            }
        }
    }

    public void onPlayState(String playState) {
        if (playState != null) {
            LogUtil.w(TAG, "onPlayState:" + playState + " mCurrentSpeakerMac:" + mCurrentSpeakerMac + " mDeviceMac:" + mDeviceMac + " View:" + this);
            // Play-state updates for any speaker other than this card's are ignored.
            if (mDeviceMac == null || !mDeviceMac.equals(mCurrentSpeakerMac)) {
                return;
            }
            // Only a real transition changes the icon. For example, STARTED while the state is
            // PAUSE becomes PLAYING with the pause icon, while other strings such as BUFFERING
            // leave state and icon unchanged.
            if (playState.equals("STARTED") && mA8State != A8State.PLAYING) {
                mA8State = A8State.PLAYING;
                mViewHolder.ivPlay.setImageResource(R.drawable.ic_pause_a8);
            } else if (playState.equals("PAUSED") && mA8State != A8State.PAUSE) {
                mA8State = A8State.PAUSE;
                mViewHolder.ivPlay.setImageResource(R.drawable.ic_play_a8);
            }
            // The card is lit only once a state is known; this method never dims it.
            if (mA8State != A8State.NONE)
                lightShow(mViewHolder);
        }

    }


    @Override
    public void onPlayStatusChange(String deviceMac, List<Track> trackList, int trackIndex) {

        if (trackList != null) {
            LogUtil.w(TAG, "onPlayStatusChange:" + trackIndex + " mCurrentSpeakerMac:" + deviceMac + " mDeviceMac:" + mDeviceMac + " View:" + this);
            // The MAC is recorded even when the track is not shown, so later gates use the latest
            // speaker.
            mCurrentSpeakerMac = deviceMac;
            if (isWifiConType) {
                onPlayStatus(trackList, trackIndex);
            }
        }

    }

    @Override
    public void onPlaySpeakerChange(String deviceMac) {
        LogUtil.w(TAG, "onPlaySpeakerChange: mCurrentSpeakerMac:" + deviceMac + " mDeviceMac:" + mDeviceMac + " View:" + this);
        // This only records which speaker is current. The card is redrawn by the next state, track
        // or status update.
        mCurrentSpeakerMac = deviceMac;
    }

    public void onPlayStatus(List<Track> trackList, int trackIndex) {
        if (trackList != null) {
            LogUtil.w(TAG, "onPlayStatus:" + trackIndex + " mCurrentSpeakerMac:" + mCurrentSpeakerMac + " mDeviceMac:" + mDeviceMac + " View:" + this);
            // The card ignores the update when the speaker is not current or the index is past the
            // end. For example, with 3 tracks and index 3, nothing changes.
            if (mDeviceMac == null || !mDeviceMac.equals(mCurrentSpeakerMac) || trackIndex >= trackList.size()) {
                return;
            }
            Track track = trackList.get(trackIndex);
            mViewHolder.tvSongName.setText(track.getTrackTitle());
            mViewHolder.tvSongName.setSelected(true);
            if (!TextUtils.isEmpty(track.getArtistName())) {
                mViewHolder.tvArtistName.setText(track.getArtistName());
            } else {
                mViewHolder.tvArtistName.setText(R.string.a8_artist_name_unknown);
            }
            mViewHolder.tvSongName.setVisibility(VISIBLE);
            mViewHolder.tvArtistName.setVisibility(VISIBLE);
            mViewHolder.tvMeizuMusic.setVisibility(INVISIBLE);
            if (mA8State != A8State.NONE)
                lightShow(mViewHolder);
        }

    }

    /**
     * Derives the play state from a status reply and fills the track text, returning NONE when the
     * status, data or playlist is missing. STARTED and PAUSED also set the icon, BUFFERING sets
     * only the state, and any other string leaves NONE with the icon untouched.
     */
    private static A8State updateView(ViewHolder holder, Status status, boolean isCurDevice) {
        A8State state = A8State.NONE;
        if (status != null && status.getData() != null && status.getData().getPlayList() != null) {

            String playState = status.getData().getStatus();
            if (playState.equals("STARTED")) {
                state = A8State.PLAYING;
                holder.ivPlay.setImageResource(R.drawable.ic_pause_a8);
            } else if (playState.equals("PAUSED")) {
                state = A8State.PAUSE;
                holder.ivPlay.setImageResource(R.drawable.ic_play_a8);
            } else if (playState.equals("BUFFERING")) {
                state = A8State.BUFFERING;
            }

            ArrayList<Track> list = status.getData().getPlayList().getTrackList();
            int trackIndex = status.getData().getTrackIndex();
            // The track is shown only when the index falls inside the list. For example, with 2
            // tracks, index 1 shows the second track and index 2 falls back to the placeholder.
            if (list != null && !list.isEmpty() && list.size() > trackIndex) {
                Track track = list.get(trackIndex);
                holder.tvSongName.setText(track.getTrackTitle());
                holder.tvSongName.setSelected(true);
                if (!TextUtils.isEmpty(track.getArtistName())) {
                    holder.tvArtistName.setText(track.getArtistName());
                } else {
                    holder.tvArtistName.setText(R.string.a8_artist_name_unknown);
                }
                holder.tvSongName.setVisibility(VISIBLE);
                holder.tvArtistName.setVisibility(VISIBLE);
                holder.tvMeizuMusic.setVisibility(INVISIBLE);
            } else {
                resetViewText(holder);
            }
            // The card is lit only for the current speaker, whatever the play state is.
            if (isCurDevice) {
                lightShow(holder);
            } else {
                greyShow(holder);
            }
        } else {
            resetViewText(holder);
            greyShow(holder);
        }
        return state;
    }

    /**
     * Full opacity on all seven views marks an active card, and greyShow uses 0.5 on the same
     * views for an inactive one.
     */
    private static void lightShow(ViewHolder holder) {
        holder.tvSpeakerName.setAlpha(1f);
        holder.ivIcon.setAlpha(1f);
        holder.tvSongName.setAlpha(1f);
        holder.tvArtistName.setAlpha(1f);
        holder.ivPlay.setAlpha(1f);
        holder.ivNext.setAlpha(1f);
        holder.tvMeizuMusic.setAlpha(1f);
    }

    private static void greyShow(ViewHolder holder) {
        holder.tvSpeakerName.setAlpha(0.5f);
        holder.ivIcon.setAlpha(0.5f);
        holder.tvSongName.setAlpha(0.5f);
        holder.tvArtistName.setAlpha(0.5f);
        holder.ivPlay.setAlpha(0.5f);
        holder.ivNext.setAlpha(0.5f);
        holder.tvMeizuMusic.setAlpha(0.5f);
    }

    /**
     * INVISIBLE keeps the song and artist rows taking up layout space while the online music label
     * shows in their place.
     */
    private static void resetViewText(ViewHolder holder) {
        holder.tvSongName.setText("");
        holder.tvArtistName.setText("");
        holder.tvSongName.setSelected(true);
        holder.tvSongName.setVisibility(INVISIBLE);
        holder.tvArtistName.setVisibility(INVISIBLE);
        holder.tvMeizuMusic.setVisibility(VISIBLE);
        holder.tvMeizuMusic.setText(R.string.online_music);
    }

    @Override
    public void destroy() {
        // This undoes both registrations the constructor made on the shared helper.
        mSpeakerStatusHelper.unRegisterListener(this);
        mSpeakerStatusHelper.unRegisterMusicStatusReceiver();
    }

    /**
     * Fields are filled by initViewHolder and read directly by the static drawing helpers.
     */
    public class ViewHolder {
        TextView tvSpeakerName, tvSongName, tvArtistName;
        ImageView ivPlay, ivNext, ivIcon;
        TextView tvMeizuMusic;
    }

    /**
     * The task takes its own copy of the MAC and holder at construction, so a later refresh does
     * not change which device this task loads.
     */
    private class RefreshDataAsyncTask extends AsyncTask<ViewHolder, SpeakerDevice, SpeakerDevice> {

        private String mDeviceMac;
        private ViewHolder mViewHolder;

        public RefreshDataAsyncTask(ViewHolder holder, String deviceMac) {
            mDeviceMac = deviceMac;
            mViewHolder = holder;
            LogUtil.w(TAG, "RefreshDataAsyncTask" + " mac:" + deviceMac);
        }

        @Override
        protected SpeakerDevice doInBackground(ViewHolder... params) {

            // LitePal is queried by MAC, and the first matching row is used.
            List<SpeakerDevice> list = DataSupport.where(MeizuA8Utils.DEVICE_MAC_CONDITION, mDeviceMac).find(SpeakerDevice.class);

            LogUtil.e(TAG, "deviceMac = " + mDeviceMac);
            if (list != null && !list.isEmpty()) {
                // The outer field is written on the background thread. If nothing matches, it
                // keeps whatever an earlier task stored, and that value is returned.
                mSpeakerDevice = list.get(0);
                LogUtil.e(TAG, "mSpeakerDevice = " + mSpeakerDevice + " mac = " + mDeviceMac);
            } else {
                LogUtil.e(TAG, "speakerDeviceList = " + list + " mac = " + mDeviceMac);
            }
            return mSpeakerDevice;
        }

        @Override
        protected void onPostExecute(SpeakerDevice device) {
            super.onPostExecute(device);
            // Runs on the UI thread. If the card was rebound meanwhile, for example by
            // refresh("A") then refresh("B"), A's result finds tag B and is discarded.
            String tag = (String) getTag();
            if (!TextUtils.equals(mDeviceMac, tag)) {
                return;
            }
            if (device != null) {
                mViewHolder.tvSpeakerName.setText(device.getDeviceName());
                mViewHolder.tvSpeakerName.setSelected(true);
                // The status query waits until the device is known because it needs the device's
                // IP.
                queryStatus();
            }
        }
    }

    public void startMusicService(String deviceMac) {
        Intent intent = new Intent();
        Bundle musicBundle = new Bundle();
        // MSG 13 goes in through the Bundle, and deviceMac is then added to the same extras.
        musicBundle.putInt("MSG", 13);
        intent.putExtras(musicBundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");

        intent.setPackage("com.meizu.lifekit.a8");
        intent.putExtra("deviceMac", deviceMac);
        mContext.startService(intent);
        Log.d(TAG, "start music service");
    }

    public void queryStatus() {
        LogUtil.e(TAG, "queryStatus");
        if (mSpeakerDevice == null) {
            return;
        }

        // The MAC is captured at request time, so a reply that arrives after the card was rebound
        // is recognised and dropped.
        final String queryMac = mDeviceMac;
        A8ServerWrapper.getInstance().queryStatus(mSpeakerDevice.getIp(), new RequestListener() {
            @Override
            public void onSuccess(String result) {
                String tag = (String) getTag();
                LogUtil.e(TAG, "homecard status = " + result);
                if (!TextUtils.equals(queryMac, tag)) {
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    // When this device is the current speaker, the music service is started with
                    // its MAC before the reply is parsed.
                    if (!TextUtils.isEmpty(mSpeakerDevice.getDeviceMac()) &&
                            mSpeakerDevice.getDeviceMac().equals(mCurrentSpeakerMac)) {
                        startMusicService(mSpeakerDevice.getDeviceMac());
                    }
                    Gson gson = new Gson();
                    Status status = null;
                    try {
                        status = gson.fromJson(result, Status.class);
                    } catch (JsonParseException e) {
                        // A parse failure leaves status null, and it is then handled below like a
                        // reply without data.
                        LogUtil.e(TAG, "status parse failed: " + e);
                    }
                    // A reply without data or an input source resets the card to NONE, the
                    // placeholder and dimmed.
                    if (status == null || status.getData() == null || status.getData().getInputSource() == null) {
                        mA8State = A8State.NONE;
                        resetViewText(mViewHolder);
                        greyShow(mViewHolder);
                        return;
                    }
                    LogUtil.e(TAG, "status = " + status.getData().getInputSource());
                    mSpeakerDevice.setStatus(status);
                    // Wifi input draws tracks through updateView. Any other source hides the track
                    // rows with GONE, shows a source label and dims the card. isWifiConType set to
                    // false then stops helper callbacks from drawing over it.
                    if (status.getData().getInputSource().equals("Wifi")) {
                        LogUtil.e(TAG, "wifi");
                        isWifiConType = true;
                        mA8State = updateView(mViewHolder, status, mSpeakerDevice.getDeviceMac().equals(mCurrentSpeakerMac));
                    } else {
                        isWifiConType = false;
                        mViewHolder.tvSongName.setVisibility(GONE);
                        mViewHolder.tvArtistName.setVisibility(GONE);
                        mViewHolder.tvMeizuMusic.setVisibility(VISIBLE);
                        greyShow(mViewHolder);
                        // A source name not matched below keeps whatever label text was set
                        // before.
                        if (status.getData().getInputSource().equals("AirPlay")) {
                            LogUtil.e(TAG, "AirPlay");
                            mViewHolder.tvMeizuMusic.setText(R.string.airplay);
                        } else if (status.getData().getInputSource().equals("BlueTooth")) {
                            LogUtil.e(TAG, "BlueTooth");
                            mViewHolder.tvMeizuMusic.setText(R.string.bluetooth_play);
                        } else if (status.getData().getInputSource().equals("LineIn")) {
                            LogUtil.e(TAG, "LineIn");
                            mViewHolder.tvMeizuMusic.setText(R.string.linein_play);
                        }
                    }

                } else {
                    // An empty reply is treated the same as an unusable one.
                    mA8State = A8State.NONE;
                    resetViewText(mViewHolder);
                    greyShow(mViewHolder);
                }
            }

            @Override
            public void onError(String msg) {

                String tag = (String) getTag();
                if (!TextUtils.equals(queryMac, tag)) {
                    return;
                }
                // A failed request resets the card like an empty reply, but only if the tag still
                // matches.
                mA8State = A8State.NONE;
                resetViewText(mViewHolder);
                greyShow(mViewHolder);
            }
        });
    }

}
