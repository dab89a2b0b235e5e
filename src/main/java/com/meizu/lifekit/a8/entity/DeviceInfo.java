/*
 * A LitePal row linking a speaker's deviceID, its MAC according to Info, to an IP; both stay null
 * until set.
 */
package com.meizu.lifekit.a8.entity;

import org.litepal.crud.DataSupport;

/**
 * A speaker id (its MAC) with the IP it was last seen at.
 */
public class DeviceInfo extends DataSupport {
    private String deviceID;
    private String ip;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
