/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location; it locates the phone, a
 * device): a plain stand-in. The last known location is the province given by the setting
 * -Dbaidu.location.province (for example 广东省); without it there is no location.
 */
package com.baidu.location;

import android.content.Context;

public final class LocationClient {
    public static final String PROVINCE_PROPERTY = "baidu.location.province";

    public LocationClient(Context context) {
    }

    public BDLocation getLastKnownLocation() {
        String province = System.getProperty(PROVINCE_PROPERTY);
        return province == null || province.isEmpty() ? null : new BDLocation(province);
    }
}
