/*
 * A LitePal row for a play list together with its Track list. Because Track is Serializable too,
 * Java serialization writes a list along with its songs.
 */
package com.meizu.lifekit.a8.entity;

import java.io.Serializable;
import java.util.ArrayList;
import org.litepal.crud.DataSupport;

/**
 * A play list (an album, a user list, the favourites) with its songs: a one-to-many LitePal
 * association, stored with the list and loaded back by eager finds.
 */
public class PlayList extends DataSupport implements Serializable {
    private String albumId;
    private String albumName;
    private String albumCoverUrl;
    private String artistId;
    private String artistName;
    /**
     * This is set on its own and never derived from trackList.size(), so the two can differ.
     */
    private int totalCount;
    /**
     * This Track-typed collection field is what LitePal maps to the one-to-many link. Because it
     * starts as an empty list, getTrackList returns non-null unless setTrackList(null) was called.
     */
    private ArrayList<Track> trackList = new ArrayList<>();

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public void setAlbumCoverUrl(String albumCoverUrl) {
        this.albumCoverUrl = albumCoverUrl;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<Track> getTrackList() {
        return trackList;
    }

    public void setTrackList(ArrayList<Track> trackList) {
        this.trackList = trackList;
    }
}
