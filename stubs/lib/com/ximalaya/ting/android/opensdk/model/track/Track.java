/*
 * Stand-in for the Ximalaya open SDK's track (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

/**
 * duration is in seconds.
 */
public class Track {
    private long dataId;
    private String trackTitle;
    private int duration;
    private long playCount;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private String playUrl32;
    private String playUrl64;
    private String playUrl24M4a;
    private String playUrl64M4a;
    private Announcer announcer;
    private SubordinatedAlbum subordinatedAlbum;

    public long getDataId() {
        return dataId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public String getPlayUrl24M4a() {
        return playUrl24M4a;
    }

    public String getPlayUrl64M4a() {
        return playUrl64M4a;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public SubordinatedAlbum getAlbum() {
        return subordinatedAlbum;
    }
}
