/*
 * Reads the current Wi-Fi link through WifiManager and ConnectivityManager: the SSID with its
 * surrounding quotes removed, the BSSID, the gateway address, and the connected or enabled state.
 * The unknown-SSID marker and empty values become an empty string. The two-argument getWifiSsid
 * falls back to the NetworkInfo extra info when the connection info gives no usable SSID, and
 * isConnectTo builds on the one-argument getWifiSsid. Each method queries the system services
 * afresh; nothing is cached.
 */
package com.meizu.lifekit.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiUtil {

    public static final String UNKNOWN_SSID = "<unknown ssid>";

    public static String getWifiSsid(Context context){
        WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo=wifiManager.getConnectionInfo();

        String ssid = "";
        if(wifiInfo !=null){
            ssid = wifiInfo.getSSID();
        }
        // A null or empty SSID from the connection info is treated as unknown. The
        // substring strips the quotes the platform puts around a UTF-8 SSID. An SSID of fewer than
        // 2 chars would throw.
        if(!TextUtils.isEmpty(ssid) && !UNKNOWN_SSID.equals(ssid)){
            ssid = ssid.substring(1,ssid.length()-1);
        }else{
            ssid ="";
        }
        return ssid;
    }

    // 当前连接的SSID未知时，改用NetworkInfo中的附加信息
    public static String getWifiSsid(Context context, NetworkInfo networkInfo) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if(wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        if(!TextUtils.isEmpty(ssid) && !UNKNOWN_SSID.equals(ssid)){
            ssid = ssid.substring(1, ssid.length() - 1);
        }else {
            // networkInfo is read only on this path, so it must be non-null whenever the
            // connection info gives no usable SSID.
            if(!TextUtils.isEmpty(networkInfo.getExtraInfo())) {
                ssid = networkInfo.getExtraInfo();
                if(UNKNOWN_SSID.equals(ssid)) {
                    ssid = "";
                } else {
                    //  form "[value]"
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }else {
                ssid = "";
            }
        }
        return ssid;
    }
    public static String getWifiBssid(Context context){
        WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo=wifiManager.getConnectionInfo();
        if(wifiInfo !=null){
            // Returns whatever the connection info reports; only a missing WifiInfo gives an empty
            // string.
            return wifiInfo.getBSSID();
        }
        return "";
    }

    public static boolean isConnectTo(Context context, String SSID){
        // Compares against the quote-stripped SSID, so callers pass the bare name; an unknown or
        // missing SSID matches only "".
        return getWifiSsid(context).equals(SSID);
    }

    public static String getGateWayAddr(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            // dhcpInfo.gateway packs the IPv4 address with its lowest byte first.
            String ipaddress = intToIp(dhcpInfo.gateway);
            return ipaddress;
        }
        // A missing DhcpInfo gives null, unlike the empty strings returned by the SSID getters.
        return null;
    }

    /**
     * 将获取的int转为真正的ip地址
     */
    private static String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reads the TYPE_WIFI network info through the application context; true only when that
        // network is connected.
        return wifiNetInfo.isConnected();
    }

    public static boolean isWifiOn(Context context) {
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()
                    && wifiManager.getWifiState() == 3) {
                return true;
            }
        }
        return false;
    }
}
