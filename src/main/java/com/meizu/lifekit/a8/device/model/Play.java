/*
 * Holds one device's playback state as plain mutable fields: the play, album and track
 * identifiers, an integer status, a volume level, and the identifiers of the previous track, the
 * next track and the next album. Each setter stores its argument unchanged and each getter returns
 * it, with no checks; unset fields read as null or 0.
 */
package com.meizu.lifekit.a8.device.model;

/**
 * 设备的播放信息
 */
public class Play {
    private String playId;
    private String albumId;
    private String trackID;
    private int status;
    /**
     * Any int is accepted; the setter checks no range.
     */
    private int voiceLevel;
    private String nextTrack;
    private String previousTrack;

    private String nextAlbum;

    public int getVoiceLevel() {
        return voiceLevel;
    }

    public void setVoiceLevel(int voiceLevel) {
        this.voiceLevel = voiceLevel;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }


    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTrackID() {
        return trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNextTrack() {
        return nextTrack;
    }

    public void setNextTrack(String nextTrack) {
        this.nextTrack = nextTrack;
    }

    public String getPreviousTrack() {
        return previousTrack;
    }

    public void setPreviousTrack(String previousTrack) {
        this.previousTrack = previousTrack;
    }


    public String getNextAlbum() {
        return nextAlbum;
    }

    public void setNextAlbum(String nextAlbum) {
        this.nextAlbum = nextAlbum;
    }
}
