/*
 * Stores Wi-Fi configuration records keyed by SSID through LitePal, with lookup by SSID, a full
 * listing and an update-or-insert save.
 */
package com.meizu.lifekit.utils;

import com.meizu.lifekit.entity.WifiConfigInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class WifiInfoUtil {

    public static final String WIFI_INFO_KEY = "wifi_info";//存储WifiInfo的key

    public static final int RESULT_CANCELED_CODE = 1000;

    public static final String SSID_CONDITION = "ssid=?";

    /**
     * Never returns null: if no row matches, an unsaved record holding only the SSID is returned,
     * ready for saveWifiInfo.
     */
    public static WifiConfigInfo queryWifiInfo(String ssid) {
        WifiConfigInfo wifiInfo;
        List<WifiConfigInfo> infoList = DataSupport.limit(1).where(SSID_CONDITION, ssid)
                .find(WifiConfigInfo.class);
        if (infoList != null && infoList.size() > 0) {
            wifiInfo = infoList.get(0);
        } else {
            wifiInfo = new WifiConfigInfo();
            wifiInfo.setSsid(ssid);
        }
        return wifiInfo;
    }

    public static List<WifiConfigInfo> queryAllWifiInfo() {
        List<WifiConfigInfo> infoList = DataSupport.findAll(WifiConfigInfo.class);
        return infoList;
    }

    /**
     * 更新数据操作，如果没有，插入数据
     */
    public static void saveWifiInfo(WifiConfigInfo wifiInfo) {
        if (wifiInfo != null) {
            // Updates every row with this SSID; only when none changed is a new row inserted. A
            // null argument does nothing.
            int updateNum = wifiInfo.updateAll(SSID_CONDITION, wifiInfo.getSsid());
            if (updateNum < 1) {
                wifiInfo.save();
            }
        }
    }
}
