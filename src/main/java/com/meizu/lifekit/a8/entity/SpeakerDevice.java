/*
 * The stored record of a speaker, built from an Info reply. The Info constructor copies every
 * device field of Info.Data except currentVolume, and the no-argument constructor keeps plain and
 * reflective creation possible.
 */
package com.meizu.lifekit.a8.entity;

import org.litepal.crud.DataSupport;

/**
 * A speaker the app knows (a LitePal table, looked up by devicemac and ip), filled from its /Info.
 */
public class SpeakerDevice extends DataSupport {
    private String deviceMac;
    private String ip;
    private String deviceName;
    private String deviceVersion;
    private int deviceVersionCode;
    private String country;
    private String deviceBootVer;
    private String deviceBSPVer;
    private String deviceKernelVer;
    private String release;
    /** The last /Status read from the speaker; not stored. */
    private transient Status status;

    /**
     * Declaring the Info constructor removes the implicit no-argument one, so this one is needed
     * for new SpeakerDevice() and for LitePal building rows when loading.
     */
    public SpeakerDevice() {
    }

    /**
     * info.getData() must be non-null here, or this throws a NullPointerException.
     */
    public SpeakerDevice(Info info) {
        Info.Data data = info.getData();
        // Info documents deviceID as the speaker's MAC, so it fills deviceMac.
        deviceMac = data.getDeviceID();
        ip = data.getIp();
        deviceName = data.getDeviceName();
        deviceVersion = data.getDeviceVersion();
        deviceVersionCode = data.getDeviceVersionCode();
        country = data.getCountry();
        deviceBootVer = data.getDeviceBootVer();
        deviceBSPVer = data.getDeviceBSPVer();
        deviceKernelVer = data.getDeviceKernelVer();
        // currentVolume is left out; SpeakerVolume keeps a speaker's volume in its own table.
        release = data.getRelease();
    }

    public void setStatus(Status status) {
        this.status = status;
    }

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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public int getDeviceVersionCode() {
        return deviceVersionCode;
    }

    public void setDeviceVersionCode(int deviceVersionCode) {
        this.deviceVersionCode = deviceVersionCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDeviceBootVer() {
        return deviceBootVer;
    }

    public void setDeviceBootVer(String deviceBootVer) {
        this.deviceBootVer = deviceBootVer;
    }

    public String getDeviceBSPVer() {
        return deviceBSPVer;
    }

    public void setDeviceBSPVer(String deviceBSPVer) {
        this.deviceBSPVer = deviceBSPVer;
    }

    public String getDeviceKernelVer() {
        return deviceKernelVer;
    }

    public void setDeviceKernelVer(String deviceKernelVer) {
        this.deviceKernelVer = deviceKernelVer;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }
}
