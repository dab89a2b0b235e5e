/*
 * Turns playback broadcasts from the speaker music service into callbacks on registered listeners,
 * and can start that service for a given speaker. One shared instance holds the Context, a single
 * receiver and the listener list. Get the instance, call registerMusicStatusReceiver, then
 * registerListener; undo both when done. onReceive branches on the intent action, parses JSON
 * extras with Gson where needed, and calls every listener in registration order. The raw text and
 * parsed Status of the last update are kept in fields.
 */
package com.meizu.lifekit.a8.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.a8.entity.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpeakerStatusHelper {

    public static final String TAG = SpeakerStatusHelper.class.getSimpleName();

    /**
     * Context from the first getInstance call, used to register and unregister the receiver and to
     * start the service for the singleton's whole lifetime.
     */
    private Context mContext;

    /**
     * Raw JSON text of the most recent update-status broadcast, overwritten on each one.
     */
    private String mStatusMess;

    /**
     * Raw "playList" extra of the most recent play-start broadcast, stored even when it lacks the
     * key that triggers parsing.
     */
    private String mPlayStartMess;

    /**
     * Status parsed from mStatusMess, replaced on every update-status broadcast.
     */
    private Status mStatus;

    private String mDeviceMac;

    public void setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
    }

    /**
     * All three callbacks are invoked from MusicStatusReceiver.onReceive. A single update-status
     * broadcast calls onPlayStateChange first and may then call onPlayStatusChange.
     */
    public interface OnSpeakerStatusChangeListener {
        /**
         * 当音箱播放状态改变时回调
         *
         * @param deviceMac   音箱的MAC地址
         *
         * @param playList    当前播放列表
         *
         * @param trackIndex  当前播放哪首歌曲
         *
         */
        void onPlayStatusChange(String deviceMac, List<Track> playList, int trackIndex);

        /**
         * 当音箱播放暂停状态改变时回调
         *
         * @param deviceMac 音箱的MAC地址
         *
         * @param state     音箱的播放状态
         *
         */
        void onPlayStateChange(String deviceMac, String state);

        /**
         * 当播放音箱切换时回调
         *
         * @param deviceMac 当前播放音箱的MAC地址
         *
         */
        void onPlaySpeakerChange(String deviceMac);
    }

    /**
     * Kept free of duplicates by registerListener; the callbacks fire in the order listeners were
     * added.
     */
    private List<OnSpeakerStatusChangeListener> mListener = new ArrayList<>();

    private static SpeakerStatusHelper mInstance;

    private SpeakerStatusHelper(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance, so only the first Context is stored; later calls
     * ignore their argument and return the same object.
     */
    public static SpeakerStatusHelper getInstance(final Context context) {
        Log.d(TAG, "SpeakerStatusHelper");
        if (mInstance == null) {
            synchronized (SpeakerStatusHelper.class) {
                if (mInstance == null) {
                    mInstance = new SpeakerStatusHelper(context);
                }
            }
        } else {
            Log.d(TAG, "SpeakerStatusHelper !=null");
        }

        return mInstance;
    }

    private MusicStatusReceiver mMusicStatusReceiver;

    /**
     * 注册播放状态更新广播接收器
     */
    public void registerMusicStatusReceiver() {
        // The null check makes a repeated call a no-op, so the same receiver is never registered
        // twice. The actions added here must match the branches tested in onReceive.
        if (mMusicStatusReceiver == null) {
            mMusicStatusReceiver = new MusicStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meizu.lifekit.play_start.action_china");
            intentFilter.addAction("com.meizu.ifekit.play_progress_change.action_china");
            intentFilter.addAction("com.meizu.lifekit.play_state_change.action_china");
            intentFilter.addAction("com.meizu.ifekit.update_play_status.action_china");
            intentFilter.addAction("com.meizu.ifekit.current_play_speaker_change.action_china");

            mContext.registerReceiver(mMusicStatusReceiver, intentFilter);
        }
    }

    /**
     * 取消注册播放状态更新广播接收器
     */
    public void unRegisterMusicStatusReceiver() {
        // Clearing the field lets a later registerMusicStatusReceiver build and register a fresh
        // receiver; calling this without a prior register does nothing.
        if (mMusicStatusReceiver != null) {
            mContext.unregisterReceiver(mMusicStatusReceiver);
            mMusicStatusReceiver = null;
        }
    }


    /**
     * 播放状态更新广播接收器类
     */
    public class MusicStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Play start: the "playList" extra is JSON text with a top-level "playList" object
            // holding a "trackList" array, plus a top-level "trackIndex". For
            // {"playList":{"trackList":[a,b,c]},"trackIndex":2}, listeners get a three-track list
            // and index 2. The contains check is only a substring test on the text.
            if (action.equals("com.meizu.lifekit.play_start.action_china")) {
                Bundle bundle = intent.getExtras();
                String mesg = bundle.getString("playList");
                String deviceMac = bundle.getString("deviceMac");
                mPlayStartMess = mesg;
                Gson gson = new Gson();
                if(mesg.contains("playList")){
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(mesg).getAsJsonObject();
                    JsonObject jsonObject1 = jsonObject.getAsJsonObject("playList");
                    JsonArray trackListArray = jsonObject1.getAsJsonArray("trackList");
                    List<Track> playList = gson.fromJson(trackListArray, new TypeToken<List<Track>>() {
                    }.getType());
                    // Stays 0 when the trackIndex element is not a primitive.
                    int trackIndex = 0;
                    JsonElement trackIndexEle = jsonObject.getAsJsonPrimitive("trackIndex");
                    if (trackIndexEle.isJsonPrimitive()) {
                        trackIndex = trackIndexEle.getAsInt();
                    }

                    for (OnSpeakerStatusChangeListener listener : mListener) {
                        listener.onPlayStatusChange(deviceMac, playList, trackIndex);
                    }
                }


            } else if (action.equals("com.meizu.lifekit.play_state_change.action_china")) {
                // Play/pause change: the "state" string is forwarded to listeners unchanged.
                Bundle bundle = intent.getExtras();
                String state = bundle.getString("state");
                String deviceMac = bundle.getString("deviceMac");
                Log.d(TAG, "PLAY_STATE_CHANGE_ACTION");
                Log.d(TAG, "state =" + state);

                for (Iterator<OnSpeakerStatusChangeListener> iterator = mListener.iterator(); iterator.hasNext();) {
                    OnSpeakerStatusChangeListener listener = iterator.next();
                    listener.onPlayStateChange(deviceMac, state);
                }

            } else if (action.equals("com.meizu.ifekit.update_play_status.action_china")) {
                // Full status update: the "status" extra is parsed into Status. The state is sent
                // to listeners first, then the track list and index only when both the play list
                // and its track list are present.
                Bundle bundle = intent.getExtras();
                mStatusMess = bundle.getString("status");
                String deviceMac = bundle.getString("deviceMac");

                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(mStatusMess).getAsJsonObject();
                mStatus = gson.fromJson(jsonObject, Status.class);

                String state = mStatus.getData().getStatus();
                Log.d(TAG, "音箱状态为=" + state);
                for (OnSpeakerStatusChangeListener listener : mListener) {
                    listener.onPlayStateChange(deviceMac, state);
                }

                PlayList playList = mStatus.getData().getPlayList();
                if (playList != null) {
                    List<Track> trackList = playList.getTrackList();
                    if (trackList != null) {
                        int index = mStatus.getData().getTrackIndex();
                        for (OnSpeakerStatusChangeListener listener : mListener) {
                            listener.onPlayStatusChange(deviceMac, trackList, index);
                        }
                    }
                }
            } else if (action.equals("com.meizu.ifekit.current_play_speaker_change.action_china")) {
                // Current speaker change: only the MAC from the extras is passed on.
                Bundle bundle = intent.getExtras();
                String deviceMac = bundle.getString("deviceMac");

                for (OnSpeakerStatusChangeListener listener : mListener) {
                    listener.onPlaySpeakerChange(deviceMac);
                }
            }
        }
    }

    /**
     * 启动MusicService
     */
    public void startMusicService(String deviceMac) {
        // Builds an intent with the action and setPackage, so only that package can resolve it.
        // The bundle carries the integer "MSG" value and the target speaker's "deviceMac".
        Intent intentToPlayService = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("MSG", 13);
        intentToPlayService.putExtras(bundle);
        intentToPlayService.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intentToPlayService.setPackage("com.meizu.lifekit.a8");
        intentToPlayService.putExtra("deviceMac", deviceMac);
        mContext.startService(intentToPlayService);
        Log.d(TAG, "start music service");
    }

    /**
     * 注册监听器
     *
     * @param listener 一个继承OnSpeakerStatusChangeListener接口的类的对象
     */
    public void registerListener(OnSpeakerStatusChangeListener listener) {
        // contains compares with equals, so registering the same listener twice keeps one entry.
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }

    }

    /**
     * 取消注册监听器
     *
     * @param listener 一个继承OnSpeakerStatusChangeListener接口的类的对象
     */
    public void unRegisterListener(OnSpeakerStatusChangeListener listener) {
        // Removing a listener that was never registered does nothing.
        if (mListener.contains(listener)) {
            mListener.remove(listener);
        }
    }
}
