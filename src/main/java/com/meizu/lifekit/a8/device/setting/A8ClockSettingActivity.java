/*
 * Shows the alarm clocks of one speaker, found in the local database by the MAC passed in the
 * intent. On start it GETs the clocks from the speaker's IP on port 7766, and shows a progress
 * view until they arrive. Add, edit and delete each build a complete copy of the list and POST all
 * of it with setAlarmClock. The matching callback updates mAlarmClockList, which the adapter
 * shares, only when the request succeeds. UIHandler applies the list changes on the main thread,
 * and every message it handles clears mFrequentOperationLock. A timer posts a refresh message
 * every 5 seconds, so the lock is cleared within about 5 seconds even when no request answers.
 */
package com.meizu.lifekit.a8.device.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.adapter.AlarmClockListAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.AlarmClock;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

/**
 * Description    ：闹钟界面
 */
public class A8ClockSettingActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    /**
     * Last path parts of the speaker endpoints. MeizuA8Utils.getUrl joins them with the speaker IP
     * and PORT.
     */
    public static final String GET_ALARM = "GetAlarm";
    public static final String SET_ALARM = "SetAlarm";
    public static final String TAG = A8ClockSettingActivity.class.getSimpleName();
    public static final String PORT = "7766";
    /**
     * What codes for UIHandler. REMOVE_CLOCK only refreshes the adapter, so the edit and delete
     * callbacks both use it after changing mAlarmClockList themselves.
     */
    private static final int UPDATE_UI = 1;
    private static final int UPDATE_ALARM_CLOCK = 32;
    private static final int ADD_NEW_CLOCK = 2;
    private static final int REMOVE_CLOCK = 3;
    /**
     * Set to 1 when the add or edit screen is started, and checked before starting either one
     * again. UIHandler resets it to 0 after any message, so the periodic UPDATE_UI tick also
     * releases it.
     */
    private int mFrequentOperationLock = 0;//频繁操作锁

    /**
     * Edited clock returned by EditSpeakerClockActivity. mEditAlarmCallBack writes it into the
     * list at mItemPosition when the POST succeeds.
     */
    private AlarmClock mAlarmClock;
    private String mSpeakerIp;
    private ImageView mIvAddClock;
    private ListView mLvClockAlarm;
    private UIHandler mUIHandler;
    private TimerTask mTimerTask;
    private boolean isAddClock = false;
    private View mScanProgressView;
    private String mRingTongId;
    /**
     * Backing list of mAlarmClockListAdapter. Requests always work on copies of it, and it is
     * changed only after the speaker accepts the new list.
     */
    private List<AlarmClock> mAlarmClockList;
    private AlarmClockListAdapter mAlarmClockListAdapter;
    private Context mContext;
    /**
     * New clock from AddSpeakerClockActivity. The ADD_NEW_CLOCK handler appends this same object
     * after the POST succeeds, so it must not be replaced before then.
     */
    private AlarmClock mAddAlarmClock;
    private Gson mGson;
    private PlayList mPlayList;
    private String mPlayListStr;
    private JsonParser mJsonParser;
    /**
     * Position of the clock whose edit screen was opened. The edit and delete results for request
     * code 4388 use it to index the list.
     */
    private int mItemPosition;
    private View mLlDelete;
    /**
     * Clocks checked for a bulk delete, kept in a field so the success callback can remove the
     * same objects from mAlarmClockList.
     */
    private List<AlarmClock> mDeleteAlarmClock;
    private String mDeviceMac;
    private SpeakerDevice mSpeakerDevice;
    private Callback mGetAlarmCallBack;
    private Callback mAddAlarmCallBack;
    private Callback mRemoveAlarmCallBack;
    private Callback mEditAlarmCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData needs the views from initView, and initEvent needs the adapter from initData,
        // so this order matters.
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_a8_clock_setting);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_alarm_clock);
    }

    public void initView() {
        mIvAddClock = (ImageView) findViewById(R.id.iv_add_clock);
        mLvClockAlarm = ((ListView) findViewById(R.id.lv_alarm_clock));
        mScanProgressView = findViewById(R.id.scan_progress_view);
        mLlDelete = findViewById(R.id.ll_delete);
        //添加footView
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_scene_footview,null);
        // The footer becomes an extra list row. Its item id is -1, which the click listeners use
        // to ignore it.
        mLvClockAlarm.addFooterView(footView);

    }

    @SuppressWarnings("unchecked")
    public void initData() {
        mContext = this;
        mUIHandler = new UIHandler(this);
        // Posts UPDATE_UI so the adapter is refreshed on the main thread. Each tick also clears
        // the operation lock.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mUIHandler.sendEmptyMessage(UPDATE_UI);
            }
        };
        Timer timer = new Timer();
        // First run after 1 ms, then every 5000 ms. onDestroy cancels the task.
        timer.schedule(mTimerTask, 1, 5000);
        //获取从上一个界面传递过来的device_mac
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        mGson = new Gson();
        mJsonParser = new JsonParser();
        mAlarmClockList = new ArrayList<>();
        mAlarmClockListAdapter = new AlarmClockListAdapter(getApplicationContext(), mAlarmClockList, mLvClockAlarm);
        mLvClockAlarm.setAdapter(mAlarmClockListAdapter);
        // Reads a JSON object whose "data" array holds the clocks and whose "status" is shown as a
        // start-service hint when it equals -1. The clocks still go on to be parsed after that
        // hint.
        mGetAlarmCallBack = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    LogUtil.e(TAG, "getalarm =" + result);
                    JsonParser jsonParser = new JsonParser();
                    JsonObject json = jsonParser.parse(result).getAsJsonObject();
                    JsonArray jsonArray = json.getAsJsonArray("data");
                    JsonElement jsonElement = json.getAsJsonPrimitive("status");
                    if (jsonElement.isJsonPrimitive() && jsonElement.getAsInt() == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.start_clock_service);
                            }
                        });
                    }
                    Gson gson = new Gson();
                    // Gson returns null here when "data" is absent. The null is passed to
                    // UIHandler, which then leaves the list empty.
                    List<AlarmClock> alarmClockList = gson.fromJson(jsonArray, new TypeToken<List<AlarmClock>>() {
                    }.getType());
                    //闹钟列表获得后，给每个闹钟设置音箱名称
                    if (alarmClockList != null && !alarmClockList.isEmpty()) {
                        // mSpeakerDevice is set in initData before this request is sent. Each
                        // clock gets the speaker name and a computed alarm time, and then the list
                        // is sorted by that time.
                        for (int i = 0; i < alarmClockList.size(); i++) {
                            AlarmClock clock = alarmClockList.get(i);
                            clock.setSpeakerName(mSpeakerDevice.getDeviceName());
                            clock.setAlarmTime(MeizuA8Utils.alarmClock2AlarmTime(clock));
                        }
                        //通过闹钟的时间进行排序
                        MeizuA8Utils.sortAlarmClockList(alarmClockList);
                    }

                    // The list is handed to the handler instead of mAlarmClockList being changed
                    // here, so the adapter's list is only replaced on the main thread.
                    Message msg = mUIHandler.obtainMessage();
                    msg.obj = alarmClockList;
                    msg.what = UPDATE_ALARM_CLOCK;
                    mUIHandler.sendMessage(msg);
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress view is hidden on failure too, otherwise it would stay over
                        // the list.
                        cancelProgressView();
                        ToastUtil.show(mContext, R.string.a8_load_clock_fail);
                    }
                });
            }
        };

        /**
         * 添加闹钟的回调接口
         */
        mAddAlarmCallBack = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    Log.d(TAG, "setalarm==" + result);
                    // ADD_NEW_CLOCK appends mAddAlarmClock and re-sorts, which matches the list
                    // that was just posted.
                    mUIHandler.sendEmptyMessage(ADD_NEW_CLOCK);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(mContext, R.string.a8_add_alarm_clock_success);
                        }
                    });
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(mContext, R.string.a8_add_alarm_clock_fail);
                    }
                });
            }
        };
        /**
         * 删除闹钟的回调
         */
        mRemoveAlarmCallBack = new Callback() {
            @Override
            public void onRequestComplete(final String result) {
                // The item is removed only after a non-null reply, so a failed request leaves the
                // shown list as it was.
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mItemPosition is the position recorded when the edit screen was opened,
                            // so it must still match mAlarmClockList at this point. The list is
                            // changed on the UI thread, where the list view reads it.
                            mAlarmClockList.remove(mItemPosition);
                            mUIHandler.sendEmptyMessage(REMOVE_CLOCK);
                            ToastUtil.show(mContext, R.string.a8_delete_alarm_clock_success);
                        }
                    });
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(mContext, R.string.a8_delete_alarm_clock_fail);
                    }
                });
            }
        };
        /**
         * 修改闹钟的回调
         */
        mEditAlarmCallBack = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    // Replaces the entry at mItemPosition with the edited clock that
                    // onActivityResult posted, and then asks the handler to refresh.
                    mAlarmClockList.set(mItemPosition, mAlarmClock);
                    mUIHandler.sendEmptyMessage(REMOVE_CLOCK);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(mContext, R.string.a8_edit_alarm_clock_sucess);
                        }
                    });
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(mContext, R.string.a8_edit_alarm_clock_fail);
                    }
                });
            }
        };
        // LitePal query by MAC, using the first match. If nothing matches, no request is sent and
        // mSpeakerDevice and mSpeakerIp stay null.
        List<SpeakerDevice> speakerDeviceList = DataSupport.where("devicemac=?", mDeviceMac).find(SpeakerDevice.class);
        if (!speakerDeviceList.isEmpty()) {
            mSpeakerDevice = speakerDeviceList.get(0);
            mSpeakerIp = mSpeakerDevice.getIp();
            String url = MeizuA8Utils.getUrl(mSpeakerIp, PORT, GET_ALARM);
            // The progress view stays visible until UPDATE_ALARM_CLOCK or the failure callback
            // hides it.
            showProgressView();
            //获取闹钟信息
            HttpUtils.doGetAsyn(url, mGetAlarmCallBack);
        }
    }

    /**
     * Wires list clicks, long clicks, the add button, back and the delete bar. The title-bar text
     * buttons get their listener in updateChoiceUi.
     */
    public void initEvent() {
        mIvAddClock.setOnClickListener(this);
        mLvClockAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Skips the footer row, whose id is -1.
                if (id != -1) {
                    if (mFrequentOperationLock == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.frequent_operation);
                            }
                        });
                    } else {
                        // In multiple-choice mode ListView has already toggled the row's check
                        // before this listener runs, so only the count and the rows need
                        // refreshing.
                        if (mLvClockAlarm.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                            updateSelectedCount();
                            mAlarmClockListAdapter.notifyDataSetChanged();

                        } else {
                            // Saved for onActivityResult. The footer comes after every row, so
                            // positions here match indexes in mAlarmClockList.
                            mItemPosition = position;
                            AlarmClock alarmClock = (AlarmClock) mAlarmClockListAdapter.getItem(position);
                            //闹钟获得后，需要封装一下id和playList string给Detail
                            mPlayList = alarmClock.getPlayList();
                            // 没有歌单的闹钟响默认铃声
                            if (mPlayList == null) {
                                mPlayList = new PlayList();
                                mPlayList.setAlbumId(SelectRingToneActivity.DEFAULT_ALBUM_ID);
                            }
                            // The album id goes out separately as "playListId", and the whole play
                            // list goes out as JSON in "playList". A clock without a play list
                            // gets one with only the default album id.
                            mRingTongId = mPlayList.getAlbumId();
                            mPlayListStr = mGson.toJson(mPlayList);
                            LogUtil.e(TAG, "alarmclock=" + alarmClock.toString());
                            //将一周七天的集合转成一个整数，表明七天需要显示的集合
                            //对应位为0，和1代表显示开启和关闭状态
                            alarmClock.setSelectedDays(MeizuA8Utils.dayArray2Int(alarmClock.getDayList()));
                            alarmClock.setSpeakerName(mSpeakerDevice.getDeviceName());
                            // Request code 4388. Result 4389 means delete this clock and RESULT_OK
                            // means save the edited clock, both handled in onActivityResult.
                            Intent intent = new Intent(A8ClockSettingActivity.this, EditSpeakerClockActivity.class);
                            //给EditSpeakerClockActivity传递闹钟信息
                            LogUtil.e(TAG, "mPlayListStr = " + mPlayListStr);
                            intent.putExtra("playList", mPlayListStr);
                            intent.putExtra("playListId", mRingTongId);
                            intent.putExtra("alarmClockInfo", alarmClock);
                            ((Activity) mContext).startActivityForResult(intent, 4388);
                            // Blocks a second edit or add screen until UIHandler next clears the
                            // lock.
                            mFrequentOperationLock = 1;
                        }
                    }
                }
            }
        });

        mLvClockAlarm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press starts multiple-choice mode with the pressed row already checked.
                // Returning true consumes the event, so no click follows.
                if (id != -1) {
                    enterChoiceMode();
                    mLvClockAlarm.setItemChecked(position, true);
                    updateSelectedCount();
                }
                return true;
            }
        });
        mIvBack.setOnClickListener(this);
        mLlDelete.setOnClickListener(this);
    }

    /**
     * tv_function and tv_back are the title-bar texts shown only in choice mode. iv_back goes
     * through onBackPressed, so it leaves choice mode first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_function:
                // Uses the same all-checked test as updateSelectedCount, so the button does what
                // its current label says.
                if (mLvClockAlarm.getCheckedItemCount() == mAlarmClockListAdapter.getCount()) {
                    unSelectedAll();
                } else {
                    selectedAll();
                }
                break;
            case R.id.iv_add_clock:
                if (mFrequentOperationLock == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(mContext, R.string.frequent_operation);
                        }
                    });
                } else {
                    // Request code 4386. The new clock comes back in onActivityResult.
                    Intent addClockIntent = new Intent(this, AddSpeakerClockActivity.class);
                    ((Activity) mContext).startActivityForResult(addClockIntent, 4386);
                    mFrequentOperationLock = 1;
                }
                break;

            case R.id.ll_delete:
                // Checked positions are read in list order against mAlarmClockList. This relies on
                // adapter positions matching list indexes.
                mDeleteAlarmClock = new ArrayList<>();
                //收集所有被选中的闹钟
                for (int i = 0; i < mAlarmClockListAdapter.getCount(); i++) {
                    if (mLvClockAlarm.isItemChecked(i)) {
                        mDeleteAlarmClock.add(mAlarmClockList.get(i));
                    }
                }
                List<AlarmClock> alarmClockList = new ArrayList<>();
                alarmClockList.addAll(mAlarmClockList);
                for (int j = 0; j < mDeleteAlarmClock.size(); j++) {
                    AlarmClock alarmClock = mDeleteAlarmClock.get(j);
                    // remove(Object) drops the first element equal to each selected clock, leaving
                    // the clocks to keep in the copy.
                    alarmClockList.remove(alarmClock);
                }
                // The whole remaining list is posted, and the selected clocks leave
                // mAlarmClockList only if the speaker replies.
                setAlarmClock(alarmClockList, new Callback() {
                    @Override
                    public void onRequestComplete(String result) {
                        if (result != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAlarmClockList.removeAll(mDeleteAlarmClock);
                                    mUIHandler.sendEmptyMessage(REMOVE_CLOCK);
                                    ToastUtil.show(mContext, R.string.a8_delete_alarm_clock_success);
                                }
                            });

                        }
                    }

                    @Override
                    public void onRequestFail(Request request, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mContext, R.string.a8_delete_alarm_clock_fail);
                            }
                        });
                    }
                });
                // Choice mode ends right away, before the reply arrives. mDeleteAlarmClock still
                // holds the selection for the callback.
                exitChoiceMode();
                break;
            case R.id.tv_back:
                exitChoiceMode();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic refresh. Pending handler messages are also dropped so none run after
        // the activity is gone.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The three request/result pairs are separate. At most one matches, because RESULT_OK and 4389
     * differ.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加新的闹钟成功返回的状态：requestCode 为4386，resultCode为RESULT_OK
        if (requestCode == 4386 && resultCode == Activity.RESULT_OK) {
            mPlayListStr = data.getStringExtra("playList");
            // The play list must come back as a JSON object. A string without "{" is reported as
            // an add failure and nothing is sent.
            if (mPlayListStr != null && mPlayListStr.contains("{")) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(mPlayListStr).getAsJsonObject();
                mPlayList = mGson.fromJson(jsonObject, PlayList.class);
                mAddAlarmClock = data.getParcelableExtra("alarmClockInfo");
                if (mAddAlarmClock != null) {
                    // The add screen returns days as a bitmask, but the list stores a seven-entry
                    // array. For example, mask 5 becomes [1,0,1,0,0,0,0].
                    int[] dayList = selectedDay2Array(mAddAlarmClock.getSelectedDays());
                    mAddAlarmClock.setDayList(dayList);
                    mAddAlarmClock.setPlayList(mPlayList);
                    mAddAlarmClock.setAlarmTime(MeizuA8Utils.alarmClock2AlarmTime(mAddAlarmClock));
                    LogUtil.e(TAG, "alarmClock=" + mAddAlarmClock.toString());
                    // The existing clocks plus the new one are posted. mAlarmClockList gains the
                    // clock only in the ADD_NEW_CLOCK handler.
                    List<AlarmClock> alarmClocks = new ArrayList<>();
                    alarmClocks.addAll(mAlarmClockList);
                    alarmClocks.add(mAddAlarmClock);
                    setAlarmClock(alarmClocks, mAddAlarmCallBack);
                } else {
                    LogUtil.e(TAG, "AlarmClock is empty");
                }
            } else {
                ToastUtil.show(mContext, R.string.a8_add_alarm_clock_fail);
            }
        }

        //编辑闹钟后，发送删除消息后返回的状态
        if (requestCode == 4388 && resultCode == 4389) {
            // Result 4389 from the edit screen is a delete request for the clock at mItemPosition.
            List<AlarmClock> alarmClockList = new ArrayList<>();
            alarmClockList.addAll(mAlarmClockList);
            // The bounds check guards against the list having shrunk since the edit screen opened,
            // for example after a refresh.
            if (mItemPosition < alarmClockList.size()) {
                alarmClockList.remove(mItemPosition);
                setAlarmClock(alarmClockList, mRemoveAlarmCallBack);
            } else {
                ToastUtil.show(mContext, R.string.a8_delete_alarm_clock_fail);
                alarmClockList.clear();
            }
        }

        //编辑闹钟界面成功返回的状态，4388为从编辑闹钟界面返回的requestCode
        if (requestCode == 4388 && resultCode == Activity.RESULT_OK) {
            mPlayListStr = data.getStringExtra("playList");
            if (TextUtils.isEmpty(mPlayListStr)) {
                ToastUtil.show(mContext, R.string.a8_add_alarm_clock_fail);
            } else {
                // Unlike the add path, there is no "{" check here, so the string is parsed
                // directly as a JSON object.
                JsonObject jsonObject = mJsonParser.parse(mPlayListStr).getAsJsonObject();
                mPlayList = mGson.fromJson(jsonObject, PlayList.class);
                if (mPlayList != null) {
                    mAlarmClock = data.getParcelableExtra("alarmClockInfo");
                    if (mAlarmClock != null) {
                        int[] dayList = selectedDay2Array(mAlarmClock.getSelectedDays());
                        mAlarmClock.setDayList(dayList);
                        mAlarmClock.setPlayList(mPlayList);
                        //用修改后的闹钟替换列表中的原闹钟
                        List<AlarmClock> alarmClockList = new ArrayList<>();
                        alarmClockList.addAll(mAlarmClockList);
                        // Replaces only the copy. mAlarmClockList changes in mEditAlarmCallBack
                        // after success, and this path does not recompute the alarm time or
                        // re-sort.
                        alarmClockList.set(mItemPosition, mAlarmClock);
                        setAlarmClock(alarmClockList, mEditAlarmCallBack);
                    } else {
                        ToastUtil.show(mContext, R.string.a8_add_alarm_clock_fail);
                    }
                } else {
                    ToastUtil.show(mContext, R.string.a8_add_alarm_clock_fail);
                }
            }
        }
    }

    /**
     * The system back key and the title back icon both come here, so either one first cancels a
     * multiple selection.
     */
    @Override
    public void onBackPressed() {
        //如果在选中的状态，返回退出选中状态
        //否则返回onBackPressed()
        if (mLvClockAlarm.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            exitChoiceMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Common type for the request callbacks so that setAlarmClock accepts any of them. It adds
     * nothing to HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }

    /**
     * Bit i of the mask sets entry i to 1 and bits above 6 are ignored. For example, 3 gives
     * [1,1,0,0,0,0,0] and 0 gives all zeros.
     */
    public int[] selectedDay2Array(int selectedDays) {
        int[] dayList = new int[7];
        for (int i = 0; i < 7; i++) {
            if (((1 << i) & selectedDays) != 0) {
                dayList[i] = 1;
            } else {
                dayList[i] = 0;
            }
        }
        return dayList;
    }

    /**
     * 发送设置闹钟的请求，主要用于添加闹钟、删除闹钟、修改闹钟
     * 参数为新闹钟的列表、回调接口
     *
     * @param alarmClocks
     * @param callback
     */
    public void setAlarmClock(List<AlarmClock> alarmClocks, Callback callback) {
        // Sends {"alarmList":[...]} to SetAlarm. The whole intended list is sent every time, which
        // is why callers pass full copies.
        HashMap<String, Object> alarmList = new HashMap<>();
        alarmList.put("alarmList", alarmClocks);
        String url = MeizuA8Utils.getUrl(mSpeakerIp, PORT, SET_ALARM);
        String jsonString = mGson.toJson(alarmList);
        Log.d(TAG, "设置闹钟为：" + jsonString);
        // An exception thrown while starting the POST is only logged. No callback runs then, so
        // the list stays unchanged and the lock waits for the next timer tick.
        try {
            HttpUtils.doPostAsyn(url, jsonString, callback);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception ==" + e.getMessage());
        }
    }


    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive. It
     * is created in onCreate, so it runs on the main looper.
     */
    private static class UIHandler extends Handler {
        private WeakReference<Activity> mActivityRefer;
        /**
         * Refilled from the weak reference on each message. It is only a convenience copy.
         */
        private A8ClockSettingActivity mActivity;

        public UIHandler(Activity activity) {
            mActivityRefer = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are ignored, and they do
            // not touch the lock.
            mActivity = (A8ClockSettingActivity) mActivityRefer.get();
            if (mActivity != null && mActivity.mAlarmClockListAdapter != null) {
                switch (msg.what) {

                    // Periodic tick from the timer. It redraws the rows, and its main side effect
                    // is clearing the lock below.
                    case UPDATE_UI:
                        mActivity.mAlarmClockListAdapter.notifyDataSetChanged();
                        break;

                    //更新并显示所有的闹钟
                    case UPDATE_ALARM_CLOCK:
                        mActivity.cancelProgressView();
                        mActivity.mAlarmClockList.clear();
                        // msg.obj is the list posted by mGetAlarmCallBack; it is null when "data"
                        // is missing, and the list is then left empty.
                        if (msg.obj != null) {
                            mActivity.mAlarmClockList.addAll((Collection<? extends AlarmClock>) msg.obj);
                        }
                        mActivity.mAlarmClockListAdapter.notifyDataSetChanged();
                        break;

                    //在mAlarmClockList添加新的闹钟并显示，并排序
                    case ADD_NEW_CLOCK:
                        // Adds the clock that was just posted and keeps the list sorted by alarm
                        // time, as the initial load does.
                        mActivity.mAlarmClockList.add(mActivity.mAddAlarmClock);
                        MeizuA8Utils.sortAlarmClockList(mActivity.mAlarmClockList);
                        mActivity.mAlarmClockListAdapter.notifyDataSetChanged();
                        break;
                    case REMOVE_CLOCK:
                        mActivity.mAlarmClockListAdapter.notifyDataSetChanged();
                        break;
                }
                // Any handled message releases the lock, including the refresh ticks that have
                // nothing to do with the pending operation.
                mActivity.mFrequentOperationLock = 0;
            }
        }
    }


    /**
     * 能够进入多选状态
     */
    private void enterChoiceMode() {
        // The title bar is switched to choice controls before the mode changes, then the rows are
        // redrawn to show their checked state.
        updateChoiceUi();
        mLvClockAlarm.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAlarmClockListAdapter.notifyDataSetChanged();

    }

    /**
     * 退出多选状态
     */
    private void exitChoiceMode() {
        // clearChoices drops all check states, so a later choice mode starts with nothing
        // selected.
        mLvClockAlarm.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mLvClockAlarm.clearChoices();
        exitChoiceUi();
        mAlarmClockListAdapter.notifyDataSetChanged();
    }

    /**
     * 全选
     */
    private void selectedAll() {
        // Checks every adapter position. The footer is outside getCount, so it is never checked.
        for (int i = 0; i < mAlarmClockListAdapter.getCount(); i++) {
            mLvClockAlarm.setItemChecked(i, true);
        }
        mAlarmClockListAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * 全不选
     */
    private void unSelectedAll() {
        // Clears every check but stays in multiple-choice mode.
        mLvClockAlarm.clearChoices();
        mAlarmClockListAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * 选中不同数目的闹钟需要更新ui
     * 以及是否选中全部闹钟做不同的处理
     */
    private void updateSelectedCount() {
        // The title shows the checked count. The function text reads "choose nothing" once every
        // clock is checked, otherwise "choose all".
        setDeviceName(String.format(getResources().getString(R.string.scene_choice_mode_title), mLvClockAlarm.getCheckedItemCount()));
        if (mLvClockAlarm.getCheckedItemCount() == mAlarmClockListAdapter.getCount()) {
            mTvFunction.setText(R.string.choose_nothing);
        } else {
            mTvFunction.setText(R.string.choose_all);
        }
    }

    /**
     * 更新闹钟多选时的ui
     */
    private void updateChoiceUi() {
        //设置返回按钮不可见
        mIvBack.setVisibility(View.GONE);
        //设置功能按钮不可见
        mIvFunction.setVisibility(View.GONE);
        //设置全选文字可见
        mTvFunction.setText(R.string.choose_all);
        // tv_function toggles select all, tv_back leaves choice mode, and both are handled in
        // onClick.
        mTvFunction.setVisibility(View.VISIBLE);
        mTvFunction.setTextColor(getResources().getColor(R.color.button_light));
        mTvFunction.setOnClickListener(this);
        mTvBack.setText(R.string.cancel);
        mTvBack.setVisibility(View.VISIBLE);
        mTvBack.setTextColor(getResources().getColor(R.color.button_light));
        mTvBack.setOnClickListener(this);
        // The delete bar is visible only in choice mode and posts the unchecked remainder when
        // tapped.
        mLlDelete.setVisibility(View.VISIBLE);
        //标题默认设置为0
        setDeviceName(String.format(getResources().getString(R.string.scene_choice_mode_title), 0));
        //隐藏添加闹钟按钮
        mIvAddClock.setVisibility(View.GONE);
    }

    /**
     * 退出闹钟多选状态
     */
    private void exitChoiceUi() {
        //设置返回按钮可见
        mIvBack.setVisibility(View.VISIBLE);
        //设置功能按钮可见
        mIvFunction.setVisibility(View.VISIBLE);
        mTvFunction.setVisibility(View.GONE);
        mLlDelete.setVisibility(View.GONE);
        mIvAddClock.setVisibility(View.VISIBLE);
        mTvBack.setVisibility(View.GONE);
        //标题默认设置
        setDeviceName(R.string.a8_alarm_clock);
    }

    /**
     * 显示进度view
     */
    private void showProgressView() {
        ((TextView) mScanProgressView.findViewById(R.id.tv_progress_tips)).setText(R.string.scan_progress_tips);
        // Shown only for the initial load. The tip text is set each time before the view is shown.
        mScanProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度view
     */
    private void cancelProgressView() {
        // Called from the load's success and failure paths.
        mScanProgressView.setVisibility(View.GONE);
    }
}
