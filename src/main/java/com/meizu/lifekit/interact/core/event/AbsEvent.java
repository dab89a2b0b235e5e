/*
 * Holds the shared data of a scene event: condition type, device MAC, state value, an optional
 * extra, creation time and a sticky flag. getCacheKey builds a key from type, MAC and value.
 * equals also compares extra, but neither method uses time or sticky.
 */
package com.meizu.lifekit.interact.core.event;

import android.text.TextUtils;

public abstract class AbsEvent implements IEvent {

    public final int conditionType;

    public final String deviceMac;

    // 状态改变的事件, 比如打开wifi, Wifi已经打开了，再来wifi的事件不触发场景
    public final String value;

    // 额外保留的数据
    public String extra;

    // 事件发生的时间
    public final long time;

    // 粘性事件，即事件发生之前条件就已经成立了，就触发场景。
    public boolean sticky;

    public AbsEvent (int conditionType, String deviceMac, String value){
        this.value = value;
        this.conditionType = conditionType;
        this.deviceMac = deviceMac;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String getCacheKey() {
        StringBuilder sb = new StringBuilder();
        // The type is written in decimal, so type 0x0103, MAC "AA" and value "on" give
        // "259_AA_on". A null MAC or value appears as "null".
        sb.append(conditionType).append("_").append(deviceMac).append("_").append(value);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof AbsEvent)) {
            return false;
        }

        if(((AbsEvent) o).conditionType != this.conditionType){
            return false;
        }


        AbsEvent f = (AbsEvent) o;

        // Each string matches if both sides are null or the same reference, or if this side is
        // non-empty and equal by content, so two distinct empty-string instances do not match.
        if (!(f.deviceMac == deviceMac || (!TextUtils.isEmpty(deviceMac)
                && deviceMac.equals(f.deviceMac)))) {
            return false;
        }

        if (!(f.value == value
                || (!TextUtils.isEmpty(value) && value.equals(f.value)))) {
            return false;
        }

        if (!(f.extra == extra
                || (!TextUtils.isEmpty(extra) && extra.equals(f.extra)))) {
            return false;
        }

        return true;
    }
}
