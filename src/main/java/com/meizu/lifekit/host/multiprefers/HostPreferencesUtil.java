/*
 * Stores three string settings, an access token, a server cookie and a Flyme id, in the preference
 * set named "LifeKit_Setting". Storage goes through HostSharedPreferences, so values go through
 * its content-URI-based multiprocess store. Every call builds a new HostSharedPreferences instance
 * rather than holding one. Getters return "" when a key has never been saved. Setters write
 * through edit() and apply().
 */
package com.meizu.lifekit.host.multiprefers;

import android.content.Context;

import com.meizu.lifekit.multiprefers.MultiprocSharedPreferences;

/**
 * LifeKit App内统一SharedPreferences存储类文件
 */
public class HostPreferencesUtil {

    public final static String SP_LIFEKIT_SETTING = "LifeKit_Setting";

    // token
    public final static String SP_KEY_SERVER_X_ACCESS_TOKEN = "xAccessToken";
    // Cookie
    public final static String SP_KEY_SERVER_COOKIE = "Cookie";
    // FlymeId
    public final static String SP_KEY_FLYME_ID = "Flyme_ID";


    public static String getAccessToken(Context context) {
        return HostSharedPreferences.getSharedPreferences(context, SP_LIFEKIT_SETTING).getString(SP_KEY_SERVER_X_ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        HostSharedPreferences.getSharedPreferences(context, SP_LIFEKIT_SETTING).edit().putString(SP_KEY_SERVER_X_ACCESS_TOKEN, accessToken).apply();
    }

    public static void saveServerCookie(Context context, String cookie) {
        HostSharedPreferences.getSharedPreferences(context, SP_LIFEKIT_SETTING).edit().putString(SP_KEY_SERVER_COOKIE, cookie).apply();
    }

    public static String getServerCookie(Context context) {
        return HostSharedPreferences.getSharedPreferences(context, SP_LIFEKIT_SETTING).getString(SP_KEY_SERVER_COOKIE, "");
    }
    /**
     * Does the same as the other setters, with the edit steps written out separately.
     */
    public static void saveFlymeId(Context context, String flymeID) {
        MultiprocSharedPreferences sp = HostSharedPreferences.getSharedPreferences(context, SP_LIFEKIT_SETTING);
        MultiprocSharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_FLYME_ID,flymeID);
        editor.apply();
    }

    public static String getFlymeId(Context context) {
        return HostSharedPreferences.getSharedPreferences(context, SP_LIFEKIT_SETTING).getString(SP_KEY_FLYME_ID, "");
    }

}
