/*
 * A LitePal-persisted record that pairs a device MAC with the time of its last update. The time is
 * a nullable Long, so a record can exist before any update time is set.
 */
package com.meizu.lifekit.a8.entity;

import org.litepal.crud.DataSupport;

public class SpeakerUpdate extends DataSupport {
    private String DeviceMac;
    private Long lastUpdateTime;

    public String getDeviceMac() {
        return DeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        DeviceMac = deviceMac;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
