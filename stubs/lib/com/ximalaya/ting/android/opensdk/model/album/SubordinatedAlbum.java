/*
 * Stand-in for the Ximalaya open SDK's album of a track (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
    private long id;
    private String albumTitle;
    private String coverUrlSmall;

    public long getAlbumId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }
}
