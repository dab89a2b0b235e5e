/*
 * A LitePal row for a user play list. deviceMac records the speaker it belongs to, and title and
 * nickName are stored exactly as set, with no checking.
 */
package com.meizu.lifekit.a8.entity;

import org.litepal.crud.DataSupport;

/**
 * A user play list created on a speaker: its title and the name shown for it.
 */
public class AddToPlayList extends DataSupport {
    private String deviceMac;
    private String title;
    private String nickName;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
