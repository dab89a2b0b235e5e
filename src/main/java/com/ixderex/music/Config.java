/*
 * Holds ENCODING, a static, mutable text setting that defaults to UTF-8.
 */
package com.ixderex.music;

import android.support.annotation.Keep;

@Keep
public class Config {
    public static String ENCODING = "UTF-8";
}
