/*
 * Stand-in for the Ximalaya open SDK's radio schedule (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import java.util.List;

public class ScheduleList {
    private List<Schedule> scheduleList;

    public List<Schedule> getmScheduleList() {
        return scheduleList;
    }
}
