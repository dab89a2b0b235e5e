/*
 * Sorts the current connection into the numeric codes listed below for statistics reports.
 * getNetworkType2 asks ConnectivityManager for the active network, sends Wi-Fi and mobile to their
 * own codes and falls back to the generic code. getMobileNetworkType turns TelephonyManager's
 * radio type into a code for the mobile generation.
 */
package com.ixderex.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixderex.music.SDKEngine;

/**
 * 网络类型判断
 * 1000 无网络，1010 其他，1030 wifi，1020 未知移动网络，1021 2G，1022 3G，1023 4G
 */
public class NetworkType {
    
    private static long lastCheckTime = 0L;
    private static boolean enabled = true;
    private static int lastNetworkType = 0;

    /**
     * Uses the context held by SDKEngine's instance.
     */
    public static int getCurrentNetworkType(){
      Context context = SDKEngine.getInstance().getContext();
      return getNetworkType2(context);
    }

    public static int getNetworkType2(Context context) {
        NetworkInfo info;
        int type;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();

            // No active network, or one that is not connected, counts as no network (1000).
            if (info == null || !info.isConnected())
            {
                return 1000;
            }
            type = 1010;
        }
        catch(Exception e)
        {
            StatisticsLog.logException("ApnManager", e);
            // If the service cannot be read, the result is the generic code (1010), not no
            // network.
            return 1010;
        }
        try
        {
            final int wType = info.getType();
            // Type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE. Any other type, or an
            // exception here, leaves 1010.
            type = wType == 1 ? 1030 : wType == 0 ? getMobileNetworkType(context) : 1010;
        } catch(Exception e) {}
        return type;
    }

    private static int getMobileNetworkType(Context context) {
        try {
              TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
              // GPRS, EDGE, CDMA, 1xRTT and iDEN map to 2G. UMTS, the EVDO, HSPA and eHRPD types
              // map to 3G, and LTE maps to 4G.
              switch (tm.getNetworkType()) {
              case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                  return 1020;
              case TelephonyManager.NETWORK_TYPE_GPRS:
                  return 1021;
              case TelephonyManager.NETWORK_TYPE_EDGE:
                  return 1021;
              case TelephonyManager.NETWORK_TYPE_UMTS:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_CDMA:
                  return 1021;
              case TelephonyManager.NETWORK_TYPE_EVDO_0:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_EVDO_A:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_1xRTT:
                  return 1021;
              case TelephonyManager.NETWORK_TYPE_HSDPA:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_HSUPA:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_HSPA:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_IDEN:
                  return 1021;
              case TelephonyManager.NETWORK_TYPE_EVDO_B:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_LTE:
                  return 1023;
              case TelephonyManager.NETWORK_TYPE_EHRPD:
                  return 1022;
              case TelephonyManager.NETWORK_TYPE_HSPAP:
                  return 1022;
              }
          } catch (Exception e) {}
        // Unlisted radio types and failures both end here as an unknown mobile network (1020).
        return 1020;
    }
    
}
