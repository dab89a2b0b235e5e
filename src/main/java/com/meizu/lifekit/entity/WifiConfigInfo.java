/*
 * Carries four strings, either as a LitePal row through DataSupport or between components as a
 * Parcelable. ip and bssid have setters but no getters here.
 */
package com.meizu.lifekit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * A Wi-Fi network's name and password for speaker setup: stored (one row a SSID) when the user
 * asks to remember it, and handed to the setup screen as the "wifi_info" extra.
 */
public class WifiConfigInfo extends DataSupport implements Parcelable {
    private String ssid;
    private String password;
    private String ip;
    private String bssid;

    public WifiConfigInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (ssid, password, ip, bssid);
     * changing one order without the other mixes up the fields.
     */
    protected WifiConfigInfo(Parcel in) {
        ssid = in.readString();
        password = in.readString();
        ip = in.readString();
        bssid = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects from a parcel and to make typed
     * arrays.
     */
    public static final Creator<WifiConfigInfo> CREATOR = new Creator<WifiConfigInfo>() {
        @Override
        public WifiConfigInfo createFromParcel(Parcel in) {
            return new WifiConfigInfo(in);
        }

        @Override
        public WifiConfigInfo[] newArray(int size) {
            return new WifiConfigInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeString(ip);
        dest.writeString(bssid);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
