/*
 * Stand-in for the Ximalaya open SDK's column of albums (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.column;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

public class ColumnDetailAlbum extends ColumnDetail {
    private List<Album> albumList;
}
