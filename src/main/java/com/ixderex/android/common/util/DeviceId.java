/*
 * Keeps one process-wide device id set by the host app and answers it, falling back to the system
 * ANDROID_ID while none is set.
 */
package com.ixderex.android.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device id of the SDK's common library: the id the host app gives at init (the speaker MAC here),
 * else the device's ANDROID_ID.
 */
public class DeviceId {
    private static String sDeviceId;

    public static void setDeviceId(String deviceId) {
        sDeviceId = deviceId;
    }

    public static String getIMEI(Context context) {
        // The fallback is read anew on each call and not stored; with no id set and a null context
        // the result is null.
        if (sDeviceId == null && context != null) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sDeviceId;
    }
}
