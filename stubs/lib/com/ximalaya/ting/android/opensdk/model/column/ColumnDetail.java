/*
 * Stand-in for the Ximalaya open SDK's column (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.column;

import com.ximalaya.ting.android.opensdk.model.Paged;

/**
 * columnContentType 1: a column of albums (ColumnDetailAlbum); 2: of tracks (ColumnDetailTrack).
 */
public class ColumnDetail extends Paged {
    private long id;
    private String title;
    private int columnContentType;

    public int getColumnContentType() {
        return columnContentType;
    }
}
