/*
 * Reads the OS release, model, mobile country code and SDK device id from system state on each
 * call.
 */
package com.ixderex.tmead.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixderex.android.common.util.DeviceId;

/**
 * Device facts written into every statistics record.
 */
public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Mobile country code of the network operator; "" without a mobile network.
     */
    public static String getMcc(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        // The operator string starts with the 3-digit MCC: "310260" gives "310", and a shorter or
        // absent string gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The device id the SDK was started with.
     */
    public static String getImei(Context context) {
        // Goes through DeviceId, so this is the id set by the host app, else ANDROID_ID, else
        // null.
        return DeviceId.getIMEI(context);
    }
}
