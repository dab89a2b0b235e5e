/*
 * Converts between epoch milliseconds, calendar fields and formatted strings in the device's
 * default time zone and locale. It builds unpadded date keys, mm:ss or hh:mm:ss progress labels,
 * and midnight and hour boundaries, and it parses fixed patterns. On a ParseException every parser
 * returns the current time instead of throwing. Each call makes its own Calendar or
 * SimpleDateFormat, so no formatter state is shared between calls. getZeroTimeMillis chains
 * formatDateTime and parseTime, and getDateKey delegates to getDateKeyForStepCount.
 */
package com.meizu.lifekit.utils.common;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * 30秒的毫秒数
     */
    public static final long SECOND_30_MILLISECONDS = 1000 * 30;

    /**
     * 1分钟的毫秒数
     */
    public static final long MINUTE_MILLISECONDS = 1000 * 60;

    /**
     * 1秒的毫秒数
     */
    public static final long SECOND_MILLISECONDS = 1000;

    /**
     * 10秒的毫秒数
     */
    public static final long SECOND_10_MILLISECONDS = 1000 * 10;

    /**
     * 1小时的毫秒数
     */
    public static final long HOUR_MILLISECONDS = 1000 * 3600;

    /**
     * 12小时的毫秒数
     */
    public static final long TWELVE_HOUR_MILLISECONDS = 1000 * 3600 * 12;

    /**
     * 1天的毫秒数
     */
    public static final long DAY_MILLISECONDS = 1000 * 3600 * 24;

    /**
     * 7天的毫秒数
     */
    public static final long SEVEN_DAYS_MILLISECONDS = 1000 * 3600 * 24 * 7;

    /**
     * 获取"年-月-日"格式的日期KEY，计步用
     */
    public static String getDateKeyForStepCount(long timeMillis){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Calendar months are 0-based, hence the +1. No field is zero-padded, so month 3 day 7
        // gives a key ending in "-3-7".
        String dateStr = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
        Log.v(TAG, "TimeMillis: " + timeMillis + " To DateKey: " + dateStr);
        return dateStr;
    }

    /**
     * 传入年龄输出出生年份（yyyy-01-01）
     */
    public static String getYearFromAge(int age) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Only the current calendar year is used; the month and day are always fixed to 01-01.
        String bornStr = (year-age)+"-01-01";
        Log.v(TAG, "getYearFromAge: year "+bornStr);
        return bornStr;
    }


    public static String getProgress(long progress) {
        if (progress <= 0) {
            return "00:00";
        }
        String time = "";
        // progress is in milliseconds: 3,725,000 gives hour 1, min 2, sec 5, formatted as
        // "01:02:05". Without whole hours only mm:ss is returned.
        int hour = (int) (progress / (1000 * 60 * 60));
        int min = (int) ((progress % (1000 * 60 * 60)) / (1000 * 60));
        // The 1000L makes the hour product a long, so large hour counts do not overflow int.
        int sec = (int) ((progress - hour * (1000L * 60 * 60)
                - min * (1000 * 60)) / 1000);
        if (hour != 0) {
            time = formatProgress(hour) + ":" + formatProgress(min) + ":" + formatProgress(sec);
        } else {
            time = formatProgress(min) + ":" + formatProgress(sec);
        }

        return time;
    }

    public static String getProgressBySecond(long sec) {
        if (sec <= 0) {
            return "00:00";
        }
        String time = "";
        // Same split as getProgress, but from seconds: 125 gives 0 h, 2 min and 5 s, which is
        // "02:05".
        int hour = (int) (sec / (60 * 60));
        int min = (int) ((sec % (60 * 60)) / (60));
        sec = (int) (sec - hour * (60 * 60) - min * 60);
        if (hour != 0) {
            time = formatProgress(hour) + ":" + formatProgress(min) + ":" + formatProgress((int)sec);
        } else {
            time = formatProgress(min) + ":" + formatProgress((int)sec);
        }

        return time;
    }

    public static String formatProgress(int time) {
        String timeStr = time + "";
        // Only values below 10 get a leading zero, so hour counts above 99 keep all their digits.
        if (time < 10) {
            timeStr = "0" + timeStr;
        }
        return timeStr;
    }

    /**
     * 获取日期KEY，与计步使用的格式相同
     */
    public static String getDateKey (long timeMillis) {
        return getDateKeyForStepCount(timeMillis);
    }

    /**
     * 获取"月-日"格式的KEY，以天为单位
     */
    public static String getDayKeyForDrivingTrack(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Unpadded month-day with no year, so the same day in different years maps to the same
        // key.
        String dayStr = (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        Log.v(TAG, "TimeMillis: " + timeMillis + " To DateKey: " + dayStr);
        return dayStr;
    }

    /**
     * 获取"月-日"格式的KEY，以天为单位
     */
    public static String getMonthKeyForDrivingTrack(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Produces exactly the same month-day string as getDayKeyForDrivingTrack.
        String dayStr = (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        Log.v(TAG, "TimeMillis: " + timeMillis + " To DateKey: " + dayStr);
        return dayStr;
    }

    /**
     * 获取当小时，开始的时间，作为数据的ID KEY
     */
    public static long getHourTimeForStepCount(long timeMillis) {
        // Drops the remainder past a whole hour counted from the epoch in UTC. That equals the
        // local hour start only in zones whose offset is a whole number of hours.
        return timeMillis - timeMillis%HOUR_MILLISECONDS;
    }

    /**
     * 根据某一天的时间(即某一天的任意时间) 换算成 该天零点时的时间戳
     *  当地
     * @param timeMillis 时间戳
     * @return 当地该天的零点时的时间戳
     */
    public static long getLocaleZeroTimeMillis(long timeMillis) {
        Log.v(TAG, "BeforeFormat: " + timeMillis + " toDate: "+new Date(timeMillis));
        // This uses the raw offset, so daylight saving is ignored. zeroTimeMillis is the time
        // passed since local midnight, so taking it off gives the instant of local midnight.
        long zeroTimeMillis = (timeMillis + TimeZone.getDefault().getRawOffset())
                % DAY_MILLISECONDS;
        // With UTC+8 (raw offset 28,800,000), an input of 93,600,000 gives (93,600,000 +
        // 28,800,000) % 86,400,000 = 36,000,000, so af = 57,600,000, which is local midnight.
        long af = timeMillis - zeroTimeMillis;
        Log.v(TAG, "AfterFormat: " + af + " toDate: "+new Date(af));
        return af;
    }

    /**
     * 根据某一天的时间(即某一天的任意时间) 换算成 该天零点时的时间戳
     * @param timeMillis 时间戳
     * @return 该天零点时的时间戳
     */
    public static long getZeroTimeMillis(long timeMillis) {
        Log.v(TAG, "BeforeFormat: " + timeMillis + " toDate: "+new Date(timeMillis));
        // Round-trips through a yyyy-MM-dd string in the default zone, so the result is local
        // midnight with daylight saving applied. If parsing fails, parseTime returns the current
        // time.
        long af = parseTime(DateUtil.formatDateTime(timeMillis,"yyyy-MM-dd"), "yyyy-MM-dd");
        Log.v(TAG, "AfterFormat: " + af + " toDate: "+new Date(af));
        return af;
    }

    public static String formatDateTime(long formatDateValue) {
        // Zero-padded month-day, unlike the unpadded driving-track keys.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(formatDateValue));
    }

    public static boolean isToday(long formatDateValue) {
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = simpleDateFormat1.format(new Date(System.currentTimeMillis()));
        String stepTime = simpleDateFormat1.format(new Date(formatDateValue));
        // Compares local yyyy-MM-dd strings, so any instant within the current local day matches.
        return currentDate.equals(stepTime);
    }
    public static String formatScanerDataTime(long formatDateValue) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(new Date(formatDateValue));
    }

    public static String formatDateTime(long formatDateValue,String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date(formatDateValue));
    }

    public static long parseBloodPressureTime(String formatDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(formatDate);
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
            // Text that does not fit yyyy-MM-dd HH:mm:ss is logged at debug level and replaced by
            // the current time.
            date = new Date();
        }
        return date.getTime();
    }

    public static long parseMeHomeTime(String timeStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // Same fallback: a string that does not match the 14-digit yyyyMMddHHmmss pattern
            // returns the current time.
            date = new Date();
        }
        return date.getTime();
    }

    public static long parseTime(String formatDate, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // The caller picks the pattern; getZeroTimeMillis inherits this current-time fallback.
            date = new Date();
        }
        return date.getTime();
    }

    public static long getDayTime() {

        Calendar cn = Calendar.getInstance();
        int year = cn.get(Calendar.YEAR);
        int month = cn.get(Calendar.MONTH);
        int day = cn.get(Calendar.DATE);
        GregorianCalendar cal = new GregorianCalendar();
        // Calendar.YEAR already holds the full year. The time of day stays at the current
        // moment, not midnight.
        cal.set(year, month, day);
        long milliseconds = cal.getTimeInMillis();
        return milliseconds;
    }

    public static String getSequenceId() {
        // A 14-digit local timestamp followed by an unpadded random number from 0 to 999999, so
        // the id is 15 to 20 digits long.
        String mSeq = formatDateTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
        Random random = new Random();
        int ran = (int) (random.nextFloat() * 1000000);
        return mSeq + String.valueOf(ran);
    }

    public static String formatDate(int year, int month, int day) {
        // Each field is range-checked on its own, so day 31 passes for any month; the year is
        // appended unpadded.
        if (year < 0 || month < 1 || month > 12 || day < 1 || day > 31) {
            return null;
        }
        StringBuilder formatStr = new StringBuilder();
        formatStr.append(year);
        if (month < 10) {
            formatStr.append(0);
        }
        formatStr.append(month);
        if (day < 10) {
            formatStr.append(0);
        }
        // Month 3 and day 7 are written as 03 and 07, giving yyyyMMdd for four-digit years.
        formatStr.append(day);
        return formatStr.toString();
    }

    public static boolean isSameDate(long preTime, long nextTime) {
        Calendar preCalendar = Calendar.getInstance();
        preCalendar.setTimeInMillis(preTime);
        Calendar nextCalendar = Calendar.getInstance();
        nextCalendar.setTimeInMillis(nextTime);
        int preYear = preCalendar.get(Calendar.YEAR);
        int preMonth = preCalendar.get(Calendar.MONTH);
        int preDay = preCalendar.get(Calendar.DAY_OF_MONTH);
        int nextYear = nextCalendar.get(Calendar.YEAR);
        int nextMonth = nextCalendar.get(Calendar.MONTH);
        int nextDay = nextCalendar.get(Calendar.DAY_OF_MONTH);

        // Fields come from the default zone, so two instants match whenever they fall on the same
        // local calendar day, whatever the time of day.
        return (preYear == nextYear) && (preMonth == nextMonth) && (preDay == nextDay);
    }

    /** 判断nextTime是否早于preTime次日1点 */
    public static boolean needLoadRank(long preTime, long nextTime) {
        Calendar preCalendar = Calendar.getInstance();
        preCalendar.setTimeInMillis(preTime);
        Calendar nextCalendar = Calendar.getInstance();
        nextCalendar.setTimeInMillis(nextTime);
        int preYear = preCalendar.get(Calendar.YEAR);
        int preMonth = preCalendar.get(Calendar.MONTH);
        int preDay = preCalendar.get(Calendar.DAY_OF_MONTH);
        // Sets 01:00:00 on the day after preTime. A lenient Calendar rolls a day past month end
        // into the next month, and the milliseconds of preTime are kept.
        preCalendar.set(preYear,preMonth,preDay + 1,1,0,0);
        // True when nextTime is strictly earlier than that boundary, which includes any nextTime
        // before preTime.
        return nextCalendar.before(preCalendar);
    }
}
