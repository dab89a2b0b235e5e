/*
 * Models one alarm and works out when it next fires. Setting the time stores it as "hh:mm" and
 * builds a Calendar for today at that time. The repeat code, set directly or derived from a
 * weekday bit mask, then decides how getAlarmCal rolls that Calendar forward past the current
 * moment. The rolled Calendar stays in the object, so isActive, isOutdated, the countdown text and
 * the "hh:mm" string all read and move the same shared state. Instances pass between components as
 * a Parcelable and are rebuilt from the stored fields.
 */
package com.meizu.lifekit.a8;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Calendar;

public class AlarmTime implements Parcelable {
    //是否过期的记录
    private boolean outdated = false;
    //是否在用
    private boolean active = true;
    //闹钟启动时间
    private Calendar alarmCal = Calendar.getInstance();
    //主题
    private String subject = "";
    //年
    private String year = String.valueOf(alarmCal.get(Calendar.YEAR));
    //月
    private String month = String.valueOf(alarmCal.get(Calendar.MONTH));
    //日
    private String day = String.valueOf(alarmCal.get(Calendar.DATE));
    //星期几
    private String wday = String.valueOf(alarmCal.get(Calendar.DAY_OF_WEEK) - 1);
    // hh:mm
    private String time = "";
    //判断是哪种重复类型
    private String repeatType = "0";

    /**
     * Weekday bit mask kept to its low eight bits; isSetTiming reads bit 0 as Monday through bit 6
     * as Sunday.
     */
    private int timingWeekDays;

    /**
     * Codes stored in repeatType as strings; getAlarmCal compares them with equals, so any other
     * code leaves the Calendar where it is.
     */
    private class RepeatType {
        //一次性闹钟
        private static final String ONLY_ONECE = "0";
        //每天重复
        private static final String ONECE_OF_DAY = "1";
        //每星期重复
        private static final String ONECE_OF_WEEK = "2";
        //每月重复
        private static final String ONECE_OF_MONTH = "3";
        //每年重复
        private static final String ONECE_OF_YEAR = "4";
        //自定义重复
        private static final String CUSTOM = "5";
    }

    public AlarmTime() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getTimingWeekDays() {
        return timingWeekDays;
    }

    public void setTimingWeekDays(int timingWeekDays) {
        // Derives the repeat type from the mask so callers need not set both: 0 gives one-time,
        // 0x7F (all seven days) gives daily, and any other value, such as 0x41 (Monday and
        // Sunday), gives custom. Calling setRepeatType afterwards overrides this.
        this.timingWeekDays = timingWeekDays & 0xFF;

        if ((timingWeekDays & 0xFF) == 0) {
            repeatType = RepeatType.ONLY_ONECE;
        } else if ((timingWeekDays & 0xFF) == 0x7F) {
            repeatType = RepeatType.ONECE_OF_DAY;
        } else {
            repeatType = RepeatType.CUSTOM;
        }
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    private String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    private String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    private String getWday() {
        return wday;
    }

    public void setWday(String wday) {
        this.wday = wday;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        // Besides storing the text, this rebuilds the Calendar; text that does not split into
        // exactly two parts on ":" leaves the previous Calendar in place.
        this.time = time;
        this.setAlarmCal(time);
    }

    private String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public boolean isOutdated() {
        // Called for its side effect: rolling the Calendar forward is what may set outdated, so
        // the flag is current only after this call.
        getAlarmCal();
        return this.outdated;
    }

    private void setOutdated(boolean value) {
        this.outdated = value;
    }

    public boolean isActive() {
        getAlarmCal();
        return this.active;
    }

    private void setActive(boolean value) {
        this.active = value;
    }

    /**
     * Moves alarmCal itself forward in place rather than a copy, so each call starts from wherever
     * the last one left it.
     */
    private Calendar getAlarmCal() {
        // 读出时间类别
        String repeatday = this.getRepeatType();

        // 按照时间返回特定类别的闹钟
        if (repeatday.equals(RepeatType.ONLY_ONECE)) {
            // A one-time alarm whose time has passed moves ahead by one day, once per call; a time
            // more than a day old stays in the past and is flagged below.
            if (alarmCal.before(Calendar.getInstance())) {
                alarmCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else if (repeatday.equals(RepeatType.ONECE_OF_DAY)) {
            if (alarmCal.before(Calendar.getInstance())) {
                alarmCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else if (repeatday.equals(RepeatType.ONECE_OF_WEEK)) {
            // Steps a day at a time until the weekday matches wday (0 is Sunday) and the time is
            // not past, so at most seven steps; a wday outside 0..6 never matches and never ends.
            while (!this.getWday().equals("" + (alarmCal.get(Calendar.DAY_OF_WEEK) - 1)) || alarmCal.before(Calendar.getInstance())) {
                alarmCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else if (repeatday.equals(RepeatType.ONECE_OF_MONTH)) {
            // Compares the day field as a plain decimal string against the day of month, stepping
            // a day at a time until they match and the moment is ahead, so day "31" skips months
            // that have no 31st.
            while (!this.getDay().equals("" + alarmCal.get(Calendar.DAY_OF_MONTH)) || alarmCal.before(Calendar.getInstance())) {
                alarmCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else if (repeatday.equals(RepeatType.ONECE_OF_YEAR)) {
            // A yearly alarm pins month and day from the stored strings, then adds one year if
            // that date has already gone by this year.
            alarmCal.set(Calendar.MONTH, Integer.parseInt(this.getMonth()) - 1);
            alarmCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(this.getDay()));
            if (alarmCal.before(Calendar.getInstance())) {
                alarmCal.add(Calendar.YEAR, 1);
            }
        } else if (repeatday.equals(RepeatType.CUSTOM)) {
            // Steps one day at a time until the weekday is enabled in the mask and the time lies
            // ahead, taking at most seven steps when any of bits 0 to 6 is set.
            while (!isSetTiming(alarmCal.get(Calendar.DAY_OF_WEEK) - 1) || alarmCal.before(Calendar.getInstance())) {
                alarmCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // Whatever the type, a Calendar still in the past after rolling marks the alarm inactive.
        if (alarmCal.before(Calendar.getInstance())) {
            setActive(false);
        }

        if (repeatday.equals(RepeatType.ONLY_ONECE) && alarmCal.before(Calendar.getInstance())) {
            setOutdated(true);
        }
        return alarmCal;
    }

    // 判断该星期几是否设置了闹钟（wday 为 0 表示周日，位 0 对应周一）
    private boolean isSetTiming(int wday) {
        // Maps Calendar's Sunday-based index to the mask's Monday-based bit: wday 0 (Sunday) tests
        // bit 6, and wday 3 (Wednesday) tests bit 2.
        wday = wday == 0 ? 6 : wday - 1;
        return (timingWeekDays & (1 << wday)) > 0;
    }

    public String getAlarmTimeStr() {
        String time = "";
        // Pads each part to two digits, so 7:05 gives "07:05".
        if (alarmCal.get(Calendar.HOUR_OF_DAY) <= 9) {
            time += "0";
        }
        time += String.valueOf(alarmCal.get(Calendar.HOUR_OF_DAY));
        time += ":";
        if (alarmCal.get(Calendar.MINUTE) <= 9) {
            time += "0";
        }
        time += String.valueOf(alarmCal.get(Calendar.MINUTE));
        return time;
    }

    public double translateAlarmTimeStr(String time) {
        String hour = time.substring(0, time.indexOf(":"));
        int timeHour = Integer.parseInt(time.substring(0, time.indexOf(":")));
        int timeMinute = Integer.parseInt(time.substring(time.indexOf(":") + 1, time.length()));
        // Packs minutes into hundredths, so "07:30" gives 7.30 and "07:05" gives 7.05, and the
        // values sort in time order.
        double timeHM = timeHour + timeMinute / 100.00;
        return timeHM;
    }

    private void setAlarmCal(Calendar alarmCal) {
        this.alarmCal = alarmCal;
    }

    // 设置当前闹钟DATA
    private void setAlarmCal(String alarmTime) {
        // 设置当前闹钟时间
        String timeF = alarmTime;
        String[] timeK = timeF.split(":");

        // 设置闹钟时间
        if (timeK.length == 2) {
            Log.d(getClass().getSimpleName(), alarmTime);
            // Starts from the current instant, so the date is today and the milliseconds keep
            // their current value; only hour, minute and second are replaced.
            Calendar newCal = Calendar.getInstance();
            newCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeK[0]));
            newCal.set(Calendar.MINUTE, Integer.parseInt(timeK[1]));
            newCal.set(Calendar.SECOND, 0);
            this.setAlarmCal(newCal);
        }
    }


    // 获取距离下次闹钟启动的时间提示
    public String getTimeUntilNextAlarmMessage() {
        Log.d(getClass().getSimpleName(), "getTimeUntilNextAlarmMessage" + getAlarmTimeStr());
        String dur = "";

        // getAlarmCal runs first and may roll the Calendar forward, so the delta is measured to
        // the next firing.
        long delta = this.getAlarmCal().getTimeInMillis() - System.currentTimeMillis();
        // Splits the delta into whole units: 90061000 ms gives 1 day, 25 - 24 = 1 hour and 1501 -
        // 1440 - 60 = 1 minute, shown as "1天1小时1分".
        long daysdura = delta / (24 * 3600 * 1000);
        long hoursdura = delta / (3600 * 1000) - 24 * daysdura;
        long minutesdura = delta / (60 * 1000) - 24 * daysdura * 60 - 60 * hoursdura;

        dur = dur + " ";
        if (daysdura > 0) {
            dur = dur + String.format("%d天%d小时%d分", daysdura, hoursdura, minutesdura);
        } else if (hoursdura > 0) {
            dur = dur + String.format("%d小时%d分", hoursdura, minutesdura);
        } else if (minutesdura > 0) {
            dur = dur + String.format("%d分钟", minutesdura);
        } else {
            // Under a minute, including a negative delta, the leading space is dropped and the
            // text reads "不到一分钟后启动".
            dur = "不到一分钟";
        }

        dur = dur + "后启动";
        return dur;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; alarmCal is not written, so
        // a copy rebuilt from a Parcel rebuilds its calendar from the stored time.
        dest.writeByte((byte) (outdated ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(subject);
        dest.writeString(year);
        dest.writeString(month);
        dest.writeString(day);
        dest.writeString(wday);
        dest.writeString(time);
        dest.writeString(repeatType);
        dest.writeInt(timingWeekDays);
    }

    public static final Parcelable.Creator<AlarmTime> CREATOR = new Creator<AlarmTime>() {

        @Override
        public AlarmTime[] newArray(int size) {
            return new AlarmTime[size];
        }

        @Override
        public AlarmTime createFromParcel(Parcel source) {
            return new AlarmTime(source);
        }
    };

    private AlarmTime(Parcel in) {
        outdated = in.readByte() != 0;
        active = in.readByte() != 0;
        subject = in.readString();
        year = in.readString();
        month = in.readString();
        day = in.readString();
        wday = in.readString();
        time = in.readString();
        // Rebuilds the Calendar from the time text; an empty time leaves the default Calendar set
        // to the moment the object was created.
        setAlarmCal(time);
        repeatType = in.readString();
        timingWeekDays = in.readInt();
    }
}
