/*
 * Shows a form for a new alarm on the current speaker and hands the alarm back to the screen that
 * opened it. initData looks up the speaker by its saved MAC in the local LitePal store and hides
 * the form behind a progress view. It then fetches the speaker's play lists, and the callback
 * picks the first list as the ringtone or falls back to the default through showDefaultRingForm.
 * The ring row opens SelectRingToneActivity, and onActivityResult replaces mPlaylist and
 * mRingPlayListId with the choice. Confirm turns the picked time and weekdays into an AlarmClock
 * and returns it with the play list JSON and ring id as the result.
 */
package com.meizu.lifekit.a8.device.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.WeekdayPicker;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.AlarmClock;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AddSpeakerClockActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    public static final String TAG = AddSpeakerClockActivity.class.getSimpleName();
    /**
     * 一天的毫秒数
     */
    public static final long DAY_LENGTH = 24 * 60 * 60 * 1000;
    /**
     * The port used for the play list request to the speaker.
     */
    public static final String PORT = "7766";
    /**
     * Ring id used when no play list, or a list without tracks, is chosen.
     */
    public static final String DEFAULT_RINGTONE_ID = "000000";
    private ImageView ivBack;
    private TimePicker mTimePiker;
    private WeekdayPicker mWeekDayPicker;
    private TextView mTvSpeakerName;
    private TextView tvCancel, tvConfirm;
    private RelativeLayout mRlSpeakerRing;
    private TextView mTvPlayListName;

    /**
     * 添加闹钟界面布局
     */
    private RelativeLayout mAddSpeakerClock;

    /**
     * 当前选择的歌单名称
     */
    private String mCurrentPlayListName;

    /**
     * 当前选择的歌单index
     */
    private int mCurrentPlayListPosition = 0;

    /**
     * 当前选择的闹钟模式,0为一次
     */
    private int mMode = 3;

    /**
     * 当前音箱名称
     */
    private String mSpeakerName;

    /**
     * Set only when the local store holds a device for the saved MAC.
     */
    private String mSpeakerIp;
    private String mSpeakerMac;

    /**
     * 当前音箱上所有用户的歌单数据
     */
    private List<PlayList> mSongsList;

    /**
     * 用于服务器之间交换数据,封装歌单所有数据
     */
    private PlayList mPlaylist;

    /**
     * 闹钟铃声所选歌单id，默认为000000
     */
    private String mRingPlayListId = DEFAULT_RINGTONE_ID;

    /**
     * 闹钟时间(毫秒)
     */
    private String mTime;


    private SeekBar mVolumnSeekBar;
    /**
     * Volume from 0 to 100. It starts at 30 to match the seek bar's initial position and is copied
     * into the alarm on confirm.
     */
    private int mVolumnIndex = 30;
    private View mScanProgressView;

    /**
     * 当前音箱设备
     */
    private SpeakerDevice mSpeakerDevice;

    /**
     * Handles the GetAllUserPlayList reply. It is built in initData before the request is sent.
     */
    private Callback mGetAllUserPlayListCallback;

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_set_alarm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_add_speaker_clock);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mTimePiker = (TimePicker) findViewById(R.id.tp_timePicker);
        mWeekDayPicker = (WeekdayPicker) findViewById(R.id.wp_weekdaypicker);
        mTvSpeakerName = (TextView) findViewById(R.id.tv_speaker_name);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mRlSpeakerRing = (RelativeLayout) findViewById(R.id.rl_speaker_ring);
        mTvPlayListName = (TextView) findViewById(R.id.tv_speaker_ring);
        mVolumnSeekBar = (SeekBar) findViewById(R.id.a8_speaker_volumn_seekbar);
        mScanProgressView = findViewById(R.id.scan_progress_view);
        mAddSpeakerClock = (RelativeLayout) findViewById(R.id.add_speaker_clock);
    }

    public void initData() {
        Resources resources = getResources();
        mTimePiker.setTextColor(resources.getColor(R.color.timepicker_choose_color), resources.getColor(R.color.sub_title_color), resources.getColor(R.color.timepicker_choose_color));

        /*
            查询当前音箱设备
            step 1、读取当前保存在本地的Mac
            step 2、根据Mac和条件DEVICE_MAC_CONDITION在SpeakerDevice中找到所对应的设备IP
        */

        /*获取当前扫描到的音响Mac地址*/
        mSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(this);
        // Only the first stored device that matches the MAC is used.
        List<SpeakerDevice> speakerDeviceList = DataSupport.where(MeizuA8Utils.DEVICE_MAC_CONDITION, mSpeakerMac).find(SpeakerDevice.class);
        if (!speakerDeviceList.isEmpty()) {
            mSpeakerDevice = speakerDeviceList.get(0);
            mSpeakerIp = mSpeakerDevice.getIp();
            mTvSpeakerName.setText(mSpeakerDevice.getDeviceName());
        }
        // The form stays hidden until the playlist request finishes. On an empty list, a null
        // result or a failure, the form appears with the default ringtone.
        mAddSpeakerClock.setVisibility(View.GONE);
        mGetAllUserPlayListCallback = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    JsonParser jsonParser = new JsonParser();
                    // This expects {"data":{"playList":[...]}}. A reply without them, such as the
                    // speaker's error reply, shows the form with the default ringtone.
                    JsonObject data = jsonParser.parse(result).getAsJsonObject().getAsJsonObject("data");
                    if (data == null || !(data.get("playList") instanceof JsonArray)) {
                        showDefaultRingForm();
                        return;
                    }
                    JsonArray jsonArray = data.getAsJsonArray("playList");
                    Gson gson = new Gson();
                    // Gson maps the JSON array to a list of PlayList objects.
                    mSongsList = gson.fromJson(jsonArray, new TypeToken<List<PlayList>>() {
                    }.getType());
                    if (!mSongsList.isEmpty()) {
                        //获取当前选中到歌单名称,以及歌单id
                        mPlaylist = mSongsList.get(0);
                        // The view changes and the ring id update are posted to the UI thread,
                        // which also serializes them with clicks.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A list without tracks shows the default label and id, but
                                // mPlaylist still holds that list and is what confirm sends.
                                if (null == mPlaylist.getTrackList() || mPlaylist.getTrackList().isEmpty()) {
                                    mTvPlayListName.setText(R.string.a8_ring_default);
                                    mRingPlayListId = DEFAULT_RINGTONE_ID;
                                } else {
                                    mTvPlayListName.setText(mPlaylist.getAlbumName());
                                    mRingPlayListId = mPlaylist.getAlbumId();
                                }
                                mAddSpeakerClock.setVisibility(View.VISIBLE);
                                cancelProgressView();
                            }
                        });
                    } else {
                        showDefaultRingForm();
                    }
                } else {
                    showDefaultRingForm();
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                showDefaultRingForm();
            }
        };

        // The form is hidden and the progress view shown before the request, so confirm cannot be
        // tapped before a ringtone is set.
        final String url = MeizuA8Utils.getUrl(mSpeakerIp, PORT, "GetAllUserPlayList");
        showProgressView();
        HttpUtils.doGetAsyn(url, mGetAllUserPlayListCallback);
        // The range and start value match the default of mVolumnIndex.
        mVolumnSeekBar.setMax(100);
        mVolumnSeekBar.setProgress(30);
        mVolumnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is stored, including ones not made by the user.
                mVolumnIndex = progress;
                LogUtil.e(TAG, "mVolumnIndex = " + mVolumnIndex);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void initEvent() {
        ivBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        mRlSpeakerRing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_speaker_ring:
                Log.d(TAG, "get rl_speaker");
                LogUtil.e(TAG, "mRingPlayListId = " + mRingPlayListId);
                Intent selectRingIntent = new Intent(this, SelectRingToneActivity.class);
                // The current ring id goes to the picker so it knows the present choice.
                selectRingIntent.putExtra("playListId", mRingPlayListId);
                //跳转选择闹钟铃声
                startActivityForResult(selectRingIntent, 4390);
                break;

            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                /*
                    获取手机当前的时区进行闹钟运算操作
                */
                mMode = MeizuA8Utils.getPlayMode(mWeekDayPicker.getSelectedDays());
                Calendar calendar = Calendar.getInstance();
                if (mMode == 0) {
                    //在一次情况下,获取当前的毫秒时间,若时间已过,则加一天数量级
                    long startTime = calendar.getTimeInMillis();
                    // For a one-time alarm, the time is set to today's date at the picked hour and
                    // minute. If that moment is not after now, one day is added. For example, at
                    // 20:00 a choice of 07:30 gives today's 07:30, and adding 86,400,000 ms makes
                    // it tomorrow's. The milliseconds of the current time are kept, because set()
                    // does not clear them.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            mTimePiker.getCurrentHour(), mTimePiker.getCurrentMinute(), 0);
                    long time = calendar.getTimeInMillis();
                    // An equal time counts as past, so it moves to the next day.
                    if (time <= startTime)
                        time = time + DAY_LENGTH;
                    mTime = String.valueOf(time);
                } else {
                    //非一次情况,闹钟时间为当天零点起的毫秒数
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    long timeStart = calendar.getTimeInMillis();
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            mTimePiker.getCurrentHour(), mTimePiker.getCurrentMinute(), 0);
                    long timeEnd = calendar.getTimeInMillis();
                    mTime = String.valueOf(timeEnd - timeStart);
                }
                // The name comes from the current speaker lookup, not from the device found in
                // initData.
                SpeakerDevice currentSpeaker = MeizuA8Utils.findCurrentSpeaker(this);
                mSpeakerName = currentSpeaker.getDeviceName();
                AlarmClock alarmClock = new AlarmClock();
                alarmClock.setTime(mTime);
                alarmClock.setMode(mMode);
                // The weekdays are stored as well as the mode derived from them.
                alarmClock.setSelectedDays(mWeekDayPicker.getSelectedDays());
                alarmClock.setVolume(mVolumnIndex);
                alarmClock.setSpeakerName(mSpeakerName);
                alarmClock.setEnable(true);
                Intent intent = new Intent();
                //传递保存到对象到数据
                Gson gson = new Gson();
                // mPlaylist is the loaded or picked play list, or the default ringtone's when none
                // could be loaded.
                String playListStr = gson.toJson(mPlaylist);
                intent.putExtra("playList", playListStr);
                intent.putExtra("playListId", mRingPlayListId);
                // Putting the AlarmClock into an Intent extra requires it to be Parcelable or
                // Serializable.
                intent.putExtra("alarmClockInfo", alarmClock);
                // The alarm is returned to the screen that opened this one for a result.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 根据Activity到返回结果，进行相关UI的更新,通过Gson反序列化解析
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode=" + requestCode + "resultCode" + resultCode);
        // Only results from the ring picker are accepted. A cancelled pick keeps the current
        // choice.
        if (requestCode == 4390 && resultCode == RESULT_OK) {
            String playListStr = data.getStringExtra("playList");
            if (playListStr != null) {
                // The ring id is read from the "ring_tong_id" extra, not from the album id inside
                // the returned list.
                mRingPlayListId = data.getStringExtra("ring_tong_id");
                JsonParser jsonParser = new JsonParser();
                JsonObject json = jsonParser.parse(playListStr).getAsJsonObject();
                Gson gson = new Gson();
                PlayList playList = gson.fromJson(json, PlayList.class);
                mPlaylist = playList;
                // A list that is null or has no tracks shows the default label, but the ring id
                // stays as the picker returned it.
                if (null == playList || null == playList.getTrackList() || playList.getTrackList().isEmpty()) {
                    mTvPlayListName.setText(R.string.a8_ring_default);
                    return;
                }
                mTvPlayListName.setText(playList.getAlbumName());
            }
        }
    }

    /**
     * 显示进度条UI
     */
    private void showProgressView() {
        // The tip text is set before the view is shown.
        TextView textView = (TextView) mScanProgressView.findViewById(R.id.tv_progress_tips);
        textView.setText(R.string.scan_progress_tips);
        mScanProgressView.setVisibility(View.VISIBLE);

    }

    /**
     * 取消进度条UI
     */
    private void cancelProgressView() {
        mScanProgressView.setVisibility(View.GONE);
    }

    /**
     * 以默认铃声显示添加闹钟界面
     */
    private void showDefaultRingForm() {
        // Called from the HTTP callback, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvPlayListName.setText(R.string.a8_ring_default);
                mRingPlayListId = DEFAULT_RINGTONE_ID;
                // An alarm without a loaded play list rings the default ringtone.
                if (mPlaylist == null) {
                    mPlaylist = new PlayList();
                    mPlaylist.setAlbumId(DEFAULT_RINGTONE_ID);
                }
                // The form is revealed and the progress view hidden on every fallback path.
                mAddSpeakerClock.setVisibility(View.VISIBLE);
                cancelProgressView();
            }
        });
    }

    /**
     * Adds no members to HttpUtils.CallBack and serves as the type of mGetAllUserPlayListCallback.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }
}
