/*
 * A LitePal-persisted snapshot of what a speaker is playing: the playlist, track index, play mode,
 * status string, elapsed time, EQ mode, input source and a favorite marker. Only playList,
 * trackIndex and playMode carry Gson's @Expose. A Gson instance built to require that annotation
 * therefore serializes and deserializes only these three fields, while LitePal stores the rest as
 * ordinary columns.
 */
package com.meizu.lifekit.a8.entity;

import com.google.gson.annotations.Expose;

import org.litepal.crud.DataSupport;

public class PlayInfo extends DataSupport {

    @Expose
    private PlayList playList;
    @Expose
    private int trackIndex;
    @Expose
    private int playMode;

    private String status;

    private int elapsedTime;
    private int EQMode;
    private String inputSource;
    /**
     * isFavorite is held as an int rather than a boolean, so callers must agree on which values
     * mean favorite.
     */
    private int isFavorite;

    public String getInputSource() {
        return inputSource;
    }

    public void setInputSource(String inputSource) {
        this.inputSource = inputSource;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public PlayList getPlayList() {
        return playList;
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getEQMode() {
        return EQMode;
    }

    public void setEQMode(int EQMode) {
        this.EQMode = EQMode;
    }

}
