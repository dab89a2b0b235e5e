package com.meizu.lifekit.a8.device.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.AlarmTime;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.entity.AddToPlayList;
import com.meizu.lifekit.a8.entity.AlarmClock;
import com.meizu.lifekit.a8.entity.DeviceInfo;
import com.meizu.lifekit.a8.entity.DeviceSsid;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.SpeakerVolume;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.entity.Device;
import com.meizu.lifekit.entity.DeviceUtil;
import com.meizu.lifekit.multiprefers.MultiprocSharedPreferences;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.server.RequestListener;
import com.squareup.okhttp.Request;
import com.xiami.sdk.utils.ImageUtil;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 存放魅族A8工具类
 */

public class MeizuA8Utils {


    /**
     * Log tag for every LogUtil and Log call in this class.
     */
    public static final String TAG = MeizuA8Utils.class.getSimpleName();
    /**
     * LitePal where-clause templates; the ? is bound to the value passed beside them, so they must
     * be used with exactly one argument.
     */
    public static String DEVICE_ID_CONDITION = "deviceId=?";
    public static String DEVICE_IP_CONDITION = "ip=?";
    public static String DEVICE_MAC_CONDITION = "deviceMac=?";

    /**
     * Maps bit index to Calendar weekday: bit 0 is Monday through bit 6 Sunday. Calendar weekday
     * constants index DateFormatSymbols.getShortWeekdays(), so this converts mask bits into array
     * positions there.
     */
    private static int[] DAY_MAP = new int[] {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
            Calendar.SUNDAY
    };


    /**
     * 按ip查询音箱信息，没有则返回新的空对象
     * @param deviceId 音箱ip
     * @return 音箱信息
     */
    public static SpeakerDevice queryDeviceInfoData(String deviceId) {
        // Despite the parameter name, the argument is matched against the ip column, so callers
        // must pass the speaker's ip.
        List<SpeakerDevice> deviceList = DataSupport.where(DEVICE_IP_CONDITION, deviceId)
                .find(SpeakerDevice.class);
        SpeakerDevice speakerDevice;
        // Only the first matching row is used; with no match a fresh unsaved SpeakerDevice is
        // returned, so callers never get null but must check its fields.
        if (!deviceList.isEmpty()) {
            speakerDevice = deviceList.get(0);
        } else {
            speakerDevice = new SpeakerDevice();
        }
        return speakerDevice;
    }

    /**
     * 查找当前音箱
     * @param context 上下文
     * @return 当前音箱，没有则为null
     */
    public static SpeakerDevice findCurrentSpeaker(Context context) {
        // Falls back to an empty string when no mac was saved, so the query below then finds no
        // row and the method returns null.
        String deviceMac = getCurrentSpeakerMac(context);
        List<SpeakerDevice> deviceList = DataSupport.where("devicemac=?", deviceMac)
                .find(SpeakerDevice.class);
        return !deviceList.isEmpty() ? deviceList.get(0) : null;
    }

    /**
     * 保存或更新音箱信息
     * @param info 音箱信息
     */
    public static void saveOrUpdateDeviceInfoData(Info info) {
        // Every field is copied from info.getData(), so info and its data must be non-null. The
        // converter always builds a new object, so the null check below never skips.
        SpeakerDevice speakerDevice = info2SpeakerDevice(info);
        if (speakerDevice != null) {
            // LitePal's updateAll returns the number of rows changed; a result below 1 means no
            // row has this mac yet, so save() inserts one. This keeps at most one upserted row per
            // mac from this path.
            int update = speakerDevice.updateAll(DEVICE_MAC_CONDITION,
                    String.valueOf(speakerDevice.getDeviceMac()));
            if (update < 1) {
                speakerDevice.save();
            }
        }
    }

    /**
     * Info对象转音箱对象
     * @param info 音箱信息
     * @return 音箱对象
     */
    public static SpeakerDevice info2SpeakerDevice(Info info) {
        SpeakerDevice speakerDevice = new SpeakerDevice();
        // The device ID reported in the speaker's Info becomes the stored deviceMac, which is the
        // key every other lookup in this class uses.
        speakerDevice.setDeviceMac(info.getData().getDeviceID());
        speakerDevice.setIp(info.getData().getIp());
        speakerDevice.setDeviceName(info.getData().getDeviceName());
        speakerDevice.setDeviceVersion(info.getData().getDeviceVersion());
        speakerDevice.setDeviceVersionCode(info.getData().getDeviceVersionCode());
        speakerDevice.setCountry(info.getData().getCountry());
        speakerDevice.setDeviceBootVer(info.getData().getDeviceBootVer());
        speakerDevice.setDeviceBSPVer(info.getData().getDeviceBSPVer());
        speakerDevice.setDeviceKernelVer(info.getData().getDeviceKernelVer());
        speakerDevice.setRelease(info.getData().getRelease());
        return speakerDevice;
    }

    /**
     * 获取当前slaver音箱mac
     * @param activity 上下文
     * @return speaker mac address
     */
    public static String getCurrentSpeakerMac(Context activity) {
        // The preference file and key share the same name, and saveCurrentSpeakerMac writes that
        // pair, so the two methods must stay in step.
        MultiprocSharedPreferences preferences = MultiprocSharedPreferences.
                getSharedPreferences(activity, "speaker_mac");
        return preferences.getString("speaker_mac", "");
    }

    /**
     * 保存当前slaver音箱mac
     * @param context 上下文
     * @param mac 音箱mac
     */
    public static void saveCurrentSpeakerMac(Context context, String mac) {
        MultiprocSharedPreferences preferences = MultiprocSharedPreferences.
                getSharedPreferences(context, "speaker_mac");
        preferences.edit().putString("speaker_mac", mac).apply();
    }

    /**
     * 保存当前slaver音箱音量
     * @param context 上下文
     * @param volume 音箱音量
     */
    public static void saveCurrentSpeakerVolume(Context context, int volume) {
        int currentVolume = volume;
        MultiprocSharedPreferences preferences = MultiprocSharedPreferences.
                getSharedPreferences(context, "VOLUME");
        // Stores the raw value with no range check; getCurrentSpeakerVolume returns 0 when nothing
        // was saved.
        MultiprocSharedPreferences.Editor editor =  preferences.edit();
        editor.putInt("VOLUME", currentVolume);
        editor.commit();
    }

    /**
     * 获取保存的slaver音箱音量
     * @param context 上下文
     * @return 音箱音量
     */
    public static int getCurrentSpeakerVolume(Context context) {
        MultiprocSharedPreferences preferences = MultiprocSharedPreferences.
                getSharedPreferences(context, "VOLUME");
        return preferences.getInt("VOLUME", 0);
    }

    /**
     * 获取保存全局配置的当前版本号
     * @param context 上下文
     * @return 当前版本号
     */
    public static int getPrefVersionCode(Context context) {
        MultiprocSharedPreferences preferences = MultiprocSharedPreferences.
                getSharedPreferences(context, "speaker_share_preference_name");
        // Reads 0 until savePrefVersionCode has written a value, so 0 can serve as the 'never
        // saved' case.
        return preferences.getInt("versionCode", 0);
    }

    /**
     * 保存全局配置的当前版本号
     * @param context 上下文
     * @param versionCode 当前版本号
     */
    public static void savePrefVersionCode(Context context, int versionCode) {
        MultiprocSharedPreferences preferences = MultiprocSharedPreferences.
        getSharedPreferences(context, "speaker_share_preference_name");
        MultiprocSharedPreferences.Editor editor = preferences.edit();
        editor.putInt("versionCode", versionCode);
        editor.commit();
    }

    /**
     * 获取slaver音箱存放播放等音箱ip
     */
    public static String getCurrentSpeakerIp(Context activity) {
        // Reads key "IP" from the private plain preference file "IP", not the multi-process one
        // used for mac and volume; returns an empty string when unset.
        SharedPreferences preferences = activity.getSharedPreferences("IP", Activity.MODE_PRIVATE);
        return preferences.getString("IP", "");
    }

    public static String getUrl(String ip, String port, String action) {
        String url="http://" +ip+ ":" +port+ "/" +action;
        return url;



    }

    /**
     * 获取选择的日期的字符串表示
     * @param mContext 上下文
     * @param selectedDays 选择的日期
     * @return 字符串表示
     */
    public static String selectedDaysToString(Context mContext,
                                              int selectedDays) {
        String result;
        int mDays = selectedDays;
        StringBuilder ret = new StringBuilder();

        // Whole-mask shortcuts are checked first: 0 means no day, 0x7f all seven bits, 0x1f bits 0
        // to 4 (Monday to Friday), 0x60 bits 5 and 6 (Saturday and Sunday). Any other mask is
        // spelled out day by day below.
        if (mDays == 0) {
         result  = mContext.getText(R.string.mc_never).toString();
         return result;
        } else if (mDays == 0x7f) {
            result = mContext.getText(R.string.mc_every_day).toString();
            return result;
        } else if (mDays == 0x1f) {
            result = mContext.getText(R.string.mc_working_day).toString();
            return result;
        } else if (mDays == 0x60) {
            result = mContext.getText(R.string.mc_weekend).toString();
            return result;
        }

        // Counts the set bits so the loop below knows when it is writing the last day and can
        // leave off the separator. For example, mask 5 (binary 101) gives dayCount 2.
        int dayCount = 0;
        int days = mDays;
        while (days > 0) {
            if ((days & 1) == 1)
                dayCount++;
            days >>= 1;
        }
        DateFormatSymbols dfs = new DateFormatSymbols();
        // getShortWeekdays is locale-dependent and indexed by Calendar weekday constants, hence
        // the lookup through DAY_MAP.
        String[] dayList = dfs.getShortWeekdays();

        for (int i = 0; i < 7; i++) {
            // Walks bits 0 to 6 in order, so days always come out Monday first, whatever order
            // they were picked in.
            if (0 != (mDays & (1 << i))) {
                String day = dayList[DAY_MAP[i]];

                // A long weekday prefix is shortened to the short one, so Chinese names share one
                // form before the trimming below.
                if (day.contains("星期")) {
                    day = day.replace("星期", "周");
                }

                // In a Chinese default locale, every day after the first loses its first
                // character, so a name such as 周三 becomes 三. Mask 5 then reads 周一 followed by two
                // spaces and 三.
                if (TextUtils.equals(Locale.getDefault().getLanguage(), "zh") && ret.length() > 0) {
                    day = day.substring(1);
                }

                ret.append(day);
                dayCount--;
                // Two spaces go between entries but not after the last one, which is why dayCount
                // was counted first.
                if (dayCount >0) {
                    ret.append("  ");
                }
            }
        }
        result = ret.toString();
        return result;
    }

    /**
     * 数字数组转整数
     * @param dayList 数字数组
     * @return 整数
     */
    public static int dayArray2Int(int[] dayList) {
        // Packs a 0/1 array into the weekday mask: the element at index i equal to 1 sets bit i,
        // and any other value leaves it clear. For example, {1,0,1,0,0,0,0} gives 5, Monday and
        // Wednesday.
        int mDay = 0;
        int i1 = 0;
        for (int i : dayList) {
            if (i == 1) {
                mDay += 1 << i1;
            }
            i1++;
        }
        return mDay;
    }

    /**
     * 闹钟对象转闹钟时间对象
     * @param clock 闹钟对象
     * @return 闹钟时间对象
     */
    public static AlarmTime alarmClock2AlarmTime(AlarmClock clock) {
        AlarmTime alarmTime = new AlarmTime();
        // getClockTime gives the HH:mm text and dayArray2Int the weekday mask, so the clock's time
        // string and day list must both be set.
        alarmTime.setTime(getClockTime(clock));
        alarmTime.setTimingWeekDays(MeizuA8Utils.dayArray2Int(clock.getDayList()));

        return alarmTime;
    }

    /**
     * 将闹钟列表进行排序
     * @param alarmClockList 闹钟列表
     */
    public static void sortAlarmClockList(List<AlarmClock> alarmClockList) {
        // A null or empty list is left untouched; otherwise the list is sorted in place.
        if (alarmClockList == null || alarmClockList.isEmpty()) {
            return;
        }
        Collections.sort(alarmClockList, new Comparator<AlarmClock>() {
            @Override
            public int compare(AlarmClock lhs, AlarmClock rhs) {
                AlarmTime lTime =  lhs.getAlarmTime();
                AlarmTime rTime = rhs.getAlarmTime();

                // A clock without an AlarmTime compares as equal to anything, so its position is
                // not moved by the time ordering.
                if (lTime == null || rTime == null) {
                    return 0;
                }
                // Both alarm time strings are turned into numbers by AlarmTime and subtracted; the
                // sign alone decides the order, so the result is always -1, 0 or 1 and never
                // overflows an int cast.
                double time = lTime.translateAlarmTimeStr(lTime.getAlarmTimeStr())
                        - rTime.translateAlarmTimeStr(rTime.getAlarmTimeStr());

                return time > 0 ? 1 : (time < 0 ? -1 : 0);
            }
        });
    }



    /**
     * 获取闹钟的时间
     * @param clock 闹钟对象
     * @return 返回闹钟时间
     */
    public static String getClockTime(AlarmClock clock) {
        String time = null;
        String hour;
        String minute;
        Calendar calendar = Calendar.getInstance();
        int mode = clock.getMode();

        //mode为0时是完整的时间戳
        if(mode == 0) {
            // Mode 0 treats the time string as epoch milliseconds; Long.parseLong throws
            // NumberFormatException if it is not a decimal number.
            calendar.setTimeInMillis(Long.parseLong(clock.getTime()));
        } else {
            //否则为相对当天零点的毫秒偏移
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
            // Any other mode adds the value to today's midnight. For example, "27000000" ms is 7.5
            // hours, so the result formats as 07:30.
            calendar.setTimeInMillis(Long.parseLong(clock.getTime())+calendar.getTimeInMillis());
        }

        //小时和分钟补足两位
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        }
        if (calendar.get(Calendar.MINUTE) < 10) {
            minute = "0"+calendar.get(Calendar.MINUTE);
        } else {
            minute = ""+calendar.get(Calendar.MINUTE);
        }

        time = hour + ":" + minute;

        return time;
    }

    /**
     * Maps a weekday mask to a play mode number: 0 for no day, 1 for all seven (127), 2 for Monday
     * to Friday (31), 3 for any other mix. Unlike selectedDaysToString, a weekend-only mask falls
     * into 3.
     */
    public static int getPlayMode(int selectDays) {
        int dayCount = 0;
        int days = selectDays;
        while (days > 0) {
            if ((days & 1) == 1) {
                dayCount++;
            }
            days >>= 1;
        }

        // A mask of zero or below never enters the counting loop, so it returns 0.
        if (dayCount == 0) {
            return 0;
        } else {
            if (selectDays == 127) {
                return 1;
            } else if (selectDays == 31) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    public static void saveOrUpdateDeviceSsid(String ssid, String deviceMac) {
        DeviceSsid deviceSsid = new DeviceSsid();
        deviceSsid.setDeviceMac(deviceMac);
        deviceSsid.setSsid(ssid);
        // Same upsert rule as the speaker records: update the row for this mac, and insert only
        // when no row was changed. The lowercase column name matches because SQLite column names
        // ignore case.
        int row = deviceSsid.updateAll("devicemac=?", deviceMac);
        if (row < 1) {
            deviceSsid.save();
        }
    }

    public static void addDevice(String deviceMac, Context context) {
        // Stored by mac, so MainAloneActivity and the home card find the speaker by id 258.
        Device device = new Device(context.getString(R.string.meizu_a8),
                context.getString(R.string.meizu_a8), 0x100, 1, 0x102, 0x103, 3);
        device.setMac(deviceMac);
        DeviceUtil.saveDevice(device);
    }


    /**
     * Returns the stored ip of the first speaker with this mac, or an empty string when none is
     * stored, so callers can use TextUtils.isEmpty as the not-found test.
     */
    public static String getDeviceIp(String deviceMac) {
        String ip = "";
        List<SpeakerDevice> deviceList = DataSupport.where("devicemac=?", deviceMac)
                .find(SpeakerDevice.class);

        if (!deviceList.isEmpty()) {
            ip = deviceList.get(0).getIp();
        }
        return ip;
    }

    /**
     * 增加关注
     *
     * @param requestListener 监听
     * @param url
     */
    public static void addFavourite(final RequestListener requestListener, String url, String params) {
        try {

            // The listener hears success only when the reply parses and its status is 0; any other
            // status gives onError with an empty message.
            HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // A null body is reported as onError("null"), which lets callers tell it apart
                    // from a non-zero status.
                    if (result == null) {
                        requestListener.onError("null");
                        return;
                    }

                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        if (status == 0) {
                            requestListener.onSuccess("");
                        } else {
                            requestListener.onError("");
                        }

                    } catch (JSONException error) {
                        // A body that is not JSON or lacks an int status is only logged; the
                        // listener gets no callback in this case.
                        LogUtil.e(TAG, "error == " + error.getMessage());
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    // On transport failure the listener gets onError("") and the request and
                    // exception are logged.
                    if (requestListener != null) {
                        requestListener.onError("");
                    }
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }
            });


        } catch (Exception e) {
            LogUtil.e(TAG, "error == " + e.getMessage());
        }
    }

    /**
     * 去除关注
     *
     * @param requestListener 监听
     * @param url
     */
    public static void removeFavourite(final RequestListener requestListener, String url, String params) {
        try {

            // Works the same way as addFavourite: status 0 means onSuccess(""), any other status
            // onError(""), null body onError("null"), and a parse error is only logged.
            HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if (result == null) {
                        requestListener.onError("null");
                        return;
                    }

                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        if (status == 0) {
                            requestListener.onSuccess("");
                        } else {
                            requestListener.onError("");
                        }

                    } catch (JSONException error) {
                        LogUtil.e(TAG, "error == " + error.getMessage());
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    if (requestListener != null) {
                        requestListener.onError("");
                    }
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }
            });


        } catch (Exception e) {
            LogUtil.e(TAG, "error == " + e.getMessage());
        }
    }

    public static void updateSpeakerPlayList(String speakerIP, PlayList playList) {
        Gson gson = new Gson();
        // The request body is the JSON of a map with one key, playList, posted to the
        // UpdatePlayList action on port 7766.
        String updatePlaylistUrl = getUrl(speakerIP, "7766", "UpdatePlayList");

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("playList", playList);

        Log.d(TAG, "新的播放列表为：" + gson.toJson(data));

        try {
            HttpUtils.doPostAsyn(updatePlaylistUrl, gson.toJson(data), new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // The outcome is only logged; no caller is notified, so this is
                    // fire-and-forget.
                    if (result == null) {
                        LogUtil.e(TAG, "更新播放列表失败");
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(result);
                        int packId = json.getInt("status");
                        if (packId == 0) {
                            LogUtil.e(TAG, "更新播放列表成功");
                        } else {
                            LogUtil.e(TAG, "更新播放列表失败");
                        }


                    } catch (JSONException error) {
                        LogUtil.e(TAG, "JSONException=" + error.getMessage());
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存added to playlist信息
     *
     * @param addToPlayList
     */
    public static void saveAddToPlaylist(AddToPlayList addToPlayList) {
        if (addToPlayList != null) {
            // One row per (deviceMac, title) pair: update the existing row, or insert when none
            // matched.
            int update = addToPlayList.updateAll("deviceMac=? and title=?", addToPlayList.getDeviceMac(), addToPlayList.getTitle());
            if (update < 1) {
                addToPlayList.save();
            }
        }
    }

    public static boolean checkIsAddToPlaylist(String deviceMac, String playListName) {
        boolean flag = false;
        // True when any row matches this mac and title. addToPlayList writes such a row only after
        // the speaker answers status 0.
        List<AddToPlayList> addToPlayList = DataSupport.where("deviceMac=? and title=?", deviceMac, playListName).find(AddToPlayList.class);
        if (!addToPlayList.isEmpty()) {
            flag = true;
        }
        return flag;
    }

    /**
     * add to playlist
     *
     * @param ip                speaker ip
     * @param playListName      名称
     * @param currentPlayList   播放列表信息
     * @param listener          监听
     */
    public static void addToPlayList(final Activity context, String ip, final Gson gson, final String deviceMac,
                                     final String playListName, final PlayList currentPlayList,
                                     final RequestListener listener) {
        // An empty or missing track list is rejected before any network work, and the listener
        // gets onError("empty_album") on the caller's thread.
        if(currentPlayList==null || currentPlayList.getTrackList() == null
                || currentPlayList.getTrackList().isEmpty()) {
            if(listener !=null) {
                listener.onError("empty_album");
            }
            return ;
        }
        final String url = MeizuA8Utils.getUrl(ip, "7766", "AddUserPlayList");
        final Map<String, Object> map = new HashMap<>();
        // Mutates the caller's PlayList so the album name sent is the chosen playlist name.
        currentPlayList.setAlbumName(playListName);
        map.put("playList", currentPlayList);
        final String param = gson.toJson(map);

        // The local record is built now but saved only on a status 0 reply, keeping
        // checkIsAddToPlaylist in line with what the speaker accepted.
        final AddToPlayList addToPlayList = new AddToPlayList();
        addToPlayList.setDeviceMac(deviceMac);
        addToPlayList.setTitle(playListName);
        addToPlayList.setNickName(playListName);

        // The request is issued from a pool thread. Reply outcomes are handed to the listener
        // through context.runOnUiThread, so the Activity must stay valid until the reply arrives.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    HttpUtils.doPostAsyn(url, param, new HttpUtils.CallBack() {

                        @Override
                        public void onRequestComplete(final String result) {
                            // A null body is passed through as onError(null), posted to the UI
                            // thread.
                            if (result == null) {
                                LogUtil.e(TAG, "result is null");
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener != null) {
                                            listener.onError(result);
                                        }
                                    }
                                });
                                return;
                            }


                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                // Status 0 posts onSuccess with the raw reply, then saves the
                                // record on the callback's thread, after the UI notification has
                                // been posted.
                                if (status == 0) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listener != null) {
                                                listener.onSuccess(result);
                                            }
                                        }
                                    });
                                    saveAddToPlaylist(addToPlayList);


                                } else {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listener != null) {
                                                listener.onError(result);
                                            }
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                // A reply that cannot be parsed is logged and reported as onError
                                // with the raw text on the UI thread.
                                LogUtil.e(TAG, "json解析出错 = " + e.getMessage());
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener !=null) {
                                            listener.onError(result);
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onRequestFail(final Request request, final IOException e) {
                            LogUtil.e(TAG, "request = " + request + "e.getMessage = " + e.getMessage());
                            // The error text given to the listener joins the request description
                            // and the exception message.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null) {
                                        listener.onError(request.toString() + e.getMessage());
                                    }
                                }
                            });

                        }
                    });


                } catch (Exception error) {
                    // If issuing the request throws, the listener is called directly on the pool
                    // thread, not through runOnUiThread like the other outcomes.
                    if (listener != null) {
                        listener.onError(error.getMessage());
                    }

                }
            }
        });
    }

    public static void removePlayListInfo(final String deviceMac, final List<String> titleList) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Deletes run on a pool thread, one statement per title, so they finish some time
                // after this method returns; titleList is read when the task runs.
                for (int i = 0; i < titleList.size(); i++) {
                    DataSupport.deleteAll(AddToPlayList.class, "deviceMac=? and title=?",
                            deviceMac, titleList.get(i));
                }
            }
        });
    }

    public static void saveOrUpdateEqmode(final Context context, final int eqMode) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The EQ mode is written asynchronously under key "SetEQMode" in the private file
                // of the same name.
                SharedPreferences sp = context.getSharedPreferences("SetEQMode", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("SetEQMode", eqMode);
                editor.apply();
            }
        });
     }


    public static void saveSpeakerVolume(SpeakerVolume speakerVolume) {
        if (speakerVolume != null) {
            // Upsert keyed by mac: an existing volume row is updated, or a new one inserted when
            // no row changed.
            int update = speakerVolume.updateAll(DEVICE_MAC_CONDITION, speakerVolume.getDeviceMac());
            if (update < 1) {
                speakerVolume.save();
            }
        }
    }

    public static int getSpeakerVolume(String deviceMac) {
        int volumeValue = 0;
        List<SpeakerVolume> volumeList = DataSupport.where(DEVICE_MAC_CONDITION, deviceMac).find(
                SpeakerVolume.class);
        if (!volumeList.isEmpty()) {
            // Returns 0 when no volume is stored for this mac, the same value as a stored volume
            // of 0.
            volumeValue = volumeList.get(0).getSpeakerVolume();
        }
        return volumeValue;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Pixel width of the default display, read through the WindowManager system service.
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    private static void saveOrUpdateSpeakerDevice(SpeakerDevice slaveDevice) {
        if (slaveDevice != null) {
            // Writes the ip change made in checkOrUpdateIp back to every SpeakerDevice row with
            // the same mac.
            int update = slaveDevice.updateAll(DEVICE_MAC_CONDITION,
                    slaveDevice.getDeviceMac());
            if (update < 0) {
                slaveDevice.save();
            } else {
                slaveDevice.saveThrows();
            }
        }
    }

    private static void saveOrUpdateDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // DeviceInfo rows are keyed by deviceID, which holds the same value as the mac used
            // for the other tables.
            int updated = deviceInfo.updateAll(DEVICE_ID_CONDITION,
                    deviceInfo.getDeviceID());
            if (updated < 0) {
                deviceInfo.save();
            }
        }
    }

    private static void saveOrUpdateSpeakerVolume(final SpeakerVolume speakerVolume) {
        if (speakerVolume != null) {
            // Pushes the new ip onto every SpeakerVolume row for this mac.
            int updated = speakerVolume.updateAll(DEVICE_MAC_CONDITION,
                    speakerVolume.getDeviceMac());
            if (updated < 0) {
                speakerVolume.save();
            }
        }
    }

    public static void checkOrUpdateIp(final String ip) {

        //更新线程
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Locking on DataSupport.class serialises this lookup and the start of the request
                // with other code that takes the same lock.
                synchronized (DataSupport.class) {
                    List<SpeakerDevice> deviceList = DataSupport.where(
                            DEVICE_IP_CONDITION, ip).find(
                            SpeakerDevice.class);

                    // A speaker already stored with this ip needs no work; only an unknown ip
                    // triggers an Info request to learn which device now holds it.
                    if (deviceList.isEmpty()) {
                        String url = getUrl(ip, "7766", "Info");
                        HttpUtils.doGetAsynCallback(url, new HttpUtils.CallBack() {
                            @Override
                            public void onRequestComplete(String result) {
                                LogUtil.e(TAG, "info result = " + result);
                                if (result == null) {
                                    return;
                                }

                                try {
                                    Gson gsonInfo = new Gson();
                                    // The reply is read twice: JSONObject for the int status (a
                                    // missing status throws JSONException, caught below) and Gson
                                    // for the Info payload.
                                    JSONObject json = new JSONObject(result);
                                    int packId = json.getInt("status");
                                    JsonParser parser = new JsonParser();  //创建JSON解析器
                                    JsonElement element = parser.parse(result);
                                    JsonObject je = element.getAsJsonObject();
                                    // The reported device ID serves as the mac key; a missing data
                                    // block leaves it empty and skips the update.
                                    Info info = gsonInfo.fromJson(je, Info.class);
                                    String deviceMac = "";
                                    if (info != null && info.getData() != null) {
                                        deviceMac = info.getData().getDeviceID();
                                    }
                                    // Nothing is changed unless status is 0 and an ID came back.
                                    // The three tables are looked up separately, and each gets the
                                    // new ip only if it already has a row for this device.
                                    if (packId == 0 && !TextUtils.isEmpty(deviceMac)) {
                                        final List<SpeakerDevice> deviceInfoList = DataSupport.where(
                                                DEVICE_MAC_CONDITION, deviceMac).find(SpeakerDevice.class);
                                        final List<DeviceInfo> infoList = DataSupport.where(
                                                DEVICE_ID_CONDITION, deviceMac).find(DeviceInfo.class);
                                        final List<SpeakerVolume> speakerVolumeList = DataSupport.where(
                                                DEVICE_MAC_CONDITION, deviceMac).find(SpeakerVolume.class);

                                        if (!deviceInfoList.isEmpty()) {
                                            final SpeakerDevice slaveDevice = deviceInfoList.get(0);
                                            slaveDevice.setIp(ip);
                                            saveOrUpdateSpeakerDevice(slaveDevice);
                                        }

                                        if (!infoList.isEmpty()) {
                                            final DeviceInfo deviceInfo = infoList.get(0);
                                            deviceInfo.setIp(ip);
                                            saveOrUpdateDeviceInfo(deviceInfo);
                                        }

                                        if (!speakerVolumeList.isEmpty()) {
                                            final SpeakerVolume speakerVolume = speakerVolumeList
                                                    .get(0);
                                            speakerVolume.setIp(ip);
                                            saveOrUpdateSpeakerVolume(speakerVolume);
                                        }
                                    }
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, "get device info error =====" + e.getMessage());
                                }
                            }

                            @Override
                            public void onRequestFail(Request request, IOException e) {
                                LogUtil.e(TAG, "request = " + request + " e = " + e.getMessage());
                            }
                        });

                    }
                }
            }
        });
    }

    public static String getHighResolutionUrl(Track track) {
        String url = null;
        if(track != null) {
            url = track.getCoverUrl();
            // An empty cover url, or one containing the text "null", yields null instead of a url.
            if(!TextUtils.isEmpty(url) && !url.contains("null")) {
                // The cp value picks how the url is resized; cp must be non-null. For the first cp
                // value, the size marker in the file name is replaced by "large." ("meduim." is
                // checked before "small."); for the second, ImageUtil.transferImgUrl asks for size
                // 720; other providers keep the url as is.
                if(track.getCp().equals("ximalaya_player")) {
                    if (url.contains("meduim.")) {
                        url = url.replace("meduim.", "large.");
                    } else if (url.contains("small.")) {
                        url = url.replace("small.", "large.");
                    }
                } else if(track.getCp().equals("xiami_player")){
                    url = ImageUtil.transferImgUrl(url, 720);
                }
            } else {
                url = null;
            }
        }

        return url;
    }

    public static String getHighResolutionUrl(PlayList playList){
        if(playList!=null){
            // The album cover is preferred and the first track's cover used only when it is empty.
            // This path does not filter urls containing "null" the way the Track overload does.
            String url = playList.getAlbumCoverUrl();
            Track track = playList.getTrackList().get(0);
            if(track ==null){
                return null;
            }

            url = TextUtils.isEmpty(url)?track.getCoverUrl() : url;
            if(url == null) {
                return null;
            }

            // The provider is taken from the first track only, assuming one provider for the whole
            // playlist.
            if(playList.getTrackList().get(0).getCp().equals("ximalaya_player")){
                if (url.contains("meduim.")) {
                    url = url.replace("meduim.", "large.");
                } else if (url.contains("small.")) {
                    url = url.replace("small.", "large.");
                }
            }else if(playList.getTrackList().get(0).getCp().equals("xiami_player")){
                url = ImageUtil.transferImgUrl(url, 720);
            }
            return url;
        }
        return null;
    }

    /**
     * 获取substr，在str中出现的地方，删除该子字符串
     * @param str 原字符串
     * @param substr 子字符串
     * @return 删除子字符串后的字符串
     */
    public static String getSubString(String str, String substr) {
        // Removes only the first occurrence found by indexOf. For example, ("a-b-c", "-") gives
        // "ab-c".
        int begin = str.indexOf(substr);
        int len = substr.length();
        int end = str.length();
        return str.substring(0, begin) + str.substring(begin + len, end);
    }


    public static boolean joinQQGroup(Context context, String key) {
        // The key is appended to a fixed group-join URI with no encoding, so it must already be
        // URL-safe.
        String entry =
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2F" +
                        "cgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
        boolean flag = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse(entry));
        // Returns false when startActivity throws, for example ActivityNotFoundException when no
        // installed app handles the URI.
        try {
            context.startActivity(intent);
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }


    /**
     * 判断是不是全角
     *
     * @param c 字符
     * @return 是否全角
     */
    private static boolean isFullwidthCharacter(char c) {
        // Only 0x20 to 0x7f and 0xff61 to 0xff9f count as narrow; every other char, control chars
        // below 0x20 included, counts as wide.
        return !((c >= 0x0020 && c <= 0x007f) || (c >= 0xff61 && c <= 0xff9f));
    }

    /**
     * @return Get the real string length of input
     */
    public static int getLength(String input) {
        // Null and empty input both give 0.
        if(TextUtils.isEmpty(input)) {
            return 0;
        } else {
            int length = input.length();
            for(int i = 0; i < input.length(); ++i) {
                // Each wide char adds one more to the base length, so it counts as 2. For example,
                // "a中" gives 3.
                if(isFullwidthCharacter(input.charAt(i))) {
                    length++;
                }
            }
            return length;
        }
    }
}
