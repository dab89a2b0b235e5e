/*
 * Stand-in for the Ximalaya open SDK's track rank page (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.ranks;

import com.ximalaya.ting.android.opensdk.model.Paged;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class RankTrackList extends Paged {
    private List<Track> tracks;

    public List<Track> getTrackList() {
        return tracks;
    }
}
