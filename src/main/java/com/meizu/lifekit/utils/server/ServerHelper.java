/*
 * Turns a request body string into UTF-8 bytes for the getBody overrides.
 */
package com.meizu.lifekit.utils.server;

import com.ixderex.utils.LogUtil;

import java.io.UnsupportedEncodingException;

public class ServerHelper
{
    private static final String   TAG = ServerHelper.class.getSimpleName();

    public static byte[] getByte(String body)
    {
        byte[] bytes = null;
        try
        {
            bytes = body.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Unreachable in practice, since UTF-8 support is mandatory; bytes would then stay
            // null.
            LogUtil.e(TAG,e.getMessage());
        }
        return bytes;
    }
}
