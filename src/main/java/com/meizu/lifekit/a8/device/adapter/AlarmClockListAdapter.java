/*
 * Shows alarm clocks in a ListView and sends the whole alarm list to the current speaker whenever
 * a row's switch is toggled. getView fills each row from the AlarmClock at that position using
 * MeizuA8Utils helpers. It shows either the on/off switch or a selection icon, depending on the
 * ListView's choice mode. The switch listener edits the caller's list in place, serializes it with
 * Gson and posts it through HttpUtils. A failed post shows a toast through runOnUiThread, so the
 * Context must be an Activity.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meizu.lifekit.a8.AlarmTime;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.AlarmClock;
import com.ixderex.utils.LogUtil;
import android.widget.Switch;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 闹钟列表在listview展示时构造数据源的适配器
 */
public class AlarmClockListAdapter extends BaseAdapter {

    public static final String TAG = AlarmClockListAdapter.class.getSimpleName();
    /**
     * One day in milliseconds, 86,400,000, used to push a past one-shot alarm forward day by day.
     */
    public static final long DAY_LENGTH = 24 * 60 * 60 * 1000l;

    private Context mContext;
    /**
     * The caller's list itself, not a copy, so switch toggles change the caller's AlarmClock
     * objects.
     */
    private List<AlarmClock> mItems;
    /**
     * Holder of the row built most recently; each getView call replaces it.
     */
    private ViewHolder mViewHolder;
    /**
     * Queried for its choice mode and per-position checked state while binding rows.
     */
    private ListView mListView;

    public AlarmClockListAdapter(Context context, List<AlarmClock> data, ListView listView) {
        mContext = context;
        mItems = data;
        mListView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null == mItems ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the same list the switch listener edits, so callers see enable and time changes made
     * by toggles.
     */
    public List<AlarmClock> getItems(){
        return mItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义控件，item_list_speaker_clock_alarm_layout,构造每条listitem
        convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_list_speaker_clock_alarm_layout, null);
        // The recycled convertView is ignored: every call inflates a new row and builds a new
        // holder, so nothing from an older binding, including its switch listener, carries over.
        mViewHolder = new ViewHolder(convertView);

        // A null or empty list, or a null item, gets a blank row instead of a bound one.
        if(null == mItems || mItems.size() < position || mItems.size() == 0 || mItems.get(position) == null){
            return convertView;
        }

        // An enabled alarm's tip text comes from an AlarmTime built from the same time string and
        // the weekday value from dayArray2Int. A disabled alarm shows the close string instead.
        mViewHolder.mTvClockTime.setText(MeizuA8Utils.getClockTime(mItems.get(position)));
        if (mItems.get(position).isEnable()){
            AlarmTime alarmTime = new AlarmTime();
            alarmTime.setTime(MeizuA8Utils.getClockTime(mItems.get(position)));
            alarmTime.setTimingWeekDays(MeizuA8Utils.dayArray2Int(mItems.get(position).getDayList()));
            mViewHolder.mTvTips.setText(alarmTime.getTimeUntilNextAlarmMessage());
        }else {
            mViewHolder.mTvTips.setText(R.string.close);
        }

        // Multiple-choice mode hides the switch and shows the select icon, mirroring the
        // ListView's checked state for this position; any other mode shows the switch.
        if(mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE){
            mViewHolder.mSwitch.setVisibility(View.GONE);
            mViewHolder.mIvSelect.setVisibility(View.VISIBLE);
            mViewHolder.mIvSelect.setSelected(mListView.isItemChecked(position));
        }else{
            mViewHolder.mSwitch.setVisibility(View.VISIBLE);
            mViewHolder.mIvSelect.setVisibility(View.GONE);
        }
        mViewHolder.mTvSpeakerName.setText(mItems.get(position).getSpeakerName());
        mViewHolder.mTvRepateMode.setText(MeizuA8Utils.selectedDaysToString(mContext, MeizuA8Utils.dayArray2Int(mItems.get(position).getDayList())));
        // The checked state is set before the listener is attached below, so binding the row never
        // triggers a send.
        mViewHolder.mSwitch.setChecked(mItems.get(position).isEnable());

        //设置每条listitem中switch的点击监视
        mViewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-checks the position against the current size, because the list may have
                // shrunk after this row was drawn.
                if(position < mItems.size()){
                    if(isChecked){
                        mItems.get(position).setEnable(true);
                        //如果是单次的,需要修改闹钟时间,确保闹钟时间在当前时间之后
                        long clockTime = Long.parseLong(mItems.get(position).getTime());
                        // Only mode 0 alarms are moved, and getTime must hold decimal
                        // milliseconds. Example: stored time is yesterday 07:00 and now is 09:00
                        // today. One step gives today 07:00, still past; a second gives tomorrow
                        // 07:00, and the loop stops.
                        while(mItems.get(position).getMode() == 0 && clockTime <= Calendar.getInstance().getTimeInMillis()){
                            clockTime += DAY_LENGTH;
                            mItems.get(position).setTime(String.valueOf(clockTime));
                        }


                    }else{
                        // Turning off only clears the flag; the stored time is kept.
                        mItems.get(position).setEnable(false);
                    }

                    // 将闹钟列表发送到当前音箱
                    String deviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
                    // With no current speaker MAC, the local change is kept but nothing is sent
                    // and the list is not refreshed.
                    if (!TextUtils.isEmpty(deviceMac)) {
                        // The URL is built by getUrl from the speaker's IP, the given port string
                        // and the "SetAlarm" path.
                        String alarmListUrl = MeizuA8Utils.getUrl(
                                MeizuA8Utils.getDeviceIp(deviceMac), "7766", "SetAlarm");

                        HashMap<String, Object> map = new HashMap<String, Object>();

                        // The whole list is sent, not just the toggled alarm; the body looks like
                        // {"alarmList":[...]}.
                        map.put("alarmList", mItems);

                        Gson gson = new Gson();
                        String messageBody = gson.toJson(map);

                        try {
                            // The success result is ignored. On failure the toast is posted
                            // through runOnUiThread after casting mContext to Activity.
                            HttpUtils.doPostAsyn(alarmListUrl, messageBody, new Callback() {
                                @Override
                                public void onRequestComplete(final String result) {

                                }

                                @Override
                                public void onRequestFail(Request req, final IOException e) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(mContext, R.string.a8_set_eqmode_fail);
                                        }
                                    });

                                }
                            });
                        } catch (Exception e) {
                            LogUtil.e(TAG, "Exception =" + e.getMessage());
                        }
                        // The refresh runs right after the post is queued, without waiting for the
                        // reply, so the row shows the local state even if the send later fails.
                        notifyDataSetChanged();
                    }
                }
            }


        });

        return convertView;
    }

    /**
     * Local abstract alias of HttpUtils.CallBack, used only to build the anonymous callback above.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }

    /**
     * 自定义viewHolder类声明控件
     */
    public class ViewHolder {
        private TextView mTvSpeakerName;
        private TextView mTvClockTime;
        private TextView mTvTips;
        private TextView mTvRepateMode;
        private Switch mSwitch;
        private ImageView mIvSelect;

        public ViewHolder(View view) {
            mTvSpeakerName = (TextView) view.findViewById(R.id.tv_speaker_name);
            mTvTips = (TextView) view.findViewById(R.id.tv_clock_tips);
            mTvClockTime = (TextView) view.findViewById(R.id.tv_clock_time);
            // The typeface is loaded from assets each time a holder is built, and getView builds
            // one for every row it shows.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINPro-Regular.otf");
            mTvClockTime.setTypeface(typeface);
            mTvRepateMode = (TextView) view.findViewById(R.id.tv_repeat_mode);
            mSwitch = (Switch) view.findViewById(R.id.sw_switch);
            mIvSelect = (ImageView) view.findViewById(R.id.iv_select);
        }
    }

}
