/*
 * Stand-in for the Ximalaya open SDK's track search result (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.Paged;

import java.util.List;

public class SearchTrackList extends Paged {
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
