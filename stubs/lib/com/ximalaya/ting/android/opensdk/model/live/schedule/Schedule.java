/*
 * Stand-in for the Ximalaya open SDK's programme slot (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import java.util.List;

/**
 * startTime and endTime are "HH:mm".
 */
public class Schedule {
    private long dataId;
    private long radioId;
    private String startTime;
    private String endTime;
    private Program relatedProgram;

    public long getDataId() {
        return dataId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Program getRelatedProgram() {
        return relatedProgram;
    }

    public static class Program {
        private long programId;
        private String programName;
        private String backPicUrl;
        private List<LiveAnnouncer> announcerList;
        private String rate24AacUrl;
        private String rate24TsUrl;
        private String rate64AacUrl;
        private String rate64TsUrl;

        public String getProgramName() {
            return programName;
        }

        public String getBackPicUrl() {
            return backPicUrl;
        }

        public List<LiveAnnouncer> getAnnouncerList() {
            return announcerList;
        }

        public String getRate24AacUrl() {
            return rate24AacUrl;
        }

        public String getRate24TsUrl() {
            return rate24TsUrl;
        }

        public String getRate64AacUrl() {
            return rate64AacUrl;
        }

        public String getRate64TsUrl() {
            return rate64TsUrl;
        }
    }
}
