/*
 * Stand-in for the Ximalaya open SDK's ranks (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.ranks;

import java.util.List;

public class RankList {
    private List<Rank> rankList;

    /**
     * rankContentType: "album" or "track"; rankKey asks for its items.
     */
    public static class Rank {
        private String rankKey;
        private String rankTitle;
        private int rankType;
        private String rankContentType;
        private String coverUrl;
    }
}
