/*
 * Supplies the app's current time and formats or parses timestamps. setCurrentTimeMillis stores a
 * server-supplied timestamp in preferences under SAVE_SERVER_TIME, and currentTimeMillis returns
 * that stored value whenever it is positive, falling back to the device clock otherwise. Both
 * reach preferences through the SDKEngine context, so without a context nothing is stored and the
 * device clock is used.
 */
package com.ixderex.utils;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.PreferencesHelper;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    
    private static final String SAVE_SERVER_TIME = "save_server_time";
    
    /**
     * 时间格式 mm:ss
     */
    public static String FORMAT = "mm:ss";

    /**
     * 获取当前时间
     */
    public static long currentTimeMillis() {
        // The device time is read and logged first, even when a saved server time ends up being
        // returned.
        long realCurrTime = System.currentTimeMillis();
        LogUtil.d("LogUtil", "手机当前时间是：" + format(realCurrTime, "yyyy-MM-dd HH:mm:ss"));
        
        Context context = SDKEngine.getInstance().getContext();
        if (context != null) {
            long saveTime = PreferencesHelper.getPreferences(context).getLong(SAVE_SERVER_TIME);
            // A zero or negative stored value counts as nothing saved.
            if (saveTime > 0) {
                LogUtil.d("LogUtil", "系统当前时间是：" + format(saveTime, "yyyy-MM-dd HH:mm:ss"));
                return saveTime;
            }
        }
        
        return realCurrTime;
    }

    public static String format(long ms, String format) {
        Date d = new Date(ms);
        // Uses the default locale and time zone, unlike toGMTString.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(d);
    }
    
    public static long parse(String st, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // Empty input and unparsable text both give 0, so callers cannot tell them apart from
            // the epoch itself.
            if (!TextUtil.isEmpty(st)) {
                return sdf.parse(st).getTime();
            }
        } catch (ParseException e) {
        }
        return 0;
    }
    
    public static void setCurrentTimeMillis(long timeInMillis) {
        Context context = SDKEngine.getInstance().getContext();
        // Non-positive values are not stored, matching the positive check in currentTimeMillis.
        if (context != null && timeInMillis > 0) {
            PreferencesHelper.getPreferences(context).setLong(SAVE_SERVER_TIME, timeInMillis);
            LogUtil.d("LogUtil", "系统当前时间是：" + format(timeInMillis, "yyyy-MM-dd HH:mm:ss"));
        }
    }
    
    /**
     * 转换成GMT时间字符串
     */
    public static String toGMTString(long timeMillis) {
        // US symbols keep day and month names in English whatever the device locale;
        // toGMTString(0) gives "Thu, 01 Jan 1970 00:00:00 GMT".
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.US);
        SimpleDateFormat sdf_forServer = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", dfs);
        sdf_forServer.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder date =
                new StringBuilder().append(sdf_forServer.format(Long.valueOf(timeMillis))).append(" GMT");
        return date.toString();
    }
}
