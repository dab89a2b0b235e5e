package com.ixderex.utils;

import com.ixderex.music.onlinedata.ApiEndpoints;

import java.util.Locale;

/**
 * 图片工具: 由服务器给出的相对路径或资源 id 生成图片服务器上的地址
 */
public class ImageUtil {

    /**
     * 相对路径加上图片服务器地址; 已是完整地址的原样返回, 空的返回 null
     */
    public static String createImageUrl(String path) {
        if (TextUtil.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return ApiEndpoints.getInstance().imageHost + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * 按 id、类型 ("album"/"artist") 和尺寸标记 (如 "-JPG-240X240-") 生成图片地址, 例如
     * imageHost/album/{id}-JPG-240X240-ALBUM.jpg
     */
    public static String createUrl(String id, String type, String sizeTag) {
        if (TextUtil.isEmpty(id) || TextUtil.isEmpty(type)) {
            return null;
        }
        return createImageUrl(type + "/" + id + sizeTag + type.toUpperCase(Locale.US) + ".jpg");
    }
}
