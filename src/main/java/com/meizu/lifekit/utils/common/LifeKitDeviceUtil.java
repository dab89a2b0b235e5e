/*
 * Shared key names, plus a selection string whose single ? placeholder takes a device MAC value.
 */
package com.meizu.lifekit.utils.common;

public class LifeKitDeviceUtil {

    //商品ID
    public static final String PRODUCT_ID_KEY = "detail_product_id";

    public static final String DEVICE_MAC_CONDITION = "devicemac=?";

    public static final String DEVICE_MAC = "deviceMac";
}
