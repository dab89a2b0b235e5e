/*
 * Stand-in for the Ximalaya open SDK's album page (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import com.ximalaya.ting.android.opensdk.model.Paged;

import java.util.List;

public class AlbumList extends Paged {
    private int categoryId;
    private String tagName;
    private List<Album> albums;
}
