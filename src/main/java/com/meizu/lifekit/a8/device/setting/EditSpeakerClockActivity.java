/*
 * Edits one speaker alarm and returns it to the screen that opened it. The alarm, a playlist JSON
 * string and a playlist id come in as intent extras. onCreate calls initView, initData, initUI and
 * initEvent in that order, because each step uses the views or fields filled by the one before.
 * Tapping the ringtone row opens SelectRingToneActivity with request code 4390, and
 * onActivityResult takes back the playlist string and id. Save rebuilds the alarm's time, mode,
 * weekdays and volume and returns it with RESULT_OK. Delete returns result code 4389 and no alarm.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.WeekdayPicker;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.AlarmClock;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.ixderex.utils.LogUtil;

import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 编辑闹钟
 */
public class EditSpeakerClockActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    public static final String TAG = EditSpeakerClockActivity.class.getSimpleName();

    private TextView tvCancel, tvConfirm, mTvPlayListName, mTvSpeakerName;
    private TimePicker mTimePiker;
    private WeekdayPicker mWeekDayPicker;
    private Gson mGson;
    private JsonParser mJsonParser;
    private RelativeLayout mRlRingtone;

    /**
     * mRingTongId and mPlayListStr start from the intent, are replaced by the ringtone picker's
     * result, and are what gets passed on again or returned on save.
     */
    private String mRingTongId, mPlayListStr, mCurrentPlayListName, mRepateDay, mTime;

    private AlarmClock mAlarmClock;

    private SpeakerDevice mSpeakerDevice;

    private PlayList mPlayList;

    private String mSpeakerIp, mSpeakerMac, mSpeakerName;

    private ImageView ivBack;

    private Calendar mCalendar;

    private int mCurrentHour = 0;
    private int mCurrentMinute = 0;
    private int mSelectedDays = 0;

    private SeekBar mSeekBar;
    private int mMode;
    /**
     * The value 30 is overwritten in initData with the alarm's stored volume, and the seek bar
     * updates it after that.
     */
    private int mVolumnIndex = 30;

    @Override
    public void initTitleBar(){
        setDeviceName(R.string.a8_set_alarm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_add_speaker_clock);
        initView();
        initData();
        initUI();
        initEvent();

    }

    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mTimePiker = (TimePicker) this.findViewById(R.id.tp_timePicker);
        mWeekDayPicker = (WeekdayPicker) this.findViewById(R.id.wp_weekdaypicker);
        tvCancel = (TextView) this.findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) this.findViewById(R.id.tv_confirm);
        mRlRingtone = (RelativeLayout) this.findViewById(R.id.rl_speaker_ring);
        mTvPlayListName = (TextView) this.findViewById(R.id.tv_speaker_ring);
        mTvSpeakerName = (TextView) this.findViewById(R.id.tv_speaker_name);
        mSeekBar = (SeekBar) findViewById(R.id.a8_speaker_volumn_seekbar);
    }

    public void initData() {
        mGson = new Gson();
        mJsonParser = new JsonParser();

        mPlayListStr = getIntent().getStringExtra("playList");
        mRingTongId = getIntent().getStringExtra("playListId");

        LogUtil.e(TAG, "mPlayListStr = " + mPlayListStr);

        // The playList extra must hold a JSON object; getAsJsonObject throws if the parsed element
        // is anything else.
        JsonObject jsonObject = mJsonParser.parse(mPlayListStr).getAsJsonObject();
        mPlayList = mGson.fromJson(jsonObject, PlayList.class);


        mSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(this);

        // The speaker record is looked up by MAC in the local LitePal store, and the first match
        // is used; initUI later reads its device name.
        List<SpeakerDevice> speakerDeviceList = DataSupport.where(MeizuA8Utils.DEVICE_MAC_CONDITION, mSpeakerMac).find(SpeakerDevice.class);

        if (!speakerDeviceList.isEmpty()) {
            mSpeakerDevice = speakerDeviceList.get(0);
            mSpeakerIp = mSpeakerDevice.getIp();
        }

        mCalendar = Calendar.getInstance();

        // The alarm extra is used right away through getMode, so the caller must always supply it.
        mAlarmClock = getIntent().getParcelableExtra("alarmClockInfo");

        // mode 0 stores an absolute timestamp, other modes store an offset from midnight
        if (mAlarmClock.getMode() == 0) {
            mCalendar.setTimeInMillis(Long.parseLong(mAlarmClock.getTime()));
        } else {
            // For example, a stored value of "27000000" added to today's midnight gives hour 7 and
            // minute 30.
            mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), 0, 0);
            mCalendar.setTimeInMillis(Long.parseLong(mAlarmClock.getTime()) + mCalendar.getTimeInMillis());
        }


        // Only the hour and minute are taken, so the date part of an absolute timestamp does not
        // show.
        mCurrentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mCurrentMinute = mCalendar.get(Calendar.MINUTE);

        mSelectedDays = mAlarmClock.getSelectedDays();

        mVolumnIndex = mAlarmClock.getVolume();

    }

    public void initUI() {
        Resources resources = getResources();
        mTimePiker.setTextColor(resources.getColor(R.color.timepicker_choose_color), resources.getColor(R.color.sub_title_color), resources.getColor(R.color.timepicker_choose_color));

        mTimePiker.setPadding(50 + 25, 50 + 25, 5, 80);

        mTimePiker.setCurrentHour(mCurrentHour);
        mTimePiker.setCurrentMinute(mCurrentMinute);

        mWeekDayPicker.setSelectedDays(mSelectedDays);

        // The default ringtone entry has an empty track list, so choosing it shows the default
        // label and not an album name.
        if (null != mPlayList.getTrackList() && !mPlayList.getTrackList().isEmpty()) {
            mTvPlayListName.setText(mPlayList.getAlbumName());
        } else {
            mTvPlayListName.setText(R.string.a8_ring_default);
        }

        mTvSpeakerName.setText(mSpeakerDevice.getDeviceName());

        // The layout is shared with the add screen, so the two buttons are relabelled here as
        // delete and save.
        tvCancel.setText(R.string.a8_delete);
        tvConfirm.setText(R.string.a8_save);

        // The seek bar runs 0 to 100 and shows the alarm's stored volume.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(mVolumnIndex);



        // The listener only records the progress; the volume reaches the alarm only when confirm
        // is pressed.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pproress, boolean fromUser) {
                mVolumnIndex = pproress;
                LogUtil.e(TAG, " A8ClockSettingActivity= " + mVolumnIndex);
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
        mRlRingtone.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        Log.d(TAG, "" + v.getId());
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_speaker_ring:
                // SelectRingToneActivity reads only playListId, and uses it to preselect the
                // matching entry.
                Intent selectRingIntent = new Intent(EditSpeakerClockActivity.this, SelectRingToneActivity.class);
                mCurrentPlayListName = mTvPlayListName.getText().toString();
                selectRingIntent.putExtra("playListName", mCurrentPlayListName);
                selectRingIntent.putExtra("playListId", mRingTongId);
                startActivityForResult(selectRingIntent, 4390);
                break;
            case R.id.tv_cancel:
                //删除闹钟
                Intent delAlarmClock = new Intent();
                // The custom code 4389 tells the caller to delete the alarm; no alarm data is put
                // into the intent.
                setResult(4389, delAlarmClock);
                finish();
                break;
            case R.id.tv_confirm:
                //保存闹钟
                mMode =  MeizuA8Utils.getPlayMode(mWeekDayPicker.getSelectedDays());
                long time ;
                Calendar calendar = Calendar.getInstance();
                // For example, at 08:00 with 07:30 picked, today's 07:30 is not after now, so one
                // DAY_LENGTH is added and the alarm falls tomorrow; a time equal to now is also
                // moved forward a day.
                if (mMode == 0) {
                    long startTime = calendar.getTimeInMillis();
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mTimePiker.getCurrentHour(), mTimePiker.getCurrentMinute(), 0);
                    time = calendar.getTimeInMillis();
                    //时间已过,则加一天
                    if (time <= startTime)
                        time = time + AddSpeakerClockActivity.DAY_LENGTH;
                } else {
                    // Both set calls leave the millisecond field of now unchanged, so it cancels
                    // in the subtraction; 07:30 gives 7×3,600,000 + 30×60,000 = 27,000,000, which
                    // initData decodes back to 07:30.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    long timeStart = calendar.getTimeInMillis();
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mTimePiker.getCurrentHour(), mTimePiker.getCurrentMinute(), 0);
                    long timeEnd = calendar.getTimeInMillis();
                    time = timeEnd - timeStart;
                }
                mTime = String.valueOf(time);
                // The speaker name is read again at save time from MeizuA8Utils, not from
                // mSpeakerDevice.
                SpeakerDevice currentSpeaker = MeizuA8Utils.findCurrentSpeaker(this);
                mSpeakerName = currentSpeaker.getDeviceName();

                mAlarmClock.setTime(mTime);
                mAlarmClock.setMode(mMode);
                mAlarmClock.setSelectedDays(mWeekDayPicker.getSelectedDays());
                LogUtil.e(TAG, "A8ClockSettingActivity === " + mVolumnIndex);
                mAlarmClock.setVolume(mVolumnIndex);
                mAlarmClock.setSpeakerName(mSpeakerName);
                // Saving always re-enables the alarm, even if it was turned off before the edit.
                mAlarmClock.setEnable(true);
                Intent editAlarmClock = new Intent();
                // This is the string from the intent, or the last one the picker returned.
                editAlarmClock.putExtra("playList", mPlayListStr);
                LogUtil.e(TAG, "mPlayListStr = " + mPlayListStr);
                editAlarmClock.putExtra("alarmClockInfo", mAlarmClock);
                setResult(RESULT_OK, editAlarmClock);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns RESULT_OK from both of its exits, so this branch runs every time the
        // user comes back from it.
        if (requestCode == 4390 && resultCode == RESULT_OK) {
            mPlayListStr = data.getStringExtra("playList");
            // The id is replaced even when no playlist string comes back.
            mRingTongId = data.getStringExtra("ring_tong_id");
            if (null != mPlayListStr) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(mPlayListStr).getAsJsonObject();
                Gson gson = new Gson();
                PlayList playList = gson.fromJson(jsonObject, PlayList.class);

                // A playlist with no tracks, such as the default entry, leaves mPlayList unchanged
                // but still sets the default label; mPlayListStr already holds the new string that
                // save will return.
                if (playList != null && null != playList.getTrackList() && !playList.getTrackList().isEmpty()) {
                    mPlayList = playList;
                    mTvPlayListName.setText(playList.getAlbumName());
                } else
                    mTvPlayListName.setText(R.string.a8_ring_default);
            }
        }
    }
}
