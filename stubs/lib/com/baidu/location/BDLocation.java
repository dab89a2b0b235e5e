/*
 * Stand-in for the Baidu location SDK's result (com.baidu.location, outside code that can't be
 * had; the position is the phone's, a device): only the member the app reads, the province.
 */
package com.baidu.location;

public class BDLocation {
    private String mProvince;

    BDLocation(String province) {
        mProvince = province;
    }

    public String getProvince() {
        return mProvince;
    }
}
