/*
 * Stand-in for the Ximalaya open SDK's programme host (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

public class LiveAnnouncer {
    private long liveAnnouncerId;
    private String nickName;

    public long getLiveAnnouncerId() {
        return liveAnnouncerId;
    }

    public String getNickName() {
        return nickName;
    }
}
