/*
 * Stand-in for the Ximalaya open SDK's hot search words (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.word;

import java.util.List;

public class HotWordList {
    private List<HotWord> hotWordList;

    public static class HotWord {
        private String searchword;
        private int degree;
    }
}
