package com.meizu.lifekit.a8.device.util;

import android.content.Context;

/**
 * 网页资源(assets 下的页面)的地址
 */
public class AssetsHelper {
    private static final String ASSET_URL_PREFIX = "file:///android_asset";

    /**
     * @param path assets 下的路径, 以 "/" 开头, 如 "/a8_ximalaya/index.html"
     * @return WebView 可加载的地址
     */
    public static String getWebResUrl(Context context, String path) {
        // This is plain concatenation, so a path without its leading "/" would run straight into
        // the prefix.
        return ASSET_URL_PREFIX + path;
    }
}
