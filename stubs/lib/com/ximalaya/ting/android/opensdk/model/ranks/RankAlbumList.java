/*
 * Stand-in for the Ximalaya open SDK's album rank page (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.ranks;

import com.ximalaya.ting.android.opensdk.model.Paged;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

public class RankAlbumList extends Paged {
    private List<Album> albums;
}
