/*
 * Looks up stored Device rows through LitePal by product id or by MAC, and returns the first row
 * the query yields or null when none match.
 */
package com.meizu.lifekit.alone;

import com.meizu.lifekit.entity.Device;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 从数据库查询设备
 */
public class DeviceTUtil {

    public static Device queryDevice(int detailProductId) {
        // The id is bound as a string query argument; when several rows match, every row after the
        // first is ignored.
        List<Device> devices = DataSupport.where("detailProductId=?", String.valueOf(detailProductId)).find(Device.class);
        if (devices.size() > 0) {
            return devices.get(0);
        } else {
            return null;
        }
    }

    public static Device queryDevice(String mac) {
        List<Device> devices = DataSupport.where("mac=?", String.valueOf(mac)).find(Device.class);
        if (devices.size() > 0) {
            return devices.get(0);
        } else {
            return null;
        }
    }
}
