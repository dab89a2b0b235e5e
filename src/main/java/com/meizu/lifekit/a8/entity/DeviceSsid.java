/*
 * A LitePal row pairing a speaker MAC with an SSID string, one pairing per row, with no checks on
 * either value.
 */
package com.meizu.lifekit.a8.entity;

import org.litepal.crud.DataSupport;

/**
 * The Wi-Fi network a speaker was set up on.
 */
public class DeviceSsid extends DataSupport {
    private String deviceMac;
    private String ssid;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
