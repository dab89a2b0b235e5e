/*
 * A song record shared by three paths: JSON replies, LitePal rows such as a PlayList's trackList,
 * and LocalMusicUtil's MediaStore scan. PinyinComparator orders tracks by sortLetters.
 */
package com.meizu.lifekit.a8.entity;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * One song of a play list, as the speaker and the catalogues describe it (Gson and a LitePal table).
 * cp names where it plays from: "dlan_player" for a local file, else the online catalogue.
 */
public class Track extends DataSupport implements Serializable {
    /**
     * For a local file this is the MediaStore _ID as text.
     */
    private String trackID;
    private String trackTitle;
    private String artistName;
    private String artistID;
    private String albumName;
    /**
     * The local scan never sets this, so it is null for local files.
     */
    private String coverUrl;
    /**
     * For a local file this is the file path.
     */
    private String playUrl;
    /**
     * For local files this is in milliseconds, taken from MediaStore DURATION.
     */
    private int duration;
    private String cp;
    private String cpId;
    private int feeMode;
    /**
     * PinyinComparator reads this field: "#" sorts last and anything else sorts by String order.
     * It must not be null when sorting.
     */
    private String sortLetters;

    public String getTrackID() {
        return trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistID() {
        return artistID;
    }

    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public int getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(int feeMode) {
        this.feeMode = feeMode;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
