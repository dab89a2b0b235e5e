/*
 * Adds ad-request device and app facts to the statistics DeviceInfo it extends: digests and
 * generated ids, Android id, model, brand, app version and name, and the network code. Most
 * methods read system state fresh on each call; only the generated open id is stored, in private
 * preferences.
 */
package com.ixderex.tmead.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixderex.utils.MD5Util;

import java.util.UUID;

/**
 * Device and app facts sent with ad requests and report envelopes; the statistics' own facts
 * (OS, model, MCC, IMEI) come from the util class it extends.
 */
public class DeviceInfo extends com.ixderex.tmead.util.DeviceInfo {
    private static final String PREFERENCES = "tmead_device";
    private static final String KEY_OPEN_UDID = "open_udid";

    /** A stable digest of the device id. */
    public static String getUdid(Context context) {
        // A null device id is hashed as the text "null", so all such devices share one digest.
        return MD5Util.encode(String.valueOf(getImei(context)));
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getOpenUdid2(Context context) {
        // synchronized, so two first calls cannot each create and store a different id.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_OPEN_UDID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk later, but the in-memory preferences hold the id at once, so
            // the next call gets it.
            preferences.edit().putString(KEY_OPEN_UDID, id).apply();
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getBrand(Context context) {
        // The context is not used.
        return Build.BRAND;
    }

    /** The app's version code, 0 when unknown. */
    public static int getAppVersion(Context context) {
        try {
            // Only a missing package is caught; unchecked failures propagate.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Mobile network code of the network operator; "" without a mobile network. */
    public static String getMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        // The operator string is the 3-digit MCC followed by the MNC: "310260" gives "260", and a
        // string of 3 chars or fewer gives "".
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }
}
