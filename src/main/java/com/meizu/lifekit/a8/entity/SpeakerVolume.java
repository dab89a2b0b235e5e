/*
 * A LitePal row pairing a speaker's MAC and IP with a volume number. No range is checked, so any
 * int is stored exactly as given.
 */
package com.meizu.lifekit.a8.entity;

import org.litepal.crud.DataSupport;

/**
 * The last volume set on a speaker.
 */
public class SpeakerVolume extends DataSupport {
    private String deviceMac;
    private String ip;
    private int speakerVolume;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }
}
