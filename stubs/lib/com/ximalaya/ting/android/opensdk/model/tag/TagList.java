/*
 * Stand-in for the Ximalaya open SDK's tags (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.tag;

import java.util.List;

public class TagList {
    private List<Tag> tagList;

    public static class Tag {
        private String tagName;
    }
}
