/*
 * Plays the static track list on a DLNA renderer from a background service. Commands arrive as
 * intents carrying a KEY_COMMAND code; onStartCommand moves the static curpositon and calls
 * startPlay. A bound client can instead reach the instance through MusicBinder. onCreate starts
 * the DLNA service, and a pool thread waits for it, registers mDlnaListener and scans. The
 * listener binds the renderer whose friendly name matches the stored speaker, then broadcasts
 * connected, disconnected or in-use states. A dead-server error triggers a reconnect, and the next
 * non-empty device list resumes the current track. The play mode is kept in the SetPlayMode
 * preferences and decides the next track on completion, next and previous.
 */
package com.meizu.lifekit.a8.device;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.Track;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.media.common.service.DlnaService;
import com.meizu.media.common.service.IDlnaService;
import com.meizu.media.common.service.IDlnaServiceListener;
import com.meizu.media.common.utils.DlnaDevice;
import com.meizu.media.common.utils.DlnaMediaPlayer;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.litepal.crud.DataSupport;

/**
 * 本地音乐service，用于后台播放，不影响界面展示
 *
 */
public class LocalMusicService extends Service {

    private static final String TAG = LocalMusicService.class.getSimpleName();
    /**
     * Static and public: whoever starts the service fills it before sending start, next or
     * previous, since those commands index into it.
     */
    public static ArrayList<Track> trackList;
    /**
     * Static so screens can read it; set by the start and change-position commands, and moved by
     * next, previous and completion.
     */
    public static int curpositon = -1; //当前播放的位置
    private static final int NOTIFICATION_ID = 1;
    /**
     * Holds one of the PLAY_MODE_ constants, read from preferences in onCreate with order as the
     * default.
     */
    private int playMode;//播放的模式:　循环、单曲、随机、顺序
    /**
     * Maximum scan rounds in connectDlna; with its 3-second sleep, a worker thread gives up after
     * about 15 seconds.
     */
    public static final int CONNECT_TIME_LIMIT =5;
    /**
     * 为false表示正在重连dlna，重连成功后需继续播放当前歌曲
     */
    private boolean resetFlag = true;
    /**
     * Single player created in onCreate and reused for every track; null only after onDestroy.
     */
    private DlnaMediaPlayer dlnaMediaPlayer;
    /**
     * Last known position, returned by getProgress once the player is gone.
     */
    private int progress = 0;

    private List<DlnaDevice> mDlnaPlayerList;
    private IDlnaService mDlnaService;
    private boolean isDlnaPlayerDied = true;

    /**
     * True once a renderer is bound, either by name match in the listener or by
     * VALUE_SET_DLNAPLAYER; cleared on an empty device list and on reconnect, and it ends the scan
     * loop.
     */
    private boolean dlnaConnect = false;
    /**
     * Scan rounds used so far; reset by a non-empty device list and by the scan command.
     */
    private int mConnectTime = 0;
    /**
     * Name of the stored speaker matching the current MAC, used to pick the renderer by friendly
     * name; stays null if no such speaker is stored.
     */
    private String mSpeakerName;

    /**
     * Mode values are saved as-is in preferences, so renumbering them changes the meaning of saved
     * settings.
     */
    public static final int PLAY_MODE_ORDER = 4; // 顺序
    public static final int PLAY_MODE_RANDOM = 5; // 随机
    public static final int PLAY_MODE_LIST_LOOP = 6; // 列表循环
    public static final int PLAY_MODE_SINGLE_LOOP = 7; // 单曲循环

    //传过来的消息类型
    public static final String KEY_COMMAND = "key_command";
    /**
     * Command codes read from KEY_COMMAND; a missing code reads as -1 and falls to default, doing
     * nothing.
     */
    public static final int VALUE_COMMAND_START = 0;
    public static final int VALUE_COMMAND_NEXT = 1;
    public static final int VALUE_COMMAND_PRE = 2;
    public static final int VALUE_COMMAND_CHANGE_MODE = 3;
    public static final int VALUE_COMMAND_CHANGE_POSITION = 9;
    public static final int VALUE_COMMAND_SCAN_DLNA_DEVICE = 10;
    public static final int VALUE_COMMAND_STOP_PLAY = 11;
    public static final int VALUE_SET_DLNAPLAYER = 12;

    /**
     * Extra carrying the track index for the start and change-position commands; when it is
     * missing the index is 0.
     */
    public static final String KEY_POSTIONT = "key_postiont";
    public static final String KEY_CHANGE_MODE = "key_change_mode";
    public static final String KEY_SET_DEVICEID = "key_set_deviceid";
    public static final String KEY_DLNAPALYER_SELECTED = "key_dlnapalyer_selected";
    //广播
    public static final String ACTION_DLNA_CONNECTED = "action_dlna_connected";
    public static final String ACTION_DLNA_DISCONNECTED = "action_dlna_disconnected";
    public static final String ACTION_DLNA_USED_BY_OHTER_DEVICE = "action_dlna_used_by_ohter_device";
    public static final String KEY_DLNA_DEVICE_NAME = "key_dlna_device_name";

    /**
     * Static so screens can read the playing track without binding.
     */
    public static Track getCurrentTrack() {
        // Null while nothing is selected or no list has been handed over yet.
        return curpositon < 0 || trackList == null || trackList.isEmpty() ? null : trackList.get(curpositon);
    }

    /**
     * 监听dlan连接情况
     */
    private IDlnaServiceListener.Stub mDlnaListener = new IDlnaServiceListener.Stub() {
        // Called on every renderer change; the full list is read again from the service each time.
        @Override
        public void onDevicesChanged() throws RemoteException {
            try {
                if (mDlnaService != null) {
                    mDlnaPlayerList = mDlnaService.getRendererList();
                    Log.e(TAG, "onDevicesChanged: " + mDlnaPlayerList.size());
                    if (mDlnaPlayerList.size() > 0) {
                        if (!resetFlag && curpositon >= 0) {//重连成功后继续播放当前歌曲
                            Log.e(TAG, "dlna reconnected,start to play again");
                            startPlay(curpositon);
                            resetFlag = true;
                        }
                        mConnectTime = 0;//reset

                        String speakerName = mSpeakerName;
                        Intent intent = new Intent(ACTION_DLNA_CONNECTED);

                        // Every renderer whose friendly name equals mSpeakerName is bound in turn,
                        // so with duplicate names the last match wins and one connected broadcast
                        // goes out per match.
                        for (int i = 0; i < mDlnaPlayerList.size(); i++){
                            Log.e(TAG, "onDevicesChanged: " + "i  "+ i + "  friendlyName  "+  mDlnaPlayerList.get(i).friendlyName);

                            // Only the renderer whose friendly name matches the stored speaker
                            // name is bound.
                            if (!TextUtils.isEmpty(speakerName) && mDlnaPlayerList.get(i).friendlyName.equals(speakerName)){
                                dlnaMediaPlayer.setPlayer(mDlnaPlayerList.get(i).deviceId);
                                dlnaConnect = true;
                                intent.putExtra(KEY_DLNA_DEVICE_NAME,mDlnaPlayerList.get(i).friendlyName);
                                sendBroadcast(intent);
                            }
                        }
                        // dlnaConnect may still be true from an earlier bind or
                        // VALUE_SET_DLNAPLAYER, in which case the list is not sent.
                        if (!dlnaConnect) {
                            // No renderer bears the speaker's name: the screen offers the list to pick from.
                            intent.putExtra(KEY_DLNA_DEVICE_NAME, (Serializable) mDlnaPlayerList);
                            sendBroadcast(intent);
                        }

                    } else {
                        // 设备列表为空说明dlna连接已经断开
                        dlnaConnect = false;
                        Intent intent = new Intent(ACTION_DLNA_DISCONNECTED);
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                // Any failure, remote or not, is logged and the callback returns normally.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Returns at once; the waiting and the listener registration happen on a pool thread.
        createDlnaService();
        //创建播放器实例，用于处理播放事件
        dlnaMediaPlayer = new DlnaMediaPlayer();
        // Attached once; startPlay reuses this player, so these listeners apply to every track.
        dlnaMediaPlayer.setOnInfoListener(mOnInfoListener);
        dlnaMediaPlayer.setOnCompletionListener(mCompletionListener);
        dlnaMediaPlayer.setOnErrorListener(mErrorListener);
        SharedPreferences sp = getSharedPreferences("SetPlayMode",
                MODE_PRIVATE);
        playMode = sp.getInt("playMode", PLAY_MODE_ORDER);
        // The speaker name is looked up in the LitePal table by the current speaker's MAC; the
        // first matching row is used.
        String mac = MeizuA8Utils.getCurrentSpeakerMac(this);
        //获取当前连接音响的name
        List<SpeakerDevice> speakerDeviceList = DataSupport
                .where("devicemac=?", mac)
                .find(SpeakerDevice.class);
        if (!speakerDeviceList.isEmpty()) {
            mSpeakerName = speakerDeviceList.get(0)
                    .getDeviceName();
            Log.e(TAG, "onCreate: "+mSpeakerName );
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "local music service onStartCommand");
        // A null intent carries no command, so it goes straight to the superclass.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        int msg = intent.getIntExtra(KEY_COMMAND, -1);
        LogUtil.d(TAG, "MSG==" + msg);
        switch (msg) {
            case VALUE_COMMAND_START:
                curpositon = intent.getIntExtra(KEY_POSTIONT, 0);
                startPlay(curpositon);
                break;
            case VALUE_COMMAND_NEXT:
                // Random mode may pick the current index again; other modes step forward and wrap,
                // e.g. with 5 tracks index 4 goes to 0 and -1 goes to 0.
                if (playMode == PLAY_MODE_RANDOM) {
                    curpositon = new Random().nextInt(trackList.size());
                } else {
                    curpositon = ++curpositon % trackList.size();
                }
                startPlay(curpositon);
                break;
            case VALUE_COMMAND_PRE:
                // Stepping back wraps from 0 to the last index, and -1 (nothing selected) goes to
                // 0.
                if (playMode == PLAY_MODE_RANDOM) {
                    curpositon = new Random().nextInt(trackList.size());
                } else {
                    if (curpositon == 0) {
                        curpositon = trackList.size() - 1;
                    } else if (curpositon == -1) {
                        curpositon = 0;
                    } else {
                        curpositon--;
                    }
                }
                startPlay(curpositon);
                break;
            case VALUE_COMMAND_CHANGE_MODE:
                // A missing mode defaults to list loop here, while onCreate defaults to order;
                // apply writes the preference asynchronously.
                playMode = intent.getIntExtra(KEY_CHANGE_MODE, PLAY_MODE_LIST_LOOP);
                SharedPreferences sharedPreferences = getSharedPreferences("SetPlayMode", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("playMode", playMode);
                editor.apply();
                break;
            case VALUE_COMMAND_CHANGE_POSITION:
                //处理需要切换position但是不播放的消息
                curpositon = intent.getIntExtra(KEY_POSTIONT, 0);
                break;
            case VALUE_COMMAND_SCAN_DLNA_DEVICE:
                // Each explicit scan request restarts the retry budget.
                mConnectTime = 0;
                scanDlnaDevice();
                break;
            case VALUE_COMMAND_STOP_PLAY:
                if (this.dlnaMediaPlayer != null) {
                    // 停止播放
                    this.dlnaMediaPlayer.stop();
                }
                break;
            case VALUE_SET_DLNAPLAYER:
                String deviceId = intent.getStringExtra(KEY_DLNAPALYER_SELECTED);
                Log.e(TAG, "SET_DLNAPLAYER: " + deviceId );
                // Binding the renderer picked from the broadcast list marks the service connected,
                // so later scans only show a toast.
                dlnaMediaPlayer.setPlayer(deviceId);
                dlnaConnect = true;
                break;
            default:
                break;
        }
        // The restart policy is whatever Service.onStartCommand returns.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder; clients call getService to use this instance directly
        // in-process.
        return new MusicBinder();
        //返回Binder对象
    }

    /**
     * Class used for the client Binder.
     */
    public class MusicBinder extends Binder {
        //写一个方法给外界提供返回Service相关的对象
        public LocalMusicService getService() {
            return LocalMusicService.this;
        }

    }

    /**
     * Records the index, stops the current track, hands the URL and metadata to the renderer and
     * starts once prepared. An IOException from setting the source or preparing is logged and
     * playback stays stopped.
     */
    public void startPlay(int position) {
        curpositon = position;
        if (dlnaMediaPlayer != null) {
            // 设置Datasource前先stop
            dlnaMediaPlayer.stop();
            try {
                String playUrl = trackList.get(position).getPlayUrl();

                Track track = trackList.get(position);
                // Metadata for the renderer; the duration is turned into a string.
                Map<String, String> mediaInfo = new ArrayMap<String, String>();
                mediaInfo.put("title", track.getTrackTitle());
                mediaInfo.put("artist", track.getArtistName());
                mediaInfo.put("album", track.getAlbumName());
                mediaInfo.put("duration", track.getDuration() + "");
                mediaInfo.put("url", track.getPlayUrl());
                dlnaMediaPlayer.setDataSourceWithInfo(playUrl, mediaInfo);

                dlnaMediaPlayer.prepare();
                dlnaMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        dlnaMediaPlayer.start();
                        Log.i(TAG, "....curpositon..." + curpositon + "-----" + Thread.currentThread().getName());
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Reads the live position while a player exists; after onDestroy the last value read is
     * returned.
     */
    public int getProgress() {
        if (dlnaMediaPlayer != null) {
            progress = dlnaMediaPlayer.getCurrentPosition();
        }
        return progress;
    }

    /**
     * Creating the instance first lets the pool thread's DlnaService.getService calls eventually
     * return it.
     */
    private void createDlnaService() {
        DlnaService.createInstance(getApplicationContext());
        ThreadPool.getInstance().execute(new GetDlnaServiceRunnable());
    }


    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "onInfo: " + what + ", " + extra);
            // Returning true marks every info event as handled after logging it.
            return true;
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            boolean handle = true;
            /*
             * see android.media.mediaplayer.java
             */
            Log.e(TAG, "onError: " + what + ", " + extra);
            // Only errors from this service's own player are handled; any other player gets false.
            if (mp == dlnaMediaPlayer) {
                // A dead server starts one reconnect. resetFlag false blocks further reconnects
                // until onDevicesChanged sees renderers with a track selected, resumes it and sets
                // the flag back.
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    // Dlna player died, reconnect it!
                    if (resetFlag) {
                        resetFlag = false;
                        reconnectDlna();
                    }
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    // The code -9999 is treated as the speaker being used by another device: the
                    // selection is cleared instead of reconnecting, and screens are told by
                    // broadcast.
                    if (extra == -9999) {
                        //used by other device
                        Log.w(TAG, "DLNA player can not control, set player null and pause!");
                        ToastUtil.show(getApplicationContext(), R.string.speaker_in_use);
                        curpositon = -1;//clear
                        Intent intent = new Intent(ACTION_DLNA_USED_BY_OHTER_DEVICE);
                        sendBroadcast(intent);
                    } else {
                        // Other unknown errors reconnect the same way as a dead server.
                        isDlnaPlayerDied = true;
                        if (resetFlag) {
                            resetFlag = false;
                            reconnectDlna();
                        }
                    }
                }
            } else {
                handle = false;
            }
            return handle;
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.i(TAG, "onCompletion: " + curpositon);
            // The next track depends on the mode; e.g. with 3 tracks, order stops after index 2
            // while list loop goes from 2 to 0.
            switch (playMode) {
                case PLAY_MODE_ORDER:
                    if (curpositon < trackList.size() - 1) {
                        curpositon += 1;
                        startPlay(curpositon);
                    } else {
                        dlnaMediaPlayer.stop();
                    }
                    break;
                case PLAY_MODE_RANDOM:
                    Random random = new Random();
                    curpositon = random.nextInt(trackList.size());
                    startPlay(curpositon);
                    break;
                case PLAY_MODE_LIST_LOOP:
                    curpositon++;
                    curpositon = curpositon % trackList.size();
                    startPlay(curpositon);
                    break;
                case PLAY_MODE_SINGLE_LOOP:
                    // Single loop replays the same index.
                    startPlay(curpositon);
                    break;

            }
        }
    };


    /**
     * try to resume dlan play
     */
    private void reconnectDlna() {
        Log.i(TAG, "reconnectDlna: ");
        // Clearing the connection flag before restarting makes the next scanDlnaDevice scan again
        // instead of only reporting the old speaker.
        mDlnaService = null;
        mDlnaPlayerList = null;
        dlnaConnect = false;
        createDlnaService();
    }

    /**
     * Polls DlnaService.getService every 500 ms until it is non-null, then registers the listener
     * and scans. It runs on the thread pool, so scanDlnaDevice takes its blocking connectDlna path
     * here.
     */
    class GetDlnaServiceRunnable  implements Runnable{

        @Override
        public void run() {
            mDlnaService = DlnaService.getService();
            while (mDlnaService == null) {
                Log.i(TAG, "dlna video service is NULL");
                mDlnaService = DlnaService.getService();
                // if not, wait for next try
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
            isDlnaPlayerDied = false;
            Log.i(TAG, "dlna Service not null!");
            // add listener
            try {
                mDlnaService.addListener(mDlnaListener);
                Log.i(TAG, "dlna Service add listener OK !");
                scanDlnaDevice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * scan dlan connection
     */
    public void scanDlnaDevice() {
        //dlnaConnect为true表示已找到音响，false表示没找到音响
        if (dlnaConnect) {
            // When already connected, a toast naming the speaker is shown and no scan is made.
            ToastUtil.show(getApplicationContext(),getString(R.string.has_found_device) + mSpeakerName);
            Log.d(TAG, "mDlnaPlayerList count = " + mDlnaPlayerList.size());
        } else {
            // On the main thread one scan request is sent; on other threads connectDlna loops with
            // 3-second sleeps, which would stall the UI if run there.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                try {
                    IDlnaService service = mDlnaService;
                    if (service != null) {
                        service.scan();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                connectDlna();
            }
        }
    }

    /**
     * Scans up to CONNECT_TIME_LIMIT rounds, waiting 3 s after each for the listener to set
     * dlnaConnect. For example, starting from 0 with no match it scans 5 times and stops with
     * mConnectTime at 5; later calls then do nothing until the counter is reset.
     */
    private void connectDlna() {
        while (!dlnaConnect && mConnectTime < CONNECT_TIME_LIMIT) {

            Log.i(TAG, "mConnectTime = " + mConnectTime);
            try {
                mDlnaService.scan();
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dlnaConnect) {
                break;
            } else {
                mConnectTime++;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy......");
        // Detaches the listener, stops the DLNA service and drops the reference; a remote error
        // skips the rest of this block.
        if (mDlnaService != null) {
            try {
                mDlnaService.removeListener(mDlnaListener);
                mDlnaService.stop();
                mDlnaService = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Once released and nulled, startPlay, stopPlay and getProgress skip the player.
        if (dlnaMediaPlayer != null) {
            dlnaMediaPlayer.stop();
            dlnaMediaPlayer.release();
            dlnaMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Stops the renderer for bound clients but keeps curpositon, so a later start can resume the
     * same index.
     */
    public void stopPlay() {
        if (dlnaMediaPlayer != null) {
            Log.i(TAG, "stopPlay: ");
            dlnaMediaPlayer.stop();
        }
    }
}
