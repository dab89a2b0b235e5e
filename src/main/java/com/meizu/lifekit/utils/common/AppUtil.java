/*
 * Static checks used around network and Wi-Fi setup: connectivity, whether a scanned network needs
 * a password, and whether location is on and can be switched on. It also finds the device's IPv4
 * address and this package's version.
 */
package com.meizu.lifekit.utils.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.provider.Settings;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 应用与网络状态工具
 */
public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return WifiUtil.isWifiConnected(context);
    }

    /**
     * 热点是否加密(WEP/WPA/EAP)
     */
    public static boolean isWifiNeedPsw(ScanResult result) {
        // A missing capabilities string is treated as an open network.
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // This is a substring match: "[WPA2-PSK-CCMP][ESS]" contains PSK and needs a password,
        // while "[ESS]" alone does not.
        return capabilities.contains("WEP") || capabilities.contains("PSK") || capabilities.contains("EAP");
    }

    public static boolean hasSecureSettingsPermission(Context context) {
        // Inside a Binder call this checks the caller; otherwise it checks this app.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS being off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开定位(需要 WRITE_SECURE_SETTINGS), 扫描 Wi-Fi 列表需要它
     */
    public static void openGps(Context context) {
        // Without WRITE_SECURE_SETTINGS this write throws SecurityException, so call
        // hasSecureSettingsPermission first.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * 本机第一个非回环 IPv4 地址, 没有时返回 null
     */
    public static String getLocalIPAddress() {
        try {
            // The first match in the system's interface order wins, whichever interface that is; a
            // SocketException is logged and also gives null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.w(TAG, "getLocalIPAddress", e);
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Missing package info gives 0 here and an empty name below.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
