/*
 * Stand-in for the Xiami SDK's image helper (com.xiami.sdk, outside code that can't be had): only
 * the member the app calls. The stand-in catalogue's cover addresses take their size as a "size"
 * query parameter, which this sets.
 */
package com.xiami.sdk.utils;

public class ImageUtil {

    /**
     * The cover address asking for an image of the given width in pixels.
     */
    public static String transferImgUrl(String url, int size) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        String base = url.replaceFirst("([?&])size=\\d+&?", "$1").replaceFirst("[?&]$", "");
        return base + (base.contains("?") ? "&" : "?") + "size=" + size;
    }
}
