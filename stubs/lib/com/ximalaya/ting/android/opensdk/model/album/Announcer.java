/*
 * Stand-in for the Ximalaya open SDK's announcer (com.ximalaya.ting.android.opensdk, outside code that
 * can't be had): filled by the stand-in CommonRequest from its catalogue; the app reads the
 * getters and hands the rest to its pages as JSON.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {
    private long id;
    private String nickname;

    public long getAnnouncerId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
