/*
 * A lazily created singleton around one Baidu LocationClient. getLastFullLocation narrows the
 * client's last cached fix down to one that carries a province.
 */
package com.meizu.lifekit.a8.device.util;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.meizu.lifekit.a8.A8Application;

/**
 * 百度定位: 提供最近一次带地址(省份)的定位结果
 */
public class LocationMgr {
    private static LocationMgr sInstance;
    private LocationClient mLocationClient;

    private LocationMgr() {
        mLocationClient = new LocationClient(A8Application.getContext());
    }

    /**
     * The method is synchronized so that two first calls on different threads cannot build two
     * clients.
     */
    public static synchronized LocationMgr getInstance() {
        if (sInstance == null) {
            sInstance = new LocationMgr();
        }
        return sInstance;
    }

    /**
     * @return 最近一次含省份的定位, 没有时为 null
     */
    public BDLocation getLastFullLocation() {
        BDLocation location = mLocationClient.getLastKnownLocation();
        // A fix without a province counts the same as no fix at all.
        if (location == null || TextUtils.isEmpty(location.getProvince())) {
            return null;
        }
        return location;
    }
}
