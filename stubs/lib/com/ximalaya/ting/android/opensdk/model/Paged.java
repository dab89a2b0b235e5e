/*
 * Stand-in for the Ximalaya open SDK's paged result (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model;

public abstract class Paged {
    private int totalCount;
    private int totalPage;
    private int currentPage;

    public int getTotalCount() {
        return totalCount;
    }
}
