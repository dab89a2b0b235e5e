/*
 * Stand-in for the Ximalaya open SDK's guess-you-like albums (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import com.ximalaya.ting.android.opensdk.model.Paged;

import java.util.List;

public class GussLikeAlbumList extends Paged {
    private List<Album> albumList;

    public List<Album> getAlbumList() {
        return albumList;
    }
}
