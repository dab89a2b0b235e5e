package com.meizu.lifekit.host.multiprefers;

import android.content.Context;
import android.net.Uri;

import com.meizu.lifekit.multiprefers.MultiprocSharedPreferences;

public class HostSharedPreferences extends MultiprocSharedPreferences {
    public static Uri BASE_URI;

    /**
     * Stays empty until init runs on the first URI build.
     */
    public static String PREFFERENCE_AUTHORITY = "";

    protected HostSharedPreferences(Context context) {
        super(context);
    }

    public HostSharedPreferences(Context context, String sp_name) {
        super(context, sp_name);
    }

    private static void init(Context context) {
        PREFFERENCE_AUTHORITY = "com.meizu.lifekit.multiprefers.PREFFERENCE_AUTHORITY";
        BASE_URI = Uri.parse("content://" + PREFFERENCE_AUTHORITY);
    }

    @Override
    public Uri getContentUri(Context context, String type, String key, String defaultValue) {
        return buildContentUri(context, type, key, defaultValue);
    }

    private static final Uri buildContentUri(Context context, String type, String key, String defaultValue) {
        if (BASE_URI == null) {
            init(context);
        }
        return BASE_URI.buildUpon().appendPath(type).appendPath(key).appendPath(defaultValue).build();
    }

    public static MultiprocSharedPreferences getDefaultSharedPreferences(Context context) {
        return new HostSharedPreferences(context);
    }

    public static MultiprocSharedPreferences getSharedPreferences(Context context, String sp_name) {
        return new HostSharedPreferences(context, sp_name);
    }
}
