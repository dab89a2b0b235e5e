/*
 * A Parcelable value object for one alarm setting: its mode, a time string, selected days as an
 * int and as an array, volume, an enabled flag, a speaker name and an AlarmTime. writeToParcel and
 * CREATOR must use the same field order, because a Parcel is read back strictly in the order it
 * was written. The parcel carries every field except playList, so a copy built by CREATOR has a
 * null playList.
 */
package com.meizu.lifekit.a8.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.lifekit.a8.AlarmTime;

public class AlarmClock implements Parcelable {
    /**
     * The three MODE constants are the intended values for mode, but setMode stores any int
     * without checking it.
     */
    public static final int MODE_ONLY_ONCE = 0;
    public static final int MODE_EVERY_DAY = 1;
    public static final int MODE_EVERY_WEEK = 2;
    private int mode;
    private String time;
    private PlayList playList;
    private int volume;
    private String speakerName;
    private AlarmTime alarmTime;
    /**
     * selectedDays and dayList are separate fields, and nothing here keeps them consistent with
     * each other.
     */
    private int selectedDays;
    private boolean enable;
    private int[] dayList;

    public int getSelectedDays() {
        return selectedDays;
    }

    public void setSelectedDays(int selectedDays) {
        this.selectedDays = selectedDays;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setDayList(int[] dayList) {
        this.dayList = dayList;
    }

    public int[] getDayList() {
        return dayList;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public PlayList getPlayList() {
        return playList;
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public AlarmTime getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(AlarmTime alarmTime) {
        this.alarmTime = alarmTime;
    }

    @Override
    public String toString() {
        String timeStr = " time = " + time;
        String mode_str = " mode = " + mode;
        String volumeStr = " volume =" + volume;
        String enableStr = " enable=" + enable;
        return timeStr + mode_str + volumeStr + enableStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is mode, time, selectedDays, volume, dayList, enable, speakerName,
        // alarmTime, and createFromParcel must read in exactly this order.
        dest.writeInt(this.mode);
        dest.writeString(this.time);
        dest.writeInt(this.selectedDays);
        dest.writeInt(this.volume);
        // writeIntArray also accepts a null array, and createIntArray then returns null, so a null
        // dayList survives the round trip.
        dest.writeIntArray(this.dayList);
        // A Parcel has no boolean writer used here, so enable is stored as byte 1 or 0.
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeString(speakerName);
        dest.writeParcelable(this.alarmTime, flags);
    }

    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {
        public AlarmClock createFromParcel(Parcel source) {

            AlarmClock alarmClock = new AlarmClock();
            alarmClock.setMode(source.readInt());
            alarmClock.setTime(source.readString());
            alarmClock.setSelectedDays(source.readInt());
            alarmClock.setVolume(source.readInt());
            alarmClock.setDayList(source.createIntArray());
            // Any nonzero byte reads back as true, which matches the 1 or 0 written above.
            alarmClock.setEnable(source.readByte() != 0);
            alarmClock.setSpeakerName(source.readString());
            // AlarmTime's own class loader is passed so the nested Parcelable can be instantiated
            // while reading.
            alarmClock.setAlarmTime((AlarmTime) source.readParcelable(AlarmTime.class.getClassLoader()));
            return alarmClock;

        }

        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };

}
